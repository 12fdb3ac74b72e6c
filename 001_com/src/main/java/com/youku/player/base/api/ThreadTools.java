/*
 * Runs the library's background work on one shared pool of four threads with an unbounded queue.
 * getInstance creates the single instance lazily. startNormalThread wraps each task so the thread
 * carries the task's name while it runs, and a failure is logged instead of being thrown.
 * removeAllTask only empties the queue: tasks already running go on to the end.
 */
package com.youku.player.base.api;

import com.youku.player.base.logger.LG;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's worker threads: a small pool with a queue. Each task runs under the name it is
 * started with; removeAllTask drops the tasks still waiting in the queue.
 */
public class ThreadTools {
    private static final String TAG = "ThreadTools";
    private static final int POOL_SIZE = 4;

    private static ThreadTools sInstance;

    /**
     * Core and maximum are both 4, and the queue has no bound, so a fifth task waits in the queue
     * instead of starting a new thread.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private ThreadTools() {
        // Idle threads end after 30 seconds, even core ones, so an unused pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so that two first callers can't create two pools.
     */
    public static synchronized ThreadTools getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadTools();
        }
        return sInstance;
    }

    public void startNormalThread(final Runnable task, final String name) {
        if (task == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                // A null name keeps the pool thread's own name.
                current.setName(name == null ? oldName : name);
                try {
                    task.run();
                } catch (Throwable t) {
                    LG.e(TAG, "task " + name + " failed : " + t);
                } finally {
                    // Pool threads are reused, so the old name is put back before the next task
                    // runs.
                    current.setName(oldName);
                }
            }
        });
    }

    public void removeAllTask() {
        mExecutor.getQueue().clear();
    }
}
