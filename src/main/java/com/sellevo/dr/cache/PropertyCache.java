package com.sellevo.dr.cache;

public final class PropertyCache {
    public static PropertyCache getInstance() { throw new UnsupportedOperationException("TODO"); }

    public void saveValue(String url, String key, String value) { throw new UnsupportedOperationException("TODO"); }

    public static String readCachedValue(String url, String key) { throw new UnsupportedOperationException("TODO"); }

    public static void clearExpired() { throw new UnsupportedOperationException("TODO"); }
}
