/*
 * Holds the two server base URLs and the client timeouts, given in seconds.
 */
package com.xy.common.xysdk.network;

public class NetworkConfig {
    public static final String TEST_URL = "https://interface.sdk.example";
    public static final String MAIN_URL = "https://www.sdk.example";
    public static final long DEFAULT_TIME_OUT = 5L;
    public static final long DEFAULT_READ_WRITE_TIME_OUT = 10L;
}
