/*
 * Splits an AsyncTask into two parts: the subclass's work in _doInBackground on the worker thread,
 * and the listener's callbacks, which AsyncTask runs on the UI thread. onPreExecute comes before
 * the work, onProgressUpdate once per publishProgress, then onPostExecute with the result, or
 * onCancelled. setListener must be called before execute for onPreExecute to reach the listener.
 * With no listener every callback is skipped.
 */
package com.android.changshu.client.app.task;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work is _doInBackground and whose lifecycle goes to its TaskListener.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null) {
			// Only the first published value reaches the listener; a call with no values passes
			// null.
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}
}
