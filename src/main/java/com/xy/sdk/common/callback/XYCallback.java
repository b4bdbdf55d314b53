/*
 * Result callback: success delivers a Bundle and failure an error message, each with a response
 * code.
 */
package com.xy.sdk.common.callback;

import android.os.Bundle;

public interface XYCallback {


    void onSuccess(int responseCode, Bundle bundle);

    void onFail(int responseCode, String error);
}
