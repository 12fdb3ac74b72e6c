package com.youku.player.base.task;

/**
 * The library's tasks run on Android's AsyncTask: results and progress reach the main thread,
 * getStatus, cancel, isCancelled and execute are Android's.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
