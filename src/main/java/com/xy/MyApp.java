/*
 * Installs MultiDex while the base context is attached. onCreate then gives the SDK its init
 * bundle: the game id, ad and channel ids and keys, and several feature flags.
 */
package com.xy;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.xy.h5game.GameConstants;
import com.xy.sdk.common.SdkInstanceProvider;

public class MyApp extends Application {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Must run here, before any class from a secondary dex file is loaded, and that includes
        // the SDK classes onCreate uses.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle arg = new Bundle();
        // Same string value that MainActivity passes as gameId in its launch options.
        arg.putString("gameId", "108");
        arg.putInt("touTiaoAId", 171492);
        arg.putString("touTiaoAppName", "hvihvihu");
        arg.putString("UCAppId", "");
        arg.putString("UCAppName", "");
        // Stored with putLong, so it has to be read back with getLong; reading it as an int gives
        // the default value.
        arg.putLong("BaiduAppId", GameConstants.ZERO_ID);
        arg.putString("BaiduAppKey", "");
        arg.putString("channelGameId", "");
        arg.putString("channelAppId", "");
        arg.putString("channelAppKey", "");
        arg.putString("MIAPPID", "");
        arg.putString("MIAPPKEY", "");
        arg.putString("MEIZUAPPID", "");
        arg.putString("MEIZUAPPKEY", "");
        arg.putBoolean("isLoadAssets", false);
        arg.putBoolean("isSimulator", false);
        arg.putBoolean("isPush", false);
        arg.putBoolean("isGDT", false);
        // Application.onCreate runs once per process, before any activity, so the SDK is set up
        // before MainActivity uses it.
        SdkInstanceProvider.getInstance().initSdk(this, arg);
    }
}
