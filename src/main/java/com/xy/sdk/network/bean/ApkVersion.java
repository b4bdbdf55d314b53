/*
 * Gson model of a version reply whose fields all sit under a "res" object and are kept as Strings,
 * so version and date need explicit parsing before any comparison.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class ApkVersion {
    @SerializedName("res")
    public Res res;

    public class Res {
        @SerializedName("status")
        public String status;
        @SerializedName("url")
        public String url;
        @SerializedName("id")
        public String id;
        @SerializedName("appid")
        public String appid;
        @SerializedName("date")
        public String date;
        @SerializedName("version")
        public String version;
        @SerializedName("name")
        public String name;
        @SerializedName("desc")
        public String desc;
        @SerializedName("aid")
        public String aid;
        /**
         * The JSON keys chanel_id and chanel_name are spelled this way and must match exactly for
         * Gson to fill these fields.
         */
        @SerializedName("chanel_id")
        public String chanel_id;
        @SerializedName("chanel_name")
        public String chanel_name;
        @SerializedName("down_url")
        public String down_url;
        @SerializedName("gameid")
        public String gameid;
    }
}
