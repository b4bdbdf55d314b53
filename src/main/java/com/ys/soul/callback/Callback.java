package com.ys.soul.callback;

import com.ys.soul.model.Response;

/**
 * Receives a request's result on the main thread; convertResponse runs on the network thread.
 */
public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
