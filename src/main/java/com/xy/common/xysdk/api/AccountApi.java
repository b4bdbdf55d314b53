/*
 * Declares the account, configuration and profile HTTP endpoints as a Retrofit interface, and each
 * call returns an RxJava Observable of an XYCommonResp envelope. Most calls share one request
 * shape: a "t" value, an "o" value sent without encoding, and an "etype". Most of them answer with
 * an EData that holds a "t" and "o" pair of the same form. The icon list, registered-account and
 * VIP calls break this shape and take plain query fields or none. Callers check isSuccess on the
 * envelope before reading result.
 */
package com.xy.common.xysdk.api;

import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.OptionsData;
import com.xy.common.xysdk.data.Vip;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountApi {

    @GET("/mgsdk/sdkconfig?nowap=yes")
    Observable<XYCommonResp<EData>> getSdkConfig(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("version") String version,
            @Query("etype") String etype
    );

    @GET("/mgsdk/sdkconfig/logingame?nowap=yes")
    Observable<XYCommonResp<EData>> getLoginGameConfig(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("version") String version,
            @Query("etype") String etype
    );

    /**
     * Unlike the t/o calls, this one sends each identifier as its own readable query field and
     * gets an OptionsData back instead of EData.
     */
    @GET("/mgsdk/profile/getSdkIconList")
    Observable<XYCommonResp<OptionsData>> getSdkIconList(
            @Query("gid") String gid,
            @Query("uid") String uid,
            @Query("aid") String aid,
            @Query("equip") String equip,
            @Query("appid") String appid,
            @Query("gameid") String gameid,
            @Query("version") String version,
            @Query("etype") String etype,
            @Query("token") String token
    );

    @GET("/mgsdk/account/register")
    Observable<XYCommonResp<EData>> register(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/login")
    Observable<XYCommonResp<EData>> login(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/onekeylogin")
    Observable<XYCommonResp<EData>> oneKeyLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/getkey")
    Observable<XYCommonResp<EData>> getKey(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    /**
     * Takes no arguments, so the request is a bare GET, and the result is deserialized directly
     * into an XYAccount.
     */
    @GET("/mgsdk/account/getRegAccount")
    Observable<XYCommonResp<XYAccount>> getRegAccount();

    @GET("/mgsdk/account/playlog")
    Observable<XYCommonResp<EData>> playLog(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/createRole")
    Observable<XYCommonResp<EData>> createRole(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/getUserInfo")
    Observable<XYCommonResp<EData>> getUserInfo(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/mobileLogin")
    Observable<XYCommonResp<EData>> mobileLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/autoMobileLogin")
    Observable<XYCommonResp<EData>> autoMobileLogin(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/modifyPass")
    Observable<XYCommonResp<EData>> modifyPass(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    @GET("/mgsdk/account/modifyPassHandle")
    Observable<XYCommonResp<EData>> modifyPassHandle(
            @Query("t") String t,
            @Query(value = "o", encoded = true) String o,
            @Query("etype") String etype
    );

    /**
     * Answers with a Vip rather than EData and is keyed only by uid and gid.
     */
    @GET("/mgsdk/account/tan")
    Observable<XYCommonResp<Vip>> getVipStatus(
            @Query("uid") String uid,
            @Query("gid") String gid
    );
}
