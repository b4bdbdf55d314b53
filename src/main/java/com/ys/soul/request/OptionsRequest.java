/*
 * Fixes the method to OPTIONS, whose parameters go into the query string.
 */
package com.ys.soul.request;

public class OptionsRequest<T> extends Request<T, OptionsRequest<T>> {
    public OptionsRequest(String url) {
        super("OPTIONS", url);
    }
}
