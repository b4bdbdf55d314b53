/*
 * Gson wrapper for the icon list response: the entries plus the id marked as default.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OptionsData {
    @SerializedName("default_id")
    public String defaultId;

    @SerializedName("icons")
    public List<Options> optionsList;
}
