package com.sellevo.dr.cache;

import android.graphics.Bitmap;

public final class FileStore {
    public static void saveObject(Object value, String url) { throw new UnsupportedOperationException("TODO"); }

    public static String readText(String url) { throw new UnsupportedOperationException("TODO"); }

    public static Bitmap loadBitmap(String url) { throw new UnsupportedOperationException("TODO"); }

    public static String getDownloadDir() { throw new UnsupportedOperationException("TODO"); }
}
