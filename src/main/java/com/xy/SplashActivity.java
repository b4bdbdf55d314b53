/*
 * When the base splash calls proceed, it logs a line and moves on to MainActivity through
 * goToActivity.
 */
package com.xy;

import com.xy.sdk.common.ui.BaseSplashActivity;
import com.xy.sdk.util.LogUtil;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void proceed() {

        LogUtil.logError("SplashActivity     goToMainActivity");
        goToActivity(MainActivity.class);
    }
}
