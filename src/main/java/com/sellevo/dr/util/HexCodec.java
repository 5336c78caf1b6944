package com.sellevo.dr.util;

public final class HexCodec {
    public static byte[] decode(String hex) {
        throw new UnsupportedOperationException("TODO");
    }

    public static char[] encode(byte[] data) {
        throw new UnsupportedOperationException("TODO");
    }
}
