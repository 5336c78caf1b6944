/*
 * Posted when a download fails; it deletes the partially written file, then reports that URL's
 * failure to the listener.
 */
package com.sellevo.dr.download;

final class FailureRunnable implements Runnable {
    private DownloadRunnable downloader;

    FailureRunnable(DownloadRunnable downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        downloader.targetFile.delete();
        downloader.listener.onFailure(downloader.url);
    }
}
