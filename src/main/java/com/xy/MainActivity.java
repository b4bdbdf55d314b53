/*
 * Hosts the game screen and hands each lifecycle, result and input hook it overrides to the
 * SdkInstanceProvider singleton, passing itself as the activity. onCreate builds the launch
 * options, registers a result callback and gives both to the SDK. All forwarded hooks except
 * onCreate and onBackPressed call super first and the SDK second.
 */
package com.xy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xy.h5game.R;
import com.xy.sdk.common.SdkInstanceProvider;
import com.xy.sdk.common.callback.XYCallback;
import com.xy.common.xysdk.util.ResourceUtils;

public class MainActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode, so any filtering by code is left to
        // the SDK call.
        SdkInstanceProvider.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default finish on Back does not happen here,
        // and what Back does is left to the SDK.
        SdkInstanceProvider.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only runs for changes the manifest lists in configChanges; for other changes the
        // activity is recreated instead.
        SdkInstanceProvider.getInstance().onConfigChanged(this,newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolves the two fade animations by type and name through ResourceUtils and sets them as
        // the transition, before super.onCreate and before the layout is set.
        overridePendingTransition(ResourceUtils.getResId(this,"anim","xyyou_fade_in"),ResourceUtils.getResId(this,"anim","xyyou_fade_out"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Launch options for the game; gameId must match the one given to initSdk in MyApp.
        Bundle extras = new Bundle();
        extras.putInt("scale",100);
        // Kept as a string, the same type and value that MyApp puts under gameId.
        extras.putString("gameId","108");
        extras.putString("etype","android");
        extras.putString("extraUa","");
        extras.putString("ginger","one");
        extras.putString("pushPid","");
        extras.putString("productName","元宝");
        extras.putBoolean("isLandscape",true);
        extras.putBoolean("isSimulator",false);
        extras.putBoolean("isLoadAssets",false);
        extras.putBoolean("mustWebGL",false);
        extras.putBoolean("isPCLogin",false);
        extras.putBoolean("isPirate",false);
        extras.putBoolean("isShowXYPlatform",true);
        // The callback is set before setupActivity so that results from start-up have a receiver.
        SdkInstanceProvider.getInstance().setCallback(new XYCallback() {
            @Override
            public void onFail(int responseCode, String error) {

            }

            @Override
            public void onSuccess(int responseCode, Bundle bundle) {

            }
        });

        // setupActivity runs before the SDK's onCreate so the game is set up when that hook runs.
        SdkInstanceProvider.getInstance().setupActivity(this,extras);
        // Passes the same savedInstanceState that super.onCreate got, which is null on a fresh
        // launch.
        SdkInstanceProvider.getInstance().onCreate(this,savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is told only after the framework has finished its own teardown.
        SdkInstanceProvider.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent, so the new intent reaches the SDK only through
        // this argument.
        SdkInstanceProvider.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkInstanceProvider.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // The SDK sees the permission result after the framework's own handling, with the same
        // arrays.
        SdkInstanceProvider.getInstance().onPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkInstanceProvider.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkInstanceProvider.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super, so whatever the SDK writes goes into the bundle the framework has
        // already filled with view state.
        SdkInstanceProvider.getInstance().onSaveInstanceState(this,outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkInstanceProvider.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkInstanceProvider.getInstance().onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkInstanceProvider.getInstance().onWindowFocusChanged(this,hasFocus);
    }
}
