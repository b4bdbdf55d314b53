/*
 * Shows the pay dialog: a web view, a loading view, the amount text and alipay, wechat and back
 * buttons. A pay button disables itself, shows the loading view and calls
 * XYPayCenter.payByChannel, which later calls loadPayUrl with the built pay URL. The web view
 * keeps ordinary links inside itself, but hands alipays and weixin pay URLs to the system as VIEW
 * intents and then closes. onPause closes the dialog when the config reports app pay.
 */
package com.xy.common.xysdk.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.sdk.util.LogUtil;

public class XYPayDialogActivity extends BaseControlActivity {
    /**
     * Assigned in onCreate; loadPayUrl depends on it being set.
     */
    private WebView webView;

    /**
     * Called from XYPayCenter.openPayPage once the pay URL is built; the full URL is logged before
     * loading.
     */
    protected void loadPayUrl(String url) {
        LogUtil.logError(url);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar in sticky immersive mode, so it only reappears briefly after a
        // swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_pay_dialog"));
        // The id names of the web view, amount text, Alipay and back buttons are not in the code:
        // the web view is found beside the loading view, the others in the WeChat button's row.
        final View loadingView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_loadingProgress"));
        // The amount text, alipay button and back button are read by child index 0, 1 and 3 of
        // this row, so reordering the layout breaks these lookups and casts.
        ViewGroup payRow = (ViewGroup) findViewById(ResourceUtils.getResId(this, "id", "xyyou_wechatPay")).getParent();
        // The web view must be the first child of the loading view's parent.
        webView = (WebView) ((ViewGroup) loadingView.getParent()).getChildAt(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setLoadsImagesAutomatically(true);//设置自动加载图片
        // Appends the app version, app id and extra UA text to the default user agent so the pay
        // page can read them.
        webSettings.setUserAgentString(webSettings.getUserAgentString() +";version"+ com.xy.sdk.common.bean.XYConfig.appVersion + ";xy_appid="+ com.xy.sdk.common.bean.XYConfig.appId + com.xy.sdk.common.bean.XYConfig.extraUa);

        LogUtil.logError(webSettings.getUserAgentString());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
            // API 21 and later call this overload, older versions call the String one below; both
            // hold the same logic, so a change must go into both.
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // A URL with neither pay scheme stays in the web view; contains() matches the
                // markers anywhere in the URL.
                if ((!url.contains("alipays://platformapi") )&&(!url.contains("weixin://wap/pay"))) {
                    if(url.contains("")) {
                        Uri uri = Uri.parse(url);
                        String pid = uri.getQueryParameter("wp_pid");
                    }
                    return false;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    // Closes the dialog once the external app has been started.
                    finish();
                } catch(ActivityNotFoundException e) {
                    // With no app to open the scheme, a toast shows and the dialog stays; true
                    // still keeps the web view from loading the URL.
                    Toast.makeText(XYPayDialogActivity.this,"", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ((!url.contains("alipays://platformapi") )&&(!url.contains("weixin://wap/pay"))) {
                    if(url.contains("")) {
                        Uri uri = Uri.parse(url);
                        String pid = uri.getQueryParameter("wp_pid");
                    }
                    return false;
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    finish();
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(XYPayDialogActivity.this,"", Toast.LENGTH_LONG).show();
                }
                return true;
            }


        });

        TextView payTv = (TextView) payRow.getChildAt(0);
        // The amount comes from the shared XYPayCenter field set by startPayDialog.
        payTv.setText(String.format("",XYPayCenter.instance().payAmount));
        final View alipayButton = payRow.getChildAt(1);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop repeated requests; it is not re-enabled here, since
                // XYPayCenter's failure paths finish the activity.
                alipayButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                XYPayCenter.instance().payByChannel(XYPayDialogActivity.this,XYPayCenter.TYPE_ALIPAY);
            }
        });
        final View wechatButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_wechatPay"));
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
                XYPayCenter.instance().payByChannel(XYPayDialogActivity.this,XYPayCenter.TYPE_WECHAT);

            }
        });
        View backBtn = payRow.getChildAt(3);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no config loaded the dialog stays open; with app pay set it closes whenever it
        // loses the foreground, as when an external pay app opens.
        if (XYPayCenter.instance().config !=null && (XYPayCenter.instance().config.isAppPay())){
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
