package com.sellevo.dr.util;

public final class UrlEncoder {
    public static String encode(String value) {
        throw new UnsupportedOperationException("TODO");
    }
}
