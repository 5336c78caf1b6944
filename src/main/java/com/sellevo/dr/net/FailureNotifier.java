/*
 * Posted by RequestTask when its request throws. It hands each callback registered on the task to
 * ResourceLoader.deliver with a null response, and deliver turns that into an onFailure call.
 */
package com.sellevo.dr.net;

final class FailureNotifier implements Runnable {
    
    private RequestTask task;

    FailureNotifier(RequestTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        for (ResponseCallback cb : task.callbacks) {
            task.loader.deliver(cb, task.request.getUrl(), null);
        }
    }
}
