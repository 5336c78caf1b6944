/*
 * Process-wide singleton that runs APK downloads on a five-thread pool, keeps one progress
 * notifier and one DownloadRunnable per URL, and reacts to the runnable's callbacks. startDownload
 * either installs a valid APK already in the download directory or starts a new task. onProgress
 * updates that URL's notification, onComplete hands the file to the installer and drops the task,
 * and onFailure drops the task and opens the URL in a viewer activity. The two URL-keyed tables
 * are what block duplicate downloads, so each finished or failed task has to pass through
 * removeTask.
 */
package com.sellevo.dr.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sellevo.dr.cache.FileStore;
import com.sellevo.dr.util.DRUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements DownloadListener {
    private Context context;
    private DensityUtils installer;
    private Hashtable notifiers;
    private Hashtable runnables;
    private ExecutorService executor;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DownloadManager instance = null;

    /**
     * 构造方法
     *
     * @param context
     */
    private DownloadManager(Context context) {
        notifiers = new Hashtable();
        runnables = new Hashtable();
        executor = Executors.newFixedThreadPool(5);
        this.context = context;
    }

    /**
     * Double-checked locking: only the first caller's context is kept, and contexts passed later
     * are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (DownloadManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private void install(File apkFile) {
        Uri apkUri = Uri.fromFile(apkFile);
        // The installer is fetched again on every install and kept so that release can free it.
        this.installer = DensityUtils.getInstance(context);
        this.installer.install(apkUri);
    }

    private void execute(Runnable runnable) {
        executor.submit(runnable);
    }

    /**
     * Returns true only when the file exists and the package manager can read package info from
     * it; if parsing throws, the file is deleted so the next attempt downloads it afresh.
     */
    private boolean isValidApk(String archiveFilePath) {
        boolean isValid = false;
        File apkFile = new File(archiveFilePath);
        try {
            if (!apkFile.exists()) {
                return isValid;
            }
            PackageManager packageManager = context.getPackageManager();
            Log.e("archiveFilePath", archiveFilePath);
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                    archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                isValid = true;
            }
        } catch (Exception e) {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            Log.e("DRDownloadManager", "解析未安装的 apk 出现异常 " + e.getMessage());
        }
        return isValid;
    }

    /**
     * Cancels the URL's notification and forgets the task, which lets the same URL be downloaded
     * again.
     */
    private void removeTask(String url) {
        ProgressNotifier progressNotifier = (ProgressNotifier) notifiers
                .get(url);
        notifiers.remove(url);
        runnables.remove(url);
        if (progressNotifier != null) {
            progressNotifier.cancel();
        }
    }

    /**
     * 释放内存
     */
    public final void release() {
        if (installer != null) {
            installer.release();
            installer = null;
        }
    }

    @Override
    public final void onProgress(Bundle data) {
        if (data != null) {
            String url = data.getString("url");
            String size = data.getString("size");
            int pos = data.getInt("pos");
            String text = "文件大小：" + size + "，下载进度：" + pos + "%";
            ProgressNotifier progressNotifier = (ProgressNotifier) notifiers
                    .get(url);
            if (progressNotifier != null) {
                progressNotifier.updateNotification(text);
            }
        }
    }

    @Override
    public final void onComplete(File file, String url) {
        install(file);
        removeTask(url);
    }

    @Override
    public final void onFailure(String url) {
        // The task is removed first, so a later startDownload for this URL is not rejected as a
        // duplicate.
        removeTask(url);
        DRUtil.showToast(context, "下载失败，转到浏览器下载");
        Intent intent;
        intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public final void startDownload(String appName, String url) {
        if (!DRUtil.isEmpty(url)) {
            // A URL already present in runnables is only reported by toast and is not downloaded a
            // second time.
            if (runnables.containsKey(url)) {
                DRUtil.showToast(context, "\"" + appName + "\"已经在下载了！");
                return;
            }
            Intent intent;
            PendingIntent pendingIntent;
            if (DRUtil.isEmpty(appName)) {
                appName = "应用下载";
            }
            String cacheDirPath = FileStore.getDownloadDir();
            // getName keeps only the last path segment of the app name, e.g. "games/Foo" becomes
            // the download dir plus "Foo.apk", so equal names share one file.
            String apkPath = cacheDirPath + new File(appName).getName() + ".apk";
            if (isValidApk(apkPath)) {
                install(new File(apkPath));
            } else {
                intent = new Intent();
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                ProgressNotifier progressNotifier = new ProgressNotifier(context,
                        pendingIntent, url);
                progressNotifier.start(appName);
                // Stored under the URL so that onProgress and removeTask can find it.
                notifiers.put(url, progressNotifier);
                DownloadRunnable dr = new DownloadRunnable(url, apkPath, this);
                executor.submit(dr);
                runnables.put(url, dr);
                DRUtil.showToast(context, "\"" + appName + "\"开始下载了！");
            }
        }
    }
}
