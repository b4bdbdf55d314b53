/*
 * Converts a successful response by reading its whole body into a String, and on error prints the
 * stack trace of the response's exception when one is present.
 */
package com.ys.soul.callback;

import com.ys.soul.model.Response;

/**
 * Hands over the response body as text.
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }

    @Override
    public void onError(Response<String> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }
}
