/*
 * Converts between plaintext and hex-encoded DES ciphertext with a fixed class key; both
 * directions return an empty string on any failure.
 */
package com.sellevo.dr.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密解密类
 */
public final class DesCipher {
    /**
     * 密钥
     */
    private static final String key = "changeme";

    /**
     * 解密
     *
     * @param message 密文
     */
    public static String decrypt(String message) {
        byte[] bytesrc;
        String text = "";
        try {
            // Key and text bytes use the platform default charset in both directions, so non-ASCII
            // text only round-trips where encrypt and decrypt see the same charset.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            bytesrc = cipher.doFinal(HexCodec.decode(message));
            text = new String(bytesrc);
        } catch (Exception e) {
            // ignore exception.
        }
        // The empty result covers bad hex, bad padding and any other exception, so it cannot be
        // told apart from an empty plaintext.
        return text;
    }

    /**
     * 加密
     *
     * @param message 明文
     */
    private static String encrypt(String message) {
        byte[] bytesrc;
        String text = "";
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            bytesrc = cipher.doFinal(message.getBytes());
            text = new String(HexCodec.encode(bytesrc));
        } catch (Exception e) {
            //ignore exception.
        }
        return text;
    }
}
