package com.sellevo.dr.net;

final class FailureNotifier implements Runnable {
    
    private RequestTask task;

    FailureNotifier(RequestTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        task.loader.deliver(task.callback, task.request.getUrl(), null);
    }
}
