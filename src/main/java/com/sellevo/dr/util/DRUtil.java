/*
 * Shared helpers for the SDK. They check for empty values, join strings and turn urls into cache
 * keys. They convert JSON into plain Maps and Lists and produce MD5 hex hashes. They also do the
 * geometry that turns a DrView's style size into a pixel frame and layout params. Views pass
 * frames from resolveLayoutRect to applyPosition in setFrame, and layoutChildren and
 * fireOrientationEvent recompute frames from the parent frame or the screen. Further helpers list
 * non-system packages and show toasts.
 */
package com.sellevo.dr.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.net.RequestSpec;
import com.sellevo.dr.view.DrView;
import com.sellevo.dr.view.assist.Layer;
import com.sellevo.dr.view.assist.Style;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * SDK通用工具类
 */
public final class DRUtil {
    /**
     * 是否为空：null或空字符串
     */
    public static boolean isEmpty(Object value) {
        // Any object whose toString is empty counts, such as an empty StringBuilder; whitespace is
        // not empty.
        return value == null || value.toString().length() == 0;
    }

    /**
     * 用分隔符拼接字符串数组
     */
    public static String joinDotted(String[] parts, char separator) {
        StringBuilder builder = new StringBuilder();
        // Example: {"a","b","c"} with '.' gives a.b.c, and an empty array gives an empty string.
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * 去掉url中每次都变化的time和checksum参数，作为缓存的key
     */
    public static String filterUrlParams(String url) {
        // Example: u?a=1&time=5&b=2 becomes u?a=1&b=2, while u?time=5 becomes u? and keeps the
        // question mark.
        int index = url.indexOf('?');
        if (index < 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url.substring(0, index + 1));
        String[] params = url.substring(index + 1).split("&");
        boolean first = true;
        for (String param : params) {
            int eq = param.indexOf('=');
            // A parameter without = is matched on its whole text, so a bare time is dropped too.
            String name = eq < 0 ? param : param.substring(0, eq);
            if ("time".equals(name) || "checksum".equals(name)) {
                continue;
            }
            if (!first) {
                builder.append('&');
            }
            builder.append(param);
            first = false;
        }
        return builder.toString();
    }

    /**
     * 解析json：对象转为保持顺序的Map，数组转为ArrayList，不是json返回null
     */
    public static Object parseJson(String text) {
        try {
            // Only JSONException is caught; any value that nextValue accepts is converted by
            // toValue.
            return toValue(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * JSONArray转为ArrayList
     */
    public static ArrayList toList(JSONArray array) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // Elements are converted recursively, so nested arrays and objects become nested lists
            // and maps.
            list.add(toValue(array.opt(i)));
        }
        return list;
    }

    // 把json的值转为Map/ArrayList/基本值
    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // LinkedHashMap keeps the keys in the order object.keys() gives them.
            Map map = new LinkedHashMap();
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // A JSON null becomes a Java null, so callers test for null rather than for
        // JSONObject.NULL.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    /**
     * 参数的MD5校验值
     */
    public static String hashKey(String query) {
        return md5(query);
    }

    /**
     * 参数加上appkey的MD5校验值
     */
    public static String hashKeySeeded(String query) {
        // The saved app id is appended before hashing, so the same query hashes differently for
        // different apps.
        return md5(query + RequestSpec.getSavedAppId());
    }

    // MD5的十六进制串
    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so the result is 32 lowercase hex characters.
            return new String(HexCodec.encode(digest.digest(text.getBytes("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 计算视图在父视图中的像素位置：relative时为父视图宽高的比例，否则为设计单位乘以缩放比例
     */
    public static Bounds resolveLayoutRect(Bounds parent, Bounds size, boolean relative) {
        // The parent's own left and top are not added, so the result is relative to the parent.
        // Example: a relative size of (0.5, 0.25, 0.5, 0.5) in a 320x480 parent gives (160, 120,
        // 160, 240).
        if (relative) {
            return new Bounds(parent.width * size.left, parent.height * size.top,
                    parent.width * size.width, parent.height * size.height);
        }
        // Example: at scale 2.25, a design left of 10 becomes 22.5.
        float scale = SdkConfig.scaleFactor;
        return new Bounds(size.left * scale, size.top * scale, size.width * scale, size.height * scale);
    }

    /**
     * 屏幕的尺寸
     */
    public static Bounds getScreenRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Bounds(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /**
     * 按frame设置视图的位置和大小，宽高为0时自适应
     */
    public static void applyPosition(View view, Bounds frame) {
        // A width or height of 0 becomes WRAP_CONTENT; any other value is truncated to int, so
        // 22.5 becomes 22.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                frame.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) frame.width,
                frame.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) frame.height);
        params.leftMargin = (int) frame.left;
        params.topMargin = (int) frame.top;
        view.setLayoutParams(params);
    }

    /**
     * 按父视图的新frame重新布局子视图
     */
    public static void layoutChildren(ViewGroup group) {
        // The group must implement DrView. Only DrView children are repositioned, and the other
        // children keep their layout params.
        Bounds parent = ((DrView) group).getFrame();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DrView) {
                DrView item = (DrView) child;
                // A child's setFrame may in turn lay out its own children, as AnimatedContainer
                // does.
                item.setFrame(resolveLayoutRect(parent, item.getStyle().getSize(), item.getStyle().isRelative()));
            }
        }
    }

    /**
     * 应用样式：背景色，有图层图片时允许绘制
     */
    public static void applyStyle(View view, Style style) {
        long color = style.getBackgroundColor();
        // A color of 0 is treated as no background and leaves the current one in place; any other
        // value is narrowed to its int ARGB form.
        if (color != 0) {
            view.setBackgroundColor((int) color);
        }
        if (style.getLayer() != null && !TextUtils.isEmpty(style.getLayer().getImageUrl())) {
            // setWillNotDraw(false) makes the view run onDraw; ViewGroups skip it by default.
            view.setWillNotDraw(false);
        }
    }

    /**
     * 屏幕方向变化时按父视图或屏幕重新计算frame
     */
    public static void fireOrientationEvent(View view) {
        DrView drView = (DrView) view;
        Bounds parent;
        if (view.getParent() instanceof DrView) {
            parent = Bounds.copyOf(((DrView) view.getParent()).getFrame());
        } else {
            // A view whose parent is not a DrView is resolved against the full screen.
            parent = getScreenRect(view.getContext());
        }
        drView.setFrame(resolveLayoutRect(parent, drView.getStyle().getSize(), drView.getStyle().isRelative()));
    }

    /**
     * 把图片缩放绘制到指定区域
     */
    public static void drawTextureBitmap(Layer layer, Canvas canvas, Bounds bounds, Bitmap bitmap) {
        // The null source rectangle draws the whole bitmap scaled to the bounds, and the null
        // paint uses default drawing.
        canvas.drawBitmap(bitmap, null, bounds.toRect(), null);
    }

    /**
     * 已安装的非系统应用包名
     */
    public static List<String> getThirdPartyPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : infos) {
            // Updated system apps also carry FLAG_SYSTEM, so they are left out as well.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * 显示toast
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 列表行按frame设置AbsListView的布局参数，宽高为0时自适应
     */
    public static void applyAbsListParams(View view) {
        Bounds frame = ((DrView) view).getFrame();
        // List rows need AbsListView.LayoutParams. These carry no margins, so only the width and
        // height follow the frame, with the same zero-means-wrap rule.
        view.setLayoutParams(new AbsListView.LayoutParams(
                frame.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) frame.width,
                frame.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) frame.height));
    }
}
