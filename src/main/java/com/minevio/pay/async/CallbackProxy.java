package com.minevio.pay.async;

/**
 * Settings of an operation run on a plain thread: it reports straight to the caller's callback.
 */
final class CallbackProxy extends RequestConfig {
    final ResponseCallback callback;

    CallbackProxy(ResponseCallback callback) {
        this.callback = callback;
    }
}
