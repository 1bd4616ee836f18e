/*
 * Runs background jobs on three static executors picked by JobType and hands work to the main
 * thread through one shared Handler. NORMAL and NET jobs queue behind 3 and 5 threads. IMMEDIATELY
 * jobs go to a cached pool that starts a new thread when none is idle. Every thread is a daemon
 * thread named after its pool plus a counter.
 */
package com.melnodex.core.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池：普通任务、网络任务各用一个固定大小的池，IMMEDIATELY 任务不排队
 */
public class DuoThreadPool {

    public enum JobType {
        NORMAL, NET, IMMEDIATELY
    }

    private static final ExecutorService sNormal = Executors.newFixedThreadPool(3, factory("duo-normal"));
    private static final ExecutorService sNet = Executors.newFixedThreadPool(5, factory("duo-net"));
    private static final ExecutorService sImmediately = Executors.newCachedThreadPool(factory("duo-now"));
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Any type other than NET or IMMEDIATELY, NORMAL included, goes to the normal pool.
     */
    public static void runThread(JobType type, Runnable job) {
        switch (type) {
            case NET:
                sNet.execute(job);
                break;
            case IMMEDIATELY:
                sImmediately.execute(job);
                break;
            default:
                sNormal.execute(job);
                break;
        }
    }

    /**
     * Runs the job at once when already on the main thread, otherwise posts it there.
     */
    public static void runInMainThread(Runnable job) {
        // On the main thread the job runs inline, before this call returns; from any other thread
        // it runs later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run();
        } else {
            sMainHandler.post(job);
        }
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            // Each factory has its own counter, so names run duo-net-1, duo-net-2 and so on within
            // each pool.
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + mCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
