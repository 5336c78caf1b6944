/*
 * Callbacks that report a download's progress, its finished file, or its failure.
 */
package com.sellevo.dr.download;

import android.os.Bundle;

import java.io.File;

/**
 * 下载监听
 */
public interface DownloadListener {
    void onProgress(Bundle data);

    void onComplete(File file, String url);

    void onFailure(String url);
}
