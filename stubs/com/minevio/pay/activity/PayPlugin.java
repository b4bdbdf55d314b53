/*
 * Stand-in for the WeChat pay plug-in, a billing service: it takes the request and answers
 * unpaid in lastAnswer. Only a test may mark it paid.
 */
package com.minevio.pay.activity;

import android.app.Activity;

import com.minevio.pay.a.b;

public class PayPlugin {
    private static boolean paid = false;
    public static volatile b lastRequest;
    public static volatile String lastAnswer;

    public static void a(Activity activity, b request) {
        lastRequest = request;
        lastAnswer = paid ? "paid" : "unpaid";
    }
}
