package com.sellevo.dr.download;

import android.content.Context;
import android.net.Uri;

public final class DensityUtils {
    public static int dpToPx(Context context, float dp) { throw new UnsupportedOperationException("TODO"); }

    public static DensityUtils getInstance(Context context) { throw new UnsupportedOperationException("TODO"); }

    public void install(Uri apk) { throw new UnsupportedOperationException("TODO"); }

    public void onInstalled() { throw new UnsupportedOperationException("TODO"); }

    public void release() { throw new UnsupportedOperationException("TODO"); }
}
