/*
 * Delivers a failed request's exception to a ResponseCallback, always with status code -1. It only
 * forwards, and runs on whichever thread it is posted to.
 */
package com.sellevo.dr.net;

/**
 * 失败执行的回调程序包装类
 */
final class FailureRunnable implements Runnable {

    private FetchThread dispatcher;
    private final ResponseCallback callback;
    private final Exception error;

    FailureRunnable(FetchThread fetchThread, ResponseCallback callback, Exception error) {
         this.callback = callback;
         this.error = error;
    }

    @Override
    public final void run() {
            callback.onFailure(-1, error);
    }
}
