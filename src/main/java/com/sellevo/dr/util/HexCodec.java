/*
 * Converts between byte arrays and lowercase hex text, two characters per byte, high nibble first.
 */
package com.sellevo.dr.util;

/**
 * 十六进制编解码
 */
public final class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] decode(String hex) {
        // Odd-length input drops its last character, because length / 2 rounds down.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * 字节数组转十六进制字符
     */
    public static char[] encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift removes sign extension: byte -1 (0xff) shifts to -1 and
            // masks to 15, which gives f.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
