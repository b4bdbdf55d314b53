/*
 * Creates a payment order on a remote service and then opens the client payment flow that the
 * order's action selects. startPay signs a parameter map, sends the order fields through
 * PayService, and subscribes with RxLoader. Each returned OrderInfo goes to handleOrder, which
 * picks one of three branches. The default branch builds Alipay parameters, joins them into a
 * URL-encoded query, and appends an RSA signature computed over the same map. It then runs
 * PayTask.payV2 on a new thread. isDebug is static state shared by every caller and is set only
 * through setIsDebug.
 */
package com.xy.common.payutils;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.minevio.pay.a.b;
import com.minevio.pay.activity.PayPlugin;
import com.xy.common.xysdk.data.OrderInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.common.payutils.utils.SignUtils;
import com.xy.common.payutils.xyapi.PayService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class PayUtils {
    public static boolean isDebug;

    /**
     * Returns "name=value". When urlEncode is set, the value is UTF-8 form-encoded, so ("a", "x
     * y") gives "a=x+y". If the charset is not supported, the raw value is appended instead.
     */
    private static String buildPair(String name, String value, boolean urlEncode) {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append("=");
        if (urlEncode) {
            try {
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Joins encoded pairs with "&" in the map's iteration order, which for a HashMap is
     * unspecified: {a=1, b=2} may give "a=1&b=2" or "b=2&a=1". The loop stops one key early so
     * that no "&" trails. An empty map throws IndexOutOfBoundsException at keys.get(-1), so the
     * map needs at least one entry.
     */
    private static String buildQueryString(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; ++i) {
            String key = keys.get(i);
            String val = map.get(key);
            builder.append(buildPair(key, val, true));
            builder.append("&");
        }
        String keyLast = keys.get(keys.size() - 1);
        builder.append(buildPair(keyLast, map.get(keyLast), true));
        return builder.toString();
    }

    /**
     * Builds the "sign=..." pair. The signature covers the keys sorted into one order with raw,
     * unencoded values. The signature itself is then URL-encoded, because its characters travel
     * inside the query.
     */
    private static String buildSignParam(Map<String, String> map, String rsaKey, boolean useSHA256) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Sorting fixes the order of the signed text no matter what order the HashMap gives.
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; ++i) {
            String key = keys.get(i);
            String val = map.get(key);
            builder.append(buildPair(key, val, false));
            builder.append("&");
        }
        String keyLast = keys.get(keys.size() - 1);
        builder.append(buildPair(keyLast, map.get(keyLast), false));
        // This text differs from the query that is sent, because it is sorted and not encoded. The
        // receiver must rebuild it the same way to check the signature.
        String unsignedQueryString = builder.toString();
        String signature = SignUtils.rsaSign(unsignedQueryString, rsaKey, useSHA256);

        String result = "";
        try {
            result = URLEncoder.encode(signature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=" + result;
    }

    /** Builds the Alipay request parameters. **/
    private static Map<String, String> buildAlipayParams(final boolean useSHA256, String appId, String orderId,
                                                         String notifyUrl,
                                                         String productNumber) {
        HashMap<String, String> params = new HashMap<>();

        //zhifubao requested params
        params.put("app_id", "");
        params.put("biz_content", "{\"timeout_express\":\"90m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"" + productNumber + "" + orderId + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // The declared type must match the flag that is also passed to SignUtils.rsaSign, so that
        // the stated algorithm agrees with the signature that is produced.
        params.put("sign_type", useSHA256 ? "RSA2" : "RSA");
        // The pattern uses the device's default time zone. A new formatter is made on each call
        // because SimpleDateFormat is not thread-safe.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        params.put("version", "1.0");

        // The extended url is built but not used; the plain notify url is sent.
        String customNotifUrl = notifyUrl + "&";
        customNotifUrl += "kingnet_order_id=" + orderId;
        Log.d("", "notifUrl ========= " + notifyUrl);
        params.put("notify_url", notifyUrl);
        return params;
    }

    /**
     * The query is the encoded parameters, then "&", then the sign pair, all from one params map.
     * payV2 blocks, so it runs on a new thread rather than on the caller's thread.
     */
    private static void payWithAlipay(final Activity activity, String appId, String orderId,
                                      String notifyUrl,
                                      String productNumber) {
        final boolean useSHA256 = "".length() > 0;
        String rsaKey = useSHA256 ? "" : "";
        Map<String, String> params = buildAlipayParams(useSHA256, appId, orderId, notifyUrl, productNumber);

        /* Start payment routine. */
        String query = buildQueryString(params) + "&";
        query += buildSignParam(params, rsaKey, useSHA256);
        final String payInfo = query;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public static void setIsDebug(boolean debug) {
        PayUtils.isDebug = debug;
    }


    /**
     * The order fields are passed one by one to createPayOrder. The map built here only produces
     * the signature, which is passed as the last argument.
     */
    public static void startPay(final Activity activity, String payType, final String action, final String appId, String openId,
                                final String orderId, String serverId, String prodctId, final String
                                price, String appType, String roleId, String roleName, String
                                vip, String roleLv, final String userId, String areaID) {
        //use api to get true order id
        PayService payService = NetworkCenter.instance().createService(PayService.class);
        final String packageName = activity.getPackageName();
        final String deviceType = "android";
        final String imei = PreferenceUtils.getIMEI(activity);

        // Putting the same key twice keeps only the later value, so the map can hold fewer entries
        // than the puts.
        Map<String, String> params = new HashMap<>();
        params.put("app_callback_url", orderId);
        params.put("", price);
        params.put("device_type", deviceType);
        params.put("product_name", vip);
        params.put("", areaID);
        params.put("app_key", appType);
        params.put("openuid", openId);
        params.put("product_id", prodctId);
        params.put("package_name", packageName);
        params.put("resource_id", appId); //appId
        params.put("imei", imei);
        params.put("app_order_id", serverId); //serverId
        params.put("action", action);
        params.put("app_callback_url", orderId);//orderId
        params.put("callback_url", roleId);
        params.put("wp_pid", roleName);
        params.put("game_type", roleLv);
        params.put("uid", userId);

        // Signs the map as it stands after all puts. Any later change to these values would not be
        // covered by the signature.
        Observable observable = payService.createPayOrder(payType, action, appId, orderId, serverId, packageName, deviceType, prodctId, openId, price, imei, appType, roleId, roleName, vip, roleLv, userId, areaID, SignUtils.buildSign(params));
        Subscriber<OrderInfo> subscriber = new Subscriber<OrderInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a network-error toast is shown, and no payment flow starts.
                ToastUtils.showNetworkError(activity);
            }

            @Override
            public void onNext(OrderInfo orderInfo) {
                handleOrder(orderInfo);
            }

            // The branch depends on the action captured from startPay. Every action other than the
            // first two values falls through to Alipay.
            public void handleOrder(OrderInfo orderInfo) {
                if (action.equals("")) {
                    // WeChat wap payment through the SwiftPass plugin
                    b request = new b();
                    request.d(orderInfo.data.tokenId);
                    request.a("pay.weixin.wappay");
                    PayPlugin.a(activity, request);
                } else if (action.equals("heepaywechatappxyy")) {
                    // The four order fields are concatenated in this fixed order into a single
                    // argument.
                    com.heepay.plugin.b.a.a(activity,
                            orderInfo.data.tokenId + "" + orderInfo.data.agentId + "" + orderInfo.data
                                    .orderId + "" + orderInfo.data.payType);
                } else {
                    Log.d("", "orderid ========= " + orderInfo.fid);
                    // orderInfo.fid serves as the order id and orderInfo.msg as the notify URL,
                    // while price from startPay becomes productNumber.
                    payWithAlipay(activity, appId, orderInfo.fid, orderInfo.msg, price);
                }
            }

        };
        // Subscribing starts the request, and each emitted OrderInfo then reaches handleOrder
        // through onNext.
        RxLoader.asyncNetworkSubscribe(observable, subscriber);
    }


}
