/*
 * Wraps URLEncoder with UTF-8 so callers need no checked exception; spaces become +, and the
 * failure path returns an empty string.
 */
package com.sellevo.dr.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码
 */
public final class UrlEncoder {
    /**
     * 以UTF-8进行URL编码
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
