/*
 * Does the reverse of WebResourceRequestWrapper: it presents an android.webkit.WebResourceResponse
 * as the com.tencent.smtt type that BaseWebViewClient must return. Every getter forwards to the
 * wrapped response.
 */
package com.xy.sdk.common.web;

import android.support.annotation.RequiresApi;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponseWrapper extends WebResourceResponse {
    private android.webkit.WebResourceResponse response;

    private WebResourceResponseWrapper(android.webkit.WebResourceResponse response) {
        this.response = response;
    }

    public static WebResourceResponseWrapper wrap(android.webkit.WebResourceResponse response) {
        // A null response stays null, so "not intercepted" passes through and the WebView fetches
        // the resource normally.
        if (response == null) return null;
        return new WebResourceResponseWrapper(response);
    }


    @Override
    public String getMimeType() {
        return response.getMimeType();
    }

    @Override
    public String getEncoding() {
        return response.getEncoding();
    }

    @Override
    public InputStream getData() {
        return response.getData();
    }

    /**
     * The status code, reason phrase and headers exist on the platform response only from API 21,
     * hence the annotations.
     */
    @RequiresApi(api = 21)
    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @RequiresApi(21)
    @Override
    public String getReasonPhrase() {
        return response.getReasonPhrase();
    }

    @RequiresApi(21)
    @Override
    public Map<String, String> getResponseHeaders() {
        return response.getResponseHeaders();
    }
}
