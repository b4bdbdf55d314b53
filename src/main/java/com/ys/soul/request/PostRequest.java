/*
 * Fixes the method to POST, whose parameters go out as a form body.
 */
package com.ys.soul.request;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super("POST", url);
    }
}
