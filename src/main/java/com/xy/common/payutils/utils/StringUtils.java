/*
 * Text helpers for the pay utilities: an emptiness check, and MD5 passed on to Md5Utils.
 */
package com.xy.common.payutils.utils;

import com.xy.common.xysdk.util.Md5Utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String md5(String text) {
        return Md5Utils.md5(text);
    }
}
