/*
 * Checks SignUtils.buildSign against a hand-built MD5 input.
 */
package com.xy.common.payutils.utils;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.util.Md5Utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SignUtilsTest {

    @Test
    public void orderSignIsMd5OfSortedNonEmptyPairsWithoutTheUnsignedKeys() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "100001");
        params.put("app_key", "key");
        params.put("imei", "");
        params.put("action", "heepay");
        params.put("product_name", "gold");
        params.put("openuid", "open1");

        // imei is empty and action and product_name are left out, which leaves app_key, openuid
        // and uid, sorted and joined by &.
        assertEquals(Md5Utils.md5("app_key=key&openuid=open1&uid=100001"), SignUtils.buildSign(params));
    }
}
