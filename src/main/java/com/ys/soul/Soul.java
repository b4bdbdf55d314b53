/*
 * Keeps one shared holder for HTTP work: the Application, a Handler on the main looper, and an
 * OkHttpClient with a logging interceptor. It also holds headers and params that callers can merge
 * in for reuse. The holder is built once, by whichever of bonfire or litBonfire runs first. Static
 * factory methods create a new request object for each HTTP method from a URL. Calling litBonfire
 * with the Application before any bonfire call is what makes ash non-null.
 */
package com.ys.soul;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ys.soul.interceptor.HttpLoggingInterceptor;
import com.ys.soul.model.HttpHeaders;
import com.ys.soul.model.HttpParams;
import com.ys.soul.request.DeleteRequest;
import com.ys.soul.request.GetRequest;
import com.ys.soul.request.HeadRequest;
import com.ys.soul.request.OptionsRequest;
import com.ys.soul.request.PatchRequest;
import com.ys.soul.request.PostRequest;
import com.ys.soul.request.PutRequest;
import com.ys.soul.request.TraceRequest;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class Soul {

    public static final long MILLISECONDS_REFRESH = 300L;
    public static final long SECONDS_ONE_MINUTE = 60;
    public Application ash;
    public OkHttpClient weirdDoll;

    public Handler darkHand; // 黑手
    private HttpHeaders brush; // 画笔
    private HttpParams commonParams; // 染料

    private static Soul bonfire; // 薪火

    private Soul() {
    }

    public static Soul bonfire() {
        return bonfire(false);
    }

    /**
     * If no instance exists yet, this builds one with a null Application. A later
     * litBonfire(application) then finds the instance already built and cannot set ash.
     */
    public static Soul bonfire(boolean printBody) {
        if (bonfire == null)
            litBonfire(null, printBody);

        return bonfire;
    }

    public static Soul litBonfire(Application application) {
        return litBonfire(application, false);
    }

    /**
     * Only the first call builds anything. For example, litBonfire(app, true) followed by
     * litBonfire(other, false) keeps app and body logging, ignoring the second call's arguments.
     */
    public static Soul litBonfire(Application application, boolean printBody) {
        if (bonfire == null) {
            bonfire = new Soul();
            // 全局的上下文
            bonfire.ash = application;

            // 主线程Handler
            bonfire.darkHand = new Handler(Looper.getMainLooper());

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("Soul");
            // printBody picks between full body logging and no logging. Colour level INFO is
            // passed to the interceptor either way.
            loggingInterceptor.setPrintLevel(
                    printBody ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            loggingInterceptor.setColorLevel(Level.INFO);

            // Read, write and connect timeouts are each SECONDS_ONE_MINUTE, which is 60 seconds.
            bonfire.weirdDoll = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .readTimeout(SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .writeTimeout(SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .connectTimeout(SECONDS_ONE_MINUTE, TimeUnit.SECONDS)
                    .build();
        }
        return bonfire;
    }

    /**
     * These factories only construct a request from the URL and do not call bonfire themselves.
     */
    public static <T> GetRequest<T> loopGet(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> loopPost(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PutRequest<T> loopPut(String url) {
        return new PutRequest<>(url);
    }

    public static <T> DeleteRequest<T> loopDelete(String url) {
        return new DeleteRequest<>(url);
    }

    public static <T> HeadRequest<T> loopHead(String url) {
        return new HeadRequest<>(url);
    }

    public static <T> OptionsRequest<T> loopOptions(String url) {
        return new OptionsRequest<>(url);
    }

    public static <T> TraceRequest<T> loopTrace(String url) {
        return new TraceRequest<>(url);
    }

    public static <T> PatchRequest<T> loopPatch(String url) {
        return new PatchRequest<>(url);
    }

    /**
     * The header store is created on first use, then the given headers are merged into it through
     * put. Returning this lets calls be chained.
     */
    public Soul addBrush(HttpHeaders brush) {// 笔刷
        if (this.brush == null) {
            this.brush = new HttpHeaders();
        }
        this.brush.put(brush);
        return this;
    }

    /**
     * Works like addBrush, but merges into the shared params store, creating it on first use.
     */
    public Soul addDye(HttpParams dyeColor) {// 染料
        if (commonParams == null) {
            commonParams = new HttpParams();
        }
        commonParams.put(dyeColor);
        return this;
    }

    /**
     * Returns null until addBrush has been called at least once.
     */
    public HttpHeaders getBrush() {
        return brush;
    }

    /**
     * Returns null until addDye has been called at least once.
     */
    public HttpParams getDye() {
        return commonParams;
    }
}
