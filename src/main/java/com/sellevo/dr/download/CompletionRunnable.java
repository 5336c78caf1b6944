/*
 * Posted after reading ends; forwards the file and URL to the listener only when the download was
 * marked completed.
 */
package com.sellevo.dr.download;

final class CompletionRunnable implements Runnable {
    private DownloadRunnable downloader;

    CompletionRunnable(DownloadRunnable downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        if (downloader.completed) {
            downloader.listener.onComplete(downloader.targetFile, downloader.url);
        }
    }
}
