/*
 * Opens an app from the interpolated first parameter: http or https URLs start a download titled
 * by the interpolated second parameter or a default, and anything else is taken as a package name
 * and launched.
 */
package com.sellevo.dr.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sellevo.dr.context.ViewLoader;
import com.sellevo.dr.download.DownloadManager;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 跳转或下载命令
 */
public final class OpenAction extends BaseAction {

    @Override
    public final boolean execute(
            final ArrayList parameter,
            final ActionRunner runner,
            final Map attributes
    ) {
        //进行参数校验
        if (parameter == null || parameter.size() <= 0) {
            return false;
        }

        // 打开App的url。如果是http:// 或者https:// 开头的说明是下载。
        String url = (String) parameter.get(0);
        if (DRUtil.isEmpty(url)) {
            return false;
        }

        // App名字
        String title = "应用下载";
        if (parameter.size() != 1) {
            title = runner.getEngine().interpolate(parameter.get(1).toString(), runner.getView());
        }

        // 完整的url
        url = runner.getEngine().interpolate(url, runner.getView());
        // Emptiness is checked both before and after interpolation.
        if (DRUtil.isEmpty(url)) {
            return false;
        }

        //以下载或者应用安装的方式打开该app
        Context context = ((ViewLoader) runner.getEngine()).getContext();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            DownloadManager.getInstance(context).startDownload(title, url);
        } else {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(url);
            //应用未安装时没有启动入口
            if (intent == null) {
                return false;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Android requires a new task to start an activity from a context that is not an
            // Activity, which this context may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }
}
