/*
 * Action that FetchThread posts to the main looper when a GET yields no entity; it reports failure
 * with code -1 and an exception whose message is empty.
 */
package com.sellevo.dr.net;

final class FetchFailureRunnable implements Runnable {
    
    private FetchThread fetchThread;
    private final ResponseCallback callback;

    FetchFailureRunnable(FetchThread fetchThread, ResponseCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        callback.onFailure(-1, new Exception(""));
    }
}
