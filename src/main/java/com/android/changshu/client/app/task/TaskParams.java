package com.android.changshu.client.app.task;

/**
 * Parameters of a GenericTask; the app's tasks run without any.
 */
public class TaskParams {
}
