/*
 * Timers are created on first request and kept for the life of the process. Every caller asking
 * for the same tag shares one Timer and its state.
 */
package com.youku.player.base.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stopwatches on the elapsed-time clock, in milliseconds.
 */
public class TimerUtil {
    private static final Map<String, Timer> TIMERS = new HashMap<String, Timer>();

    public static long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

    public static synchronized Timer getTimerByTag(String tag) {
        Timer timer = TIMERS.get(tag);
        if (timer == null) {
            timer = new Timer();
            TIMERS.put(tag, timer);
        }
        return timer;
    }

    public static class Timer {
        private long duration;
        /**
         * -1 marks a timer that is not counting; any value from 0 up is the elapsed-clock time at
         * which the current run began.
         */
        private long startTime = -1;

        /** Starts from zero. */
        public synchronized void start() {
            duration = 0;
            startTime = getCurrentTime();
        }

        /** Stops counting; the time so far is kept. */
        public synchronized void pause() {
            if (startTime >= 0) {
                // E.g. start at 1000 and pause at 1500: duration becomes 500. Restart at 2000 and
                // call getDuration at 2300: the result is 500 + 300 = 800.
                duration += getCurrentTime() - startTime;
                startTime = -1;
            }
        }

        /** Counts on after a pause. */
        public synchronized void restart() {
            if (startTime < 0) {
                startTime = getCurrentTime();
            }
        }

        public synchronized long getDuration() {
            return duration + (startTime >= 0 ? getCurrentTime() - startTime : 0);
        }
    }
}
