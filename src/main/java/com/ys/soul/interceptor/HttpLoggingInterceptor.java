/*
 * Logs each OkHttp call around chain.proceed: the request line and maybe its headers before the
 * call goes on, then the status line, headers and a peeked body after it returns. Both levels are
 * mutable fields read on every call, so a change takes effect from the next call.
 */
package com.ys.soul.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call through java.util.logging at the colour level: nothing at NONE, the request and
 * status line at BASIC, the headers too at HEADERS, the response body too at BODY.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final Logger logger;
    /**
     * Starts at NONE, so until setPrintLevel is called the interceptor only passes requests
     * through.
     */
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log(colorLevel, "--> " + request.method() + " " + request.url());
        // True for HEADERS and BODY, since NONE has already returned above.
        if (printLevel != Level.BASIC) {
            logger.log(colorLevel, request.headers().toString());
        }
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + " " + request.url());
        if (printLevel != Level.BASIC) {
            logger.log(colorLevel, response.headers().toString());
        }
        if (printLevel == Level.BODY) {
            // peekBody copies at most 1 MiB (1048576 bytes) without consuming the body, so the
            // caller can still read it; longer bodies are logged cut off at that size.
            logger.log(colorLevel, response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
