package com.ys.soul.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.model.Response;

/**
 * Parses the JSON body into the type given by the TypeToken; a body that does not parse is an
 * error.
 */
public abstract class JsonCallback<T> implements Callback<T> {
    private final TypeToken<T> type;

    public JsonCallback(TypeToken<T> type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        T body = new Gson().fromJson(response.body().string(), type.getType());
        if (body == null) {
            throw new IllegalStateException("empty body");
        }
        return body;
    }

    @Override
    public void onError(Response<T> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }
}
