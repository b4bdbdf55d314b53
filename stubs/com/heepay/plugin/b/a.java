/*
 * Stand-in for the Heepay plug-in, a billing service: it takes the order text and answers unpaid
 * in lastAnswer. Only a test may mark it paid.
 */
package com.heepay.plugin.b;

import android.app.Activity;

public class a {
    private static boolean paid = false;
    public static volatile String lastOrder;
    public static volatile String lastAnswer;

    public static void a(Activity activity, String order) {
        lastOrder = order;
        lastAnswer = paid ? "paid" : "unpaid";
    }
}
