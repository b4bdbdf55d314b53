/*
 * Fixes the method to TRACE, whose parameters go into the query string.
 */
package com.ys.soul.request;

public class TraceRequest<T> extends Request<T, TraceRequest<T>> {
    public TraceRequest(String url) {
        super("TRACE", url);
    }
}
