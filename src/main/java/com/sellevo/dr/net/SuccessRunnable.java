package com.sellevo.dr.net;

/**
 * 成功执行的回调程序包装类
 */
final class SuccessRunnable implements Runnable {

    private FetchThread dispatcher;
    private final ResponseCallback callback;
    private final String url;
    private final Object result;

    SuccessRunnable(FetchThread d, ResponseCallback c, String u, Object r) {
         callback = c;
         url = u;
         result = r;
    }

    @Override
    public final void run() {

            callback.onSuccess(200, url, result);

    }
}
