/*
 * Controls how the WebView fetches resources and handles navigations. shouldInterceptRequest first
 * tries AssetLoader when XYConfig.isLoadAssets is set, wrapping a hit in a response with open CORS
 * headers. Otherwise, unless gameId is "65", the request goes through the cache interceptor
 * library, using the two wrapper classes to convert between com.tencent.smtt and android.webkit
 * types. shouldOverrideUrlLoading adds device details to game play URLs and reloads them, and
 * opens other URLs with an external view intent. SSL errors cancel the load, and other load errors
 * are only logged.
 */
package com.xy.sdk.common.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.util.LogUtil;
import com.xy.sdk.util.SystemUtils;
import com.xy.common.xysdk.util.ToastUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.utils.MimeTypeMapUtils;

public class BaseWebViewClient extends WebViewClient {
    private Context context;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }


    /**
     * The MIME type is guessed from the URL's extension and the encoding is always declared as
     * UTF-8. The "*" origin header lets pages from any origin read the local file.
     */
    private WebResourceResponse createResponse(String url, InputStream assets) {
        String mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(url);
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, "UTF-8", assets);
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Headers", "X-Requested-With");
        headers.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
        headers.put("Access-Control-Allow-Origin", "*");
        resourceResponse.setResponseHeaders(headers);

        return resourceResponse;
    }


    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        LogUtil.logError(errorCode + "" + description);
        LogUtil.logError(failingUrl + "");

    }

    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        LogUtil.logError(webResourceError.getErrorCode() + "" +  webResourceError.getDescription());
        LogUtil.logError(webResourceRequest.getUrl() + "");
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling makes the resource fail on any certificate error instead of loading.
        handler.cancel();
    }

    /**
     * The request-object and URL-string overloads repeat the same logic, so a change to one must
     * be made in the other too.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (XYConfig.isLoadAssets) {
            InputStream assets = AssetLoader.getInstance().openUrl(url);
            if (assets != null) {
                LogUtil.logDebug(url + "");
                return createResponse(url, assets);
            }
        }
        LogUtil.logDebug(url + "");
        // For gameId "65" the cache library is skipped and the default handling is used.
        if ("65".equals(XYConfig.gameId)) {
            return super.shouldInterceptRequest(view, url);
        } else {
            // The library takes android.webkit types, so the request is wrapped on the way in and
            // the response on the way out. A null result stays null, which leaves the WebView to
            // fetch the resource itself.
            return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestWrapper.wrap(request)));
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView, String url) {
        if (XYConfig.isLoadAssets) {
            InputStream assets = AssetLoader.getInstance().openUrl(url);
            if (assets != null) {
                LogUtil.logDebug(url + "");
                return createResponse(url, assets);
            }
        }
        LogUtil.logDebug(url + "");
        if ("65".equals(XYConfig.gameId)) {
            return super.shouldInterceptRequest(webView, url);
        } else {
            return WebResourceResponseWrapper.wrap(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
        LogUtil.logError("url = " + url );
        // The "sysinfo=" check stops the reloaded URL, which comes back through this method, from
        // being extended again. For example, "...play?gameid=7" becomes
        // "...play?gameid=7&sysinfo=%7B%22ram%22...".
        if(url.contains("xy.com/h5/game/play?gameid=")&&!url.contains("sysinfo=")){
            String memTotal = SystemUtils.getMemTotal(context);
            String cpuHardware = SystemUtils.getCpuHardware();
            String cpuFrequency = SystemUtils.getCpuFrequency()+"";
            JSONObject sysInfo = new JSONObject();
            String jsonStr = "";
            try {
                sysInfo.put("ram",memTotal);
                sysInfo.put("cpuModel",cpuHardware);
                sysInfo.put("cpuFrequency",cpuFrequency+"");
                sysInfo.put("mobileModel",XYConfig.model);
                sysInfo.put("resolution",XYConfig.res);
                sysInfo.put("androidSDK", Build.VERSION.RELEASE);
                sysInfo.put("appVersion",XYConfig.appVersionName);
                // The JSON is URL-encoded so its braces and quotes survive as a query value. If
                // either exception is thrown, jsonStr stays empty but "&sysinfo=" is still
                // appended, and that alone satisfies the check above.
                jsonStr = URLEncoder.encode(sysInfo.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += "&sysinfo=" + jsonStr;
            webView.loadUrl(url);

            if(!XYConfig.isSimulator){

                // Except on simulators, the cache library is also asked to load the same URL with
                // the WebView's user agent.
                WebViewCacheInterceptorInst.getInstance().loadUrl(url,webView.getSettings().getUserAgentString());
            }
            // Returning true stops the WebView from loading the original URL, because the extended
            // one was already loaded above.
            return true;
        } else if (url.contains("alipays://platformapi") || url.contains("weixin://wap/pay") || url.contains("")) {

            // Hands the URL to another app through a view intent. If no app can handle it, a toast
            // is shown, and true is returned either way so the WebView does not load the URL.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                ToastUtils.showToast(context,"");
            }

            return true;
        }
        return false;
    }
}
