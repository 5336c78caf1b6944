/*
 * Carries one progress Bundle (url, size, pos) from the download thread to the listener's
 * onProgress on the handler thread.
 */
package com.sellevo.dr.download;

import android.os.Bundle;

final class ProgressRunnable implements Runnable {
    private final Bundle progress;
    private DownloadRunnable downloader;

    ProgressRunnable(DownloadRunnable downloader, Bundle bundle) {
        this.downloader = downloader;
        this.progress = bundle;
    }

    @Override
    public final void run() {
        downloader.listener.onProgress(progress);
    }
}
