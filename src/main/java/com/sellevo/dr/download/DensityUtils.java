/*
 * Converts dp to pixels and starts apk installs. The single instance is created with
 * double-checked locking on a volatile field. It keeps the first Context it was given and at most
 * one InstallReceiver. install registers that receiver for package-added broadcasts before it
 * opens the system installer, and onInstalled or release unregisters it.
 */
package com.sellevo.dr.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * 尺寸换算与apk安装
 */
public final class DensityUtils {
    private static volatile DensityUtils instance = null;
    private Context context;
    private InstallReceiver receiver;

    private DensityUtils(Context context) {
        this.context = context;
    }

    /**
     * dp转为像素
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5, and 10 dp gives 15.5, which truncates to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DensityUtils getInstance(Context context) {
        // Once the instance exists, the context argument of later calls is ignored.
        if (instance == null) {
            synchronized (DensityUtils.class) {
                if (instance == null) {
                    instance = new DensityUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 监听安装完成，并打开系统安装界面
     */
    public void install(Uri apk) {
        // Releasing first keeps only one receiver registered when install is called again before
        // the earlier install finishes.
        release();
        receiver = new InstallReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry package: data URIs, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 安装完成
     */
    public void onInstalled() {
        release();
    }

    /**
     * 注销安装监听
     */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second release do nothing, instead of unregistering
            // twice, which would throw.
            receiver = null;
        }
    }
}
