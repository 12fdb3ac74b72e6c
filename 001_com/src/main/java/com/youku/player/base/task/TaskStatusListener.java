/*
 * Told how a task ended, by status code.
 */
package com.youku.player.base.task;

/**
 * Told the end of a Task: 0 when it succeeded, another value when it failed.
 */
public interface TaskStatusListener {
	void onTaskStatus(int status);
}
