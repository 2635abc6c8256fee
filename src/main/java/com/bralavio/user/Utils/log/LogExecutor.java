/*
 * Runs each log-writing task on a shared background thread pool, so the file write happens off the
 * calling thread.
 */
package com.bralavio.user.Utils.log;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LogExecutor {
    /**
     * Acts as a cached pool: the SynchronousQueue holds nothing, so each task goes to an idle
     * thread or a new one with no thread cap, and threads idle for 60 seconds exit.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(1);
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r,"LogThreadPool #" + counter.getAndIncrement());
                }
            });
    public static void execute(LogFileWriter logger){
        executor.execute(logger);
    }
}
