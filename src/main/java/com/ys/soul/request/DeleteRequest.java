/*
 * Fixes the method to DELETE, whose parameters go out as a form body.
 */
package com.ys.soul.request;

public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super("DELETE", url);
    }
}
