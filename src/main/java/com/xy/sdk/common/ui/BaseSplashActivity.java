/*
 * Splash screen base that shows an optional full-screen loading image, asks for the phone-state
 * permission when runtime permissions apply, then builds a WebView that loads a bundled WebGL
 * check page. Page scripts can report back through the WebGlBridge object registered under the
 * name JS; its result can set the provider's isWebGL flag and then triggers the subclass's
 * proceed(), two seconds later when a loading image is shown. onNewIntent, onPause and onResume
 * are forwarded to the SdkInstanceProvider singleton, and goToActivity lets subclasses hand off to
 * the next screen with a fade.
 */
package com.xy.sdk.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.xy.sdk.common.SdkInstanceProvider;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.sdk.util.LogUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Subclasses supply proceed(); within this class it is reached only from WebGlBridge.hasWebgl, so
 * nothing moves on until that callback arrives.
 */
public abstract class BaseSplashActivity extends Activity {

    /**
     * Content root; children added later are drawn above earlier ones, which setupWebView relies
     * on when it inserts at index 0.
     */
    protected FrameLayout rootLayout;
    /**
     * Stays null when neither the loading nor the loginbg drawable is found.
     */
    protected ImageView loadingImage;
    /**
     * Null until setupWebView runs, which waits for the permission answer whenever
     * XYConfig.isPermission is set.
     */
    protected WebView webView;

    /**
     * Picks between a 2000 ms delayed proceed() and an immediate one in hasWebgl.
     */
    private boolean hasLoadingImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);

        // When the provider says this instance should finish, setup stops here, before any loading
        // image, permission request or WebView is created.
        if (SdkInstanceProvider.getInstance().shouldFinish(this)) {
            LogUtil.logError("BaseSplashActivity   finish");
            finish();
            return;
        }

        // getResId results of zero or less are treated as missing, so the loginbg drawable is
        // tried as a fallback.
        int loadingImageResId = ResourceUtils.getResId(this,"drawable","loading");
        if (loadingImageResId <= 0) loadingImageResId = ResourceUtils.getResId(this,"drawable","loginbg");
        if(loadingImageResId > 0){
            loadingImage = new ImageView(this);
            loadingImage.setImageResource(loadingImageResId);
            // FIT_XY stretches the image to fill the screen without keeping its aspect ratio.
            loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            rootLayout.addView(loadingImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            hasLoadingImage = true;
        }


        ApplicationInfo applicationInfo = getApplicationInfo();
        // Runtime permissions start at API 23, one above LOLLIPOP_MR1 (22); a targetSdkVersion of
        // 28 sets the flag, while 22 leaves XYConfig.isPermission at whatever value it already
        // had.
        if (applicationInfo.targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            XYConfig.isPermission = true;
        }

        if (XYConfig.isPermission) {
            // setupWebView is called from the grant callback or the deny callback, so the WebView
            // is only built after the user answers.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            setupWebView();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // With XYConfig.isGDT set, a denial shows a toast, opens this app's
                            // settings page and ends the whole process; otherwise the denial is
                            // ignored and setup continues.
                            if (XYConfig.isGDT) {
                                Toast.makeText(BaseSplashActivity.this, "缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                                System.exit(0);
                            } else {
                                setupWebView();
                            }
                        }
                    }).start();

        } else {
            // Without runtime permissions the WebView is set up straight away.
            setupWebView();
        }

    }

    /**
     * 启动页逻辑
     */
    public abstract void proceed();


    /**
     * This and the next two callbacks forward to the provider singleton after the framework's own
     * handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkInstanceProvider.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkInstanceProvider.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkInstanceProvider.getInstance().onResume(this);
    }

    /**
     * Starts clazz and finishes this splash so Back does not return to it; the fade override must
     * come after startActivity and finish to take effect.
     */
    protected void goToActivity(Class<?> clazz) {
        LogUtil.logError("goToActivity");
        Intent intent = new Intent(BaseSplashActivity.this, clazz);
        startActivity(intent);
        finish();
        overridePendingTransition(ResourceUtils.getResId(this,"anim","xyyou_fade_in"), ResourceUtils.getResId(this,"anim","xyyou_fade_out"));
    }

    private void setupWebView() {
        webView = new WebView(this);
        webView.addJavascriptInterface(new WebGlBridge(), "JS");
        // Index 0 places the WebView beneath the loading image, so the image, when present, is
        // drawn over it.
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        // Keeps text at 100% whatever the system font size setting is.
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 8388608 bytes is 8 MiB (8 × 1024 × 1024).
        webSettings.setAppCacheMaxSize(8388608L);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setAppCachePath(this.getFilesDir().getAbsolutePath());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only low, medium and high densities set a default zoom; xhdpi and denser screens keep
        // the WebView's default.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // This later call replaces the files-dir path set above, so the app cache ends up in the
        // cache directory.
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Loads the bundled WebGL check page from assets; the JS bridge registered above is the
        // route by which page scripts can call hasWebgl.
        webView.loadUrl("file:///android_asset/web/checkWebgl.html");
    }

    /**
     * Inner class so its callback can read hasLoadingImage and call proceed() and runOnUiThread on
     * the enclosing activity.
     */
    class WebGlBridge {

        /**
         * Runs on a WebView binder thread, not the main thread, so proceed() is posted to the main
         * thread. Any value other than "1" leaves isWebGL unchanged, and a null argument throws.
         */
        @JavascriptInterface
        public void hasWebgl(String result) {
            LogUtil.logError("isWebGL = " + result);
            if (result.equals("1")) {
                SdkInstanceProvider.getInstance().isWebGL = true;
            }

            // Both branches run proceed() on the main thread; with a loading image it runs 2000 ms
            // after the check result instead of at once.
            if (hasLoadingImage){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                }, 2000);
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                });
            }
        }
    }

}
