/*
 * Fixes the method to PUT, whose parameters go out as a form body.
 */
package com.ys.soul.request;

public class PutRequest<T> extends Request<T, PutRequest<T>> {
    public PutRequest(String url) {
        super("PUT", url);
    }
}
