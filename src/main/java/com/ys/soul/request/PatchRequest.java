/*
 * Fixes the method to PATCH, whose parameters go out as a form body.
 */
package com.ys.soul.request;

public class PatchRequest<T> extends Request<T, PatchRequest<T>> {
    public PatchRequest(String url) {
        super("PATCH", url);
    }
}
