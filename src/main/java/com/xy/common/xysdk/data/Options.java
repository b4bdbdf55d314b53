/*
 * Gson model of one icon entry that sorts by its numeric "sort" string.
 */
package com.xy.common.xysdk.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Options implements Comparable<Options> {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;

    @SerializedName("sort")
    public String sort;

    @SerializedName("url")
    public String url;

    @SerializedName("icon")
    public String icon;

    @SerializedName("notify")
    public String notify;

    /**
     * Subtracting this value from the other orders higher sort values first. With this.sort "3"
     * and other "5" the result is 2, so this entry goes after the other.
     */
    @Override
    public int compareTo(@NonNull Options option) {
        int thisSort = Integer.valueOf(this.sort);
        int otherSort = Integer.valueOf(option.sort);
        return otherSort - thisSort;
    }
}
