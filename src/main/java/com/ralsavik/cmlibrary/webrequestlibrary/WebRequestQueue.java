package com.ralsavik.cmlibrary.webrequestlibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ContentManager's requests on background threads and counts those queued or in flight; a
 * request counts until its work ends and its last callback, success or error, is posted.
 */
public class WebRequestQueue {

    private static final WebRequestQueue sharedInstance = new WebRequestQueue();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicInteger queueSize = new AtomicInteger();

    public static WebRequestQueue getSharedInstance() {
        return sharedInstance;
    }

    public int getQueueSize() {
        return queueSize.get();
    }

    public void addRequest(Runnable request) {
        queueSize.incrementAndGet();
        executor.execute(request);
    }

    public void requestFinished() {
        queueSize.decrementAndGet();
    }
}
