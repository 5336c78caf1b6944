/*
 * Thread factory for RequestExecutor's pool; it names each new thread with a shared prefix and a
 * counter that starts at 1.
 */
package com.sellevo.dr.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private RequestExecutor executor;
    NamedThreadFactory(RequestExecutor executor){
    }
    @Override
    public final Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so threads created concurrently still get distinct numbers:
        // #1, #2, #3 and so on.
        return new Thread(r, "DRHttpReuqester #" + threadCounter.getAndIncrement());
    }

}
