/*
 * Declares the Retrofit HTTP endpoints for creating payment orders, each returned as an RxJava 1
 * Observable, so a request is sent only when something subscribes. Two methods take the full
 * request URL from the caller and send every argument as a GET query parameter. The third targets
 * a fixed path on the service's base URL and gets its response wrapped in XYCommonResp. Callers
 * compute the sign value, and it is sent like any other field.
 */
package com.xy.common.payutils.xyapi;

import com.xy.common.xysdk.data.OrderInfo;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOrder;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface PayService {
    @GET()
    Observable<OrderInfo> createMGOrder(@Url String payUrl,
                                              @Query("action") String action,
                                              @Query("app_extra2") String app_extra2,
                                              @Query("app_callback_url") String app_callback_url,
                                              @Query("pay_rmb") String pay_rmb,
                                              @Query("app_user_name") String app_user_name,
                                              @Query("device_type") String device_type,
                                              @Query("product_name") String product_name,
                                              @Query("sid") String sid,
                                              @Query("app_name") String app_name,
                                              @Query("app_key") String app_key,
                                              @Query("openuid") String openuid,
                                              @Query("product_id") String product_id,
                                              @Query("package_name") String package_name,
                                              @Query("resource_id") String resource_id,
                                              @Query("imei") String imei,
                                              @Query("app_order_id") String app_order_id,
                                              @Query("app_extra1") String app_extra1,
                                              @Query("sign") String sign);




    /**
     * Follows the same pattern as createMGOrder with a different parameter set: it adds
     * callback_url, wp_pid, game_type and uid, and leaves out app_user_name, app_name and the
     * app_extra fields. Both methods map the response to OrderInfo.
     */
    @GET()
    Observable<OrderInfo> createPayOrder(@Url String payUrl,
                                               @Query("action") String action,
                                               @Query("resource_id") String resource_id,
                                               @Query("app_callback_url") String app_callback_url,
                                               @Query("app_order_id") String app_order_id,
                                               @Query("package_name") String package_name,
                                               @Query("device_type") String device_type,
                                               @Query("product_id") String product_id,
                                               @Query("openuid") String openuid,
                                               @Query("pay_rmb") String pay_rmb,
                                               @Query("imei") String imei,
                                               @Query("app_key") String app_key,
                                               @Query("callback_url") String callback_url,
                                               @Query("wp_pid") String wp_pid,
                                               @Query("product_name") String product_name,
                                               @Query("game_type") String game_type,
                                               @Query("uid") String uid,
                                               @Query("sid") String sid,
                                               @Query("sign") String sign
    );


    /**
     * Here the path is fixed and starts with a slash, so it replaces any path in the base URL
     * rather than being appended to it. The body is parsed into an XYCommonResp holding an
     * XYOrder.
     */
    @GET("/mgsdk/pay/returnOrderId")
    Observable<XYCommonResp<XYOrder>> createXYOrder(
            @Query("adver_appid") String adver_appid,
            @Query("app_id") String app_id,
            @Query("from") String from,
            @Query("uid") String uid,
            @Query("app_user_name") String app_user_name,
            @Query("sid") String sid,
            @Query("openuid") String openuid,
            @Query("product_id") String product_id,
            @Query("money") String money,
            @Query("app_order_id") String app_order_id,
            @Query("etype") String etype,
            @Query("sign") String sign
    );

}
