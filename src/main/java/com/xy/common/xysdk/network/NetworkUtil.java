/*
 * Reports whether the device has any network in the connected state, using the system connectivity
 * service.
 */
package com.xy.common.xysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {

    public static final String TAG = "Network";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null){
            Log.w(TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo[] tmp = cm.getAllNetworkInfo();
            if (tmp != null) {
                // Returns at the first connected network of any type; if none is connected, or the
                // manager or list is missing, the result is false.
                for (NetworkInfo ni : tmp) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
