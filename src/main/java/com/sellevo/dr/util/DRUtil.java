package com.sellevo.dr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.sellevo.dr.view.assist.Layer;
import com.sellevo.dr.view.assist.Style;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class DRUtil {
    public static boolean isEmpty(Object value) { throw new UnsupportedOperationException("TODO"); }

    public static String joinDotted(String[] parts, char separator) { throw new UnsupportedOperationException("TODO"); }

    public static String filterUrlParams(String url) { throw new UnsupportedOperationException("TODO"); }

    public static Object parseJson(String text) { throw new UnsupportedOperationException("TODO"); }

    public static ArrayList toList(JSONArray array) { throw new UnsupportedOperationException("TODO"); }

    public static String hashKey(String query) { throw new UnsupportedOperationException("TODO"); }

    public static String hashKeySeeded(String query) { throw new UnsupportedOperationException("TODO"); }

    public static Bounds resolveLayoutRect(Bounds parent, Bounds size, boolean relative) { throw new UnsupportedOperationException("TODO"); }

    public static Bounds getScreenRect(Context context) { throw new UnsupportedOperationException("TODO"); }

    public static void applyPosition(View view, Bounds frame) { throw new UnsupportedOperationException("TODO"); }

    public static void layoutChildren(ViewGroup group) { throw new UnsupportedOperationException("TODO"); }

    public static void applyStyle(View view, Style style) { throw new UnsupportedOperationException("TODO"); }

    public static void fireOrientationEvent(View view) { throw new UnsupportedOperationException("TODO"); }

    public static void drawTextureBitmap(Layer layer, Canvas canvas, Bounds bounds, Bitmap bitmap) { throw new UnsupportedOperationException("TODO"); }

    public static List<String> getThirdPartyPackages(Context context) { throw new UnsupportedOperationException("TODO"); }

    public static void showToast(Context context, String text) { throw new UnsupportedOperationException("TODO"); }

    public static void applyAbsListParams(View view) { throw new UnsupportedOperationException("TODO"); }
}
