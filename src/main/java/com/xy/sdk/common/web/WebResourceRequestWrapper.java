/*
 * Adapts a com.tencent.smtt WebResourceRequest to android.webkit.WebResourceRequest so the cache
 * library can consume it. Every getter forwards to the wrapped request except isRedirect, which
 * always returns false.
 */
package com.xy.sdk.common.web;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

@TargetApi(21)
public class WebResourceRequestWrapper implements WebResourceRequest {

    /**
     * The constructor is private, so wrap is the only way to create one. No null check is made, so
     * a null request fails only when a getter is called.
     */
    public static WebResourceRequestWrapper wrap(com.tencent.smtt.export.external.interfaces.WebResourceRequest request){
        return new WebResourceRequestWrapper(request);
    }

    private WebResourceRequestWrapper(com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        this.request = request;
    }

    private com.tencent.smtt.export.external.interfaces.WebResourceRequest request;

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        // Always reports false and does not consult the wrapped request.
        return false;
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
