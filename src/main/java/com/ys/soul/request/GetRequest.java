/*
 * Fixes the method to GET, whose parameters go into the query string.
 */
package com.ys.soul.request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super("GET", url);
    }
}
