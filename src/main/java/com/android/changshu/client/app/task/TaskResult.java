/*
 * Lists the outcomes a task can report: OK, cancelled, or one of several failure kinds.
 */
package com.android.changshu.client.app.task;

public enum TaskResult {
    OK, FAILED, CANCELLED, NOT_FOLLOWED_ERROR, IO_ERROR, AUTH_ERROR
}
