/*
 * Shows and updates one status-bar notification per download, with the hash of its tag as the id,
 * and also hosts static log helpers that do nothing unless SdkConfig.loggingDisabled is false.
 * start has to run before updateNotification or showNotification, because start creates the
 * Notification object that they mutate. The no-argument constructor leaves every field null, so
 * none of those instance methods can work on such an instance.
 */
package com.sellevo.dr.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.sellevo.dr.config.SdkConfig;

public class ProgressNotifier {
    /**
     * Used only through its hashCode as the notification id, so two notifiers with equal tags
     * replace each other's notification.
     */
    private String tag;
    private Notification notification;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private String title;
    private Context context;

    /**
     * 构造方法
     */
    public ProgressNotifier() {

    }

    /**
     * 构造方法
     *
     * @param context
     * @param pendingIntent
     */
    public ProgressNotifier(Context context, PendingIntent pendingIntent, String tag) {
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        this.tag = tag;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Sets the pendingIntent.
     *
     * @param pendingIntent the pendingIntent
     */
    private void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        this.notification.contentIntent = pendingIntent;
    }

    private static void printObject(Object obj) {
        if (!SdkConfig.loggingDisabled && obj != null) {
            System.out.println(obj);
        }
    }

    private static void logInfoValue(String tag, Object obj) {
        if (!SdkConfig.loggingDisabled) {
            // Unlike printObject, a null value is logged as the text "null".
            Log.i(tag, "" + (obj == null ? "null" : obj));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Returns the notification.
     *
     * @return the notification
     */
    private Notification getNotification() {
        return notification;
    }

    public static void logError(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Returns the title.
     *
     * @return the title
     */
    private String getTitle() {
        return title;
    }

    /**
     * Same as updateNotification but without the ongoing flag, so the user can dismiss it; it also
     * needs start to have run first.
     */
    private void showNotification(String text) {
        notification.tickerText = title;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = android.R.drawable.stat_sys_download;

        notification.setLatestEventInfo(context, title + "", text,
                pendingIntent);
        this.notificationManager.notify(tag.hashCode(), notification);
    }

    public static void logInfo(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Sets the title.
     *
     * @param title the title
     */
    private void setTitle(String title) {
        this.title = title;
    }

    public static void logVerbose(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.v(tag, msg);
        }
    }

    private static void logWarn(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * 移除notification
     */
    public final void cancel() {
        // Uses the same tag hash as notify, so it removes only this download's notification.
        this.notificationManager.cancel(tag.hashCode());
    }

    /**
     * 开始通知
     */
    public final void start(String title) {
        this.title = title;
        // Creates a fresh Notification on each start, so calling start again resets the title and
        // the content text.
        this.notification = new Notification();
        updateNotification("准备下载");
    }

    /**
     * 更新通知内容
     */
    public final void updateNotification(String text) {
        notification.tickerText = title;
        // The ongoing flag keeps the user from clearing the notification while the download runs;
        // the auto-cancel bit is added on top.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pending intent is reapplied on every update, so the tap target stays the one given
        // to the constructor.
        notification.contentIntent = pendingIntent;
        notification.icon = android.R.drawable.stat_sys_download;

        notification.setLatestEventInfo(context, title + "", text,
                pendingIntent);
        this.notificationManager.notify(tag.hashCode(), notification);
    }
}
