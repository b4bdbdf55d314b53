/*
 * Mutable bean with one getter and setter per field and no checks on any of them: the ints start
 * at 0 and the strings at null until they are set.
 */
package com.xy.sdk.network.bean;

/**
 * One CDN speed measurement, reported field by field to the CDN speed service.
 */
public class CdnEntity {
    /**
     * No setter validates its value, so negative sizes or times and null strings are stored as
     * given.
     */
    private String cdn;
    private String url;
    private int bodysize;
    /**
     * Field names keep their snake-case form, and the accessors repeat it, so renaming a field
     * changes its accessor names too.
     */
    private int response_time;
    private int status_code;
    private String client_ip;

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBodysize() {
        return bodysize;
    }

    public void setBodysize(int bodysize) {
        this.bodysize = bodysize;
    }

    public int getResponse_time() {
        return response_time;
    }

    public void setResponse_time(int response_time) {
        this.response_time = response_time;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }
}
