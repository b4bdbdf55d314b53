/*
 * Builds an OkHttp request from Soul's shared parameters and headers plus this request's own
 * parameters, then runs it asynchronously and reports through a Callback. Subclasses only fix the
 * method name, and params chains by returning the subclass type R. execute calls build, enqueues
 * the call on soul.weirdDoll, turns each outcome into a model Response and hands it to deliver,
 * which posts the callback to Soul.bonfire().darkHand.
 */
package com.ys.soul.request;

import com.ys.soul.Soul;
import com.ys.soul.callback.Callback;
import com.ys.soul.model.HttpParams;
import com.ys.soul.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * One HTTP call through Soul's client, with Soul's common headers. Soul's common parameters come
 * first, then this request's own; GET, HEAD, OPTIONS and TRACE send the parameters in the query, the
 * other methods as a form body. The callback hears back on the main thread, through onError for a
 * failed connection, a status outside 2xx or a body that does not convert.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    private final String method;
    /**
     * Insertion-ordered, so a repeated name keeps its first position but takes the last value.
     */
    protected final HttpParams params = new HttpParams();

    protected Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Returns this as R so calls chain on the subclass type; each subclass passes itself as R.
     */
    @SuppressWarnings("unchecked")
    public R params(String name, String value) {
        params.put(name, value);
        return (R) this;
    }

    public R params(String name, int value) {
        return params(name, String.valueOf(value));
    }

    private boolean sendsBody() {
        return !("GET".equals(method) || "HEAD".equals(method) || "OPTIONS".equals(method) || "TRACE".equals(method));
    }

    okhttp3.Request build() {
        Soul soul = Soul.bonfire();
        // Common parameters go in first, so a request parameter of the same name replaces the
        // value but keeps the common one's position: common {a=1, b=2} plus params("a", "9") gives
        // a=9&b=2.
        HttpParams all = new HttpParams();
        all.put(soul.getDye());
        all.put(params);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (soul.getBrush() != null) {
            for (Map.Entry<String, String> header : soul.getBrush().headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        RequestBody body = null;
        if (sendsBody()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : all.urlParamsMap.entrySet()) {
                // A null value is sent as an empty field rather than passed to the form builder.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            body = form.build();
            // The URL string is used as given; an unparseable one makes OkHttp throw
            // IllegalArgumentException, which execute catches.
            builder.url(url);
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : all.urlParamsMap.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build());
        }
        // OkHttp's method() rejects a null body for methods that need one and any body for GET or
        // HEAD; sendsBody keeps the two consistent.
        return builder.method(method, body).build();
    }

    public <C> void execute(final Callback<C> callback) {
        final Soul soul = Soul.bonfire();
        okhttp3.Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            deliver(callback, Response.<C>error(e, -1), false);
            return;
        }
        soul.weirdDoll.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<C>error(e, -1), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 200-299, for example 404, becomes an error carrying the
                        // message "HTTP 404" and code 404.
                        deliver(callback, Response.<C>error(new IOException("HTTP " + response.code()), response.code()), false);
                        return;
                    }
                    // convertResponse must read all it needs from the body here, because the
                    // response is closed in finally and only the converted value is passed on.
                    deliver(callback, Response.success(callback.convertResponse(response), response.code()), true);
                } catch (Throwable t) {
                    // Conversion failures keep the HTTP status, unlike connection failures, which
                    // report -1.
                    deliver(callback, Response.<C>error(t, response.code()), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <C> void deliver(final Callback<C> callback, final Response<C> response, final boolean success) {
        Soul.bonfire().darkHand.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
