package com.xy.common.xysdk.util;

/**
 * Text checks, and the channel values of this install: app key and aid from XYSdk.init, bd_vid
 * and desgin_id from an accepted channel link.
 */
public class StringUtils {
    public static String appid = "";
    public static String aid = "";
    public static String bdVid = "";
    public static String desginId = "";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null and for text made of whitespace only.
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
