/*
 * Signs request parameters with HMAC-SHA256 under a key built from hexTable entries and the
 * numeric app id from RequestSpec, and returns half of the MAC bytes as lowercase hex.
 */
package com.sellevo.dr.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sellevo.dr.net.RequestSpec;

public final class Signer {

    // Placeholder key table: supply the 256 two-digit hex entries.
    private static String[] hexTable = new String[256];

    static {
        Arrays.fill(hexTable, "00");
    }

    /**
     * Builds the same key string that sign builds inline.
     */
    private static String buildKeyPart(int appId) {
        int remaining = appId;
        StringBuilder keyPart = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            keyPart.append(hexTable[1 << i]);
        }
        while ((remaining > 0)) {
            int value = remaining & 0xff;
            remaining = remaining >> 16;
            keyPart.append(hexTable[value]);
        }
        return keyPart.toString();
    }

    public static String sign(String params) {
        // Throws NumberFormatException if the app id is not a decimal int.
        int appId = Integer.parseInt(RequestSpec.getAppId());
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            key.append(hexTable[1 << i]);
        }
        int remaining = appId;
        while (remaining > 0) {
            // Each step takes the low byte and then shifts by 16, e.g. 0x00030201 appends
            // hexTable[0x01] and then hexTable[0x03]; an id of zero or below adds nothing.
            int value = remaining & 0xff;
            remaining = remaining >> 16;
            key.append(hexTable[value]);
        }
        return hmacSha256Hex(params, key.toString());
    }

    private static String hmacSha256Hex(String value, String key) {
        byte[] bs = null;
        byte[] keyBytes = key.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            bs = mac.doFinal(value.getBytes());
        } catch (NoSuchAlgorithmException ignored) {
        } catch (InvalidKeyException ignored) {
        }
        byte[] b = new byte[0];
        if (bs != null) {
            // Keeps only the even-indexed bytes, so 32 MAC bytes become 16, i.e. 32 hex
            // characters; if the MAC could not be computed the result is empty.
            b = new byte[bs.length / 2];
            for (int i = 0, j = 0; j < b.length; i++, j++) {
                b[j] = bs[i << 1];
            }
        }
        return toHex(b);
    }

    private static String toHex(byte[] buf) {
        String result = "";

        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(0xff & buf[i]);
            // Pads single digits, e.g. byte 0x0a gives "0a".
            if (hex.length() == 1) {
                result = result + "0" + hex;
            } else {
                result = result + hex;
            }
        }
        return result;
    }

    /**
     * 产生n个随机数
     *
     * @param n
     * @return
     */
    private static byte[] randomBytes(final int n) {
        SecureRandom r = new SecureRandom();
        byte[] arr = new byte[n];
        for (int i = 0; i < n; i++) {
            // nextInt(0xff) yields 0 to 254, so 0xff never appears.
            arr[i] = (byte) r.nextInt(0xff);
        }
        for (int i = 0; i < arr.length; i++) {
            System.out.printf("\"%02x\"", arr[i]);
            System.out.print(",");
            // Prints each byte as a quoted hex literal followed by a comma, breaking the line
            // after indexes 64, 128 and so on.
            if (i > 0 && i % 64 == 0) {
                System.out.println();
            }
        }
        return arr;
    }
}
