/*
 * Runs through RequestTask's handler after a request finishes without an exception. It logs the
 * URL, at error level when the result is empty and at info level otherwise, then passes the result
 * to ResourceLoader.deliver once for each registered callback.
 */
package com.sellevo.dr.net;

import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.util.DRUtil;

final class SuccessNotifier implements Runnable {
    
    private final Object result;
    private RequestTask task;

    SuccessNotifier(RequestTask task,Object result) {
        this.task = task;
        this.result = result;
    }
    
    @Override
    public final void run() {
        // URLs containing click.do are not logged at all.
        if(!task.request.getUrl().contains("click.do")) {
            if(DRUtil.isEmpty(result)) {
                ProgressNotifier.logError("DRHttpRunnable", "" + task.request.getUrl());
            } else {
                ProgressNotifier.logInfo("DRHttpRunnable", "" + task.request.getUrl());
            }
        }
        
        for (ResponseCallback cb : task.callbacks) {
            task.loader.deliver(cb, task.request.getUrl(), result);
        }
    }
}
