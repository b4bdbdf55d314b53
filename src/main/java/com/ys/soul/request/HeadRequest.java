/*
 * Fixes the method to HEAD, whose parameters go into the query string.
 */
package com.ys.soul.request;

public class HeadRequest<T> extends Request<T, HeadRequest<T>> {
    public HeadRequest(String url) {
        super("HEAD", url);
    }
}
