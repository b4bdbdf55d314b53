package com.minevio.pay.async;

/**
 * What a runner hands an Operation before running it: the link back to where its result goes.
 */
public abstract class RequestConfig {
}
