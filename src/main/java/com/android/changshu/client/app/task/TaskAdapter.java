/*
 * Gives every TaskListener callback an empty body, so a listener passed to GenericTask.setListener
 * overrides only the steps it handles.
 */
package com.android.changshu.client.app.task;

/**
 * A TaskListener that ignores every callback; subclasses override the ones they need.
 */
public abstract class TaskAdapter implements TaskListener {
	public void onPreExecute(GenericTask task) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
