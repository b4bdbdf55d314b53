/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text from this package's Base64. Both directions derive the key and IV the same way,
 * so a value encrypted here decrypts with the same key and iv strings.
 */
package com.xy.common.xysdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * 使用AES加密
     *
     * @param plainText 需要加密的内容
     * @param key       加密密匙
     * @param iv        偏移量
     */
    public static String encrypt(String plainText, String key, String iv) throws Exception {

        // A null key prints a note and returns null rather than a ciphertext.
        if (key == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (key.length() != 16) {
            // Any key that is not exactly 16 characters is replaced by characters 8 to 23 of its
            // MD5 string, giving a 16-character key; the IV below gets the same treatment.
            String md5_iv = Md5Utils.md5(key);
            key = md5_iv.substring(8, 24);
        }

        // The key bytes use the default charset here, while decrypt uses ASCII; for a 16-character
        // ASCII key both give the same 16 bytes, an AES-128 key.
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (iv.length() != 16) {
            String md5_iv = Md5Utils.md5(iv);
            iv = md5_iv.substring(8, 24);
        }
        IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

        byte[] encrypted = cipher.doFinal(plainText.getBytes());
        return Base64.encode(encrypted);

    }

    /**
     * 使用AES解密
     *
     * @param encryptedText 需要解密的内容
     * @param key       加密密匙
     * @param iv        偏移量
     */
    public static String decrypt(String encryptedText, String key, String iv) throws Exception {

        // Every failure is printed and turned into a null return, so callers must check for null.
        // This covers bad Base64 (decode returns null), a wrong key and bad padding.
        try {
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (key.length() != 16) {
                String md5_iv = Md5Utils.md5(key);
                key = md5_iv.substring(8, 24);
            }

            byte[] raw = key.getBytes("ASCII");

            // 算法加密类
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (iv.length() != 16) {
                String md5_iv = Md5Utils.md5(iv);
                iv = md5_iv.substring(8, 24);
            }
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

            byte[] encrypted = Base64.decode(encryptedText);

            try {

                byte[] decrypted = cipher.doFinal(encrypted);
                return new String(decrypted);

            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }

    }
}
