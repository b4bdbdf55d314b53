/*
 * Stand-in for the WeChat pay plug-in's request bean: the pay service name and the order token.
 */
package com.minevio.pay.a;

public class b {
    public String service;
    public String tokenId;

    public void a(String service) {
        this.service = service;
    }

    public void d(String tokenId) {
        this.tokenId = tokenId;
    }
}
