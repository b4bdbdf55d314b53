/*
 * Builds request signatures from two kinds of input. The first is an RSA signature, with SHA-1 or
 * SHA-256, over UTF-8 content using a Base64 PKCS#8 private key. The second is an MD5 digest,
 * either of raw content or of a parameter map after dropping fields excluded from signing.
 * Base64Codec decodes the key and encodes the signature, while digesting and content building are
 * left to StringUtils and SignContentBuilder.
 */
package com.xy.common.payutils.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

public class SignUtils {
    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String SIGN_ALGORITHMS_256 = "SHA256WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * RSA签名
     *
     * @param content    待签名数据
     * @param privateKey 私钥
     * @param useSHA256 加密类型 true:采用sha256 false:采用sha1
     * @return 签名值
     */
    public static String rsaSign(String content, String privateKey, boolean useSHA256) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            // The key factory is requested from the provider named "BC". If that provider is
            // missing or the key is malformed, the exception is logged and null is returned.
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM, "BC");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(getSignAlgorithms(useSHA256));

            signature.initSign(priKey);
            // The signed bytes are the UTF-8 encoding of content, so a verifier must hash the same
            // encoding.
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildSign(Map<String, String> params) {
        // This mutates the caller's map: these keys are removed from it for good, not only left
        // out of the signature.
        params.remove("sign");
        params.remove("key");
        params.remove("paid");
        params.remove("action");
        params.remove("resource_id");
        params.remove("extra_currency");
        params.remove("cash_type");
        params.remove("callback_url");
        params.remove("jump_url");
        params.remove("app_name");
        params.remove("app_user_name");
        params.remove("product_name");
        params.remove("user_ip");
        params.remove("xyzs_order_time");
        params.remove("xyzs_deviceid");
        // The digest covers only the entries still in the map after the removals above.
        return StringUtils.md5(SignContentBuilder.build(params));
    }

    /**
     * MD5 signature of a pay URL's values, as the pay page checks it.
     */
    public static String sign(String content) {
        // Digests content exactly as given, with no field filtering.
        return StringUtils.md5(content);
    }

    private static String getSignAlgorithms(boolean useSHA256) {
        // true selects SHA256WithRSA and false selects SHA1WithRSA.
        if (useSHA256) {
            return SIGN_ALGORITHMS_256;
        } else {
            return SIGN_ALGORITHMS;
        }
    }


}
