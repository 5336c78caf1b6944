/*
 * Worker run on the download pool: it streams an HTTP entity into the target file, reports
 * percentage changes, then signals completion or failure. Each report is wrapped in a small
 * Runnable and posted to a Handler created in the constructor, so listener callbacks run on the
 * thread that constructed this object, which must have a Looper.
 */
package com.sellevo.dr.download;

import android.os.Bundle;
import android.os.Handler;

import com.sellevo.dr.net.HttpUtil;
import com.sellevo.dr.net.RequestSpec;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import org.apache.http.HttpEntity;

public final class DownloadRunnable implements Runnable {

    /**
     * 下载文件地址
     */
    String url;
    /**
     * 保存下载文件
     */
    File targetFile;
    /**
     * 下载监听
     */
    DownloadListener listener;
    /**
     * 下载是否完成
     */
    boolean completed;
    /**
     * 通信处理器
     */
    private Handler handler;
    /**
     * 标识自己
     */
    private static String TAG = "DownloadRunnable";
    private static int counter;

    /**
     * 构造方法
     *
     * @param url      下载文件的url
     * @param filePath 本地文件路径
     * @param listener 下载监听
     */
    public DownloadRunnable(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.targetFile = new File(filePath);
        this.listener = listener;
        handler = new Handler();
    }

    private void postToHandler(Runnable r) {
        handler.post(r);
    }

    @Override
    public final void run() {
        try {
            // 初始化HttpEntity
            HttpEntity httpEntity = HttpUtil.fetchEntity(new RequestSpec(url));

            if (null == httpEntity || !httpEntity.isStreaming()) {
                throw new Exception("HttpEntity is null or HttpEntity isn't a Stream");
            }

            // 初始化InputStream
            InputStream ins = httpEntity.getContent();
            if (null == ins) {
                throw new Exception("HttpEntity getContent is null");
            }

            // 读取时长固定1k
            byte[] buf = new byte[1024];
            // 记录比例
            int pos = 0;
            // 上次比例值
            int lastPos = 0;

            String unit = "MB";
            long length = httpEntity.getContentLength();
            // Picks the largest unit that gives at least 1: 1,572,864 bytes shows as "1.50 MB",
            // 512,000 as "500.00 KB" and 500 as "500.00 B"; an unknown length of -1 falls through
            // to "-1.00 B".
            double size = length / 1024.0 / 1024.0;
            if (size < 1) {
                size = length / 1024.0;
                unit = "KB";
                if (size < 1) {
                    size = length;
                    unit = "B";
                }
            }
            String formatSize = String.format(Locale.getDefault(), "%.2f %s", size, unit);

            // 记录每次读取内容的长度
            long readLen;
            // 记录总共读取的长度
            long totalLen = 0;
            // 与targetFile关联的RandomAccessFile
            RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
            while (true) {
                readLen = ins.read(buf);

                // 下载完成退出循环
                if (readLen == -1) {
                    break;
                }
                raf.write(buf, 0, (int) readLen);
                totalLen += readLen;

                // 计算当前比例（长度未知时不计算）
                pos = length > 0 ? (int) (totalLen * 100 / length) : lastPos;
                // Only a change of whole percent posts an update, so a download of known length
                // posts about 100 updates at most.
                if (lastPos == pos) {
                    continue;
                }

                lastPos = pos;
                Bundle data = new Bundle();
                data.putString("url", url);
                data.putString("size", formatSize);
                data.putInt("pos", pos);
                postToHandler(new ProgressRunnable(this, data));
            }

            // 下载完成（长度未知时读到结尾即完成）
            if (pos == 100 || length <= 0) {
                completed = true;
            }
            postToHandler(new CompletionRunnable(this));
            // 释放资源
            raf.close();
            ins.close();
        } catch (Exception e) {
            // Any failure, including a missing entity or stream, ends in FailureRunnable, which
            // deletes the partial file.
            ProgressNotifier.logError(TAG, "download file failure caused by : " + e);
            postToHandler(new FailureRunnable(this));
        }

    }
}
