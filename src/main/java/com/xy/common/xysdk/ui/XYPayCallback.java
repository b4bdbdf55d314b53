/*
 * Callback pair reporting a payment's result string or its error string.
 */
package com.xy.common.xysdk.ui;

public interface XYPayCallback {
    void onPayComplete(String payResult);

    void onPayError(String error);
}
