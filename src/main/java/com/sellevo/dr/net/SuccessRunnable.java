/*
 * Delivers a finished request's URL and result to ResponseCallback.onSuccess, always with status
 * code 200, on whichever thread runs it.
 */
package com.sellevo.dr.net;

/**
 * 成功执行的回调程序包装类
 */
final class SuccessRunnable implements Runnable {

    private FetchThread dispatcher;
    private final ResponseCallback callback;
    private final String url;
    private final Object result;

    SuccessRunnable(FetchThread fetchThread, ResponseCallback callback, String url, Object result) {
         this.callback = callback;
         this.url = url;
         this.result = result;
    }

    @Override
    public final void run() {

            callback.onSuccess(200, url, result);

    }
}
