/*
 * Process-wide thread pool that runs RequestTask instances for ResourceLoader. The pool is created
 * once, in the private constructor reached through getInstance, and is kept in a static field. The
 * static submit methods use that field directly, so getInstance must have run before any submit,
 * otherwise they throw NullPointerException. submitRequest and submitBitmapRequest return the task
 * so the loader can attach later callbacks to it.
 */
package com.sellevo.dr.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {
    private static final String TAG = "DRHttpReuqester";

    private static volatile RequestExecutor instance = null;

    /**
     * volatile so that a pool published by the thread that ran getInstance is visible to threads
     * calling the static methods.
     */
    private static volatile ThreadPoolExecutor pool = null;
    private RequestExecutor(){
        int coreNum = Runtime.getRuntime().availableProcessors();
        ThreadFactory threadFactory = new NamedThreadFactory(this);
        BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(128);
        // With 4 cores this gives 5 core threads and at most 9 threads, and extra threads exit
        // after 30 s idle. ThreadPoolExecutor only grows past the core size once the 128-slot
        // queue is full, and it throws RejectedExecutionException when both the queue and the
        // maximum thread count are full.
        pool =  new ThreadPoolExecutor(coreNum+1,coreNum*2+1, 30,
                TimeUnit.SECONDS, poolQueue, threadFactory);
    }

    /**
     * Double-checked locking, which relies on instance being volatile. The first call also creates
     * the static pool.
     */
    public static RequestExecutor getInstance(){
        if(instance!=null){
            return instance;
        }else{
            synchronized (RequestExecutor.class){
                if(instance!=null){
                    return instance;
                }
                instance = new RequestExecutor();
            }
            return instance;
        }
    }

    /**
     * purge only removes queued tasks whose futures were cancelled; other queued and running tasks
     * stay.
     */
    public static void purgeQueue(){
        if(pool!=null){
            pool.purge();
        }
    }
    public static RequestTask submitRequest(RequestSpec req, ResourceLoader loader, ResponseCallback callback){
        RequestTask task = new RequestTask(req, loader, callback);
        pool.submit(task);
        return task;
    }

    public static RequestTask submitBitmapRequest(RequestSpec req, ResourceLoader loader, ResponseCallback callback) {
        RequestTask task = new RequestTask(req, RequestTask.MODE_BITMAP, loader, callback);
        pool.submit(task);
        return task;
    }

    private static void submitPostRequest(RequestSpec req, ResourceLoader loader, ResponseCallback callback) {
        pool.submit(new RequestTask(req, RequestTask.MODE_POST, loader, callback));
    }

    /**
     * responseType becomes the task's mode, so it should be one of RequestTask's MODE_ constants.
     * With any other value the task fetches nothing and posts a null result, which deliver reports
     * as failure.
     */
    public static void submitRequestWithMode(RequestSpec req, int responseType, ResourceLoader loader,
        ResponseCallback callback) {
        pool.submit(new RequestTask(req, responseType, loader, callback));
    }
}
