/*
 * Works per thread: each thread that should log its crashes must call attach itself. The wrapper
 * keeps the earlier handler, so the crash still reaches it after logging.
 */
package com.youku.player.common;

import com.youku.player.base.logger.LG;

/**
 * Logs an uncaught exception of the current thread, with the player's saved record, before the
 * handler that was there before (or the default one) takes it.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void attachCurrentThreadUncatchExceptionHandler() {
        Thread thread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        // An existing wrapper is left alone, so calling attach twice on one thread does not log
        // each crash twice.
        if (previous instanceof Handler) {
            return;
        }
        thread.setUncaughtExceptionHandler(new Handler(previous));
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Logging failures are swallowed, so the earlier handler below still gets the crash.
            try {
                LG.e(TAG, "uncaught exception in " + t.getName(), e);
                LG.printRecord();
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
