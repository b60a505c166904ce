/*
 * Runs background work on one lazily created shared thread pool and main-thread work on a static
 * Handler bound to the main Looper. execute hands a task to the pool, post and postDelayed queue
 * one on the main thread, and remove withdraws a task from both places.
 */
package com.peltenix.eframework.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 *     @desp : 线程工具类
 * </pre>
 */
public class ThreadUtils {
    /**
     * Created on first use by getExecutor under the class lock, so every caller shares one pool.
     */
    private static ThreadPoolExecutor executor;

    private static class NamedThreadFactory implements ThreadFactory {
        private final static AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        public NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // POOL_NUMBER is shared by every factory, so the first factory names its first thread
            // WYThreadPool-1-thread-1 and a second factory starts at WYThreadPool-2.
            namePrefix = "WYThreadPool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the thread that creates them, so
            // both are reset here to non-daemon and normal priority.
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    public static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // A SynchronousQueue holds no tasks, so each task goes straight to an idle thread or
            // to a new one, with no upper bound on the thread count.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new NamedThreadFactory());
            int processors = Runtime.getRuntime().availableProcessors();

            // Up to one thread per processor is kept as a core thread; threads beyond that end
            // after 10 idle seconds.
            executor.setCorePoolSize(processors);
            executor.setKeepAliveTime(10, TimeUnit.SECONDS);
        }
        return executor;
    }

    public static void execute(final Runnable command) {
        if (command != null) {
            final ThreadPoolExecutor executor = getExecutor();
            if (executor != null) {
                try {
                    // A task the pool refuses is dropped with no error returned to the caller.
                    executor.execute(command);
                } catch (Exception e) {
                }
            }
        }
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void remove(Runnable command) {
        if (command != null) {
            // Withdraws only runs that have not started yet; a task already running goes on to its
            // end.
            mainHandler.removeCallbacks(command);
            final ThreadPoolExecutor executor = getExecutor();
            if (executor != null) {
                try {
                    executor.remove(command);
                    executor.purge();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
