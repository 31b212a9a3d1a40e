/*
 * Declares the callbacks a listener gets around a GenericTask's run: before it, on progress, on
 * cancellation, and after it with a TaskResult.
 */
package com.android.changshu.client.app.task;

public interface TaskListener {
    public String getName();
    public void onPreExecute(GenericTask task);
    public void onProgressUpdate(GenericTask task, Object param);
    public void onCancelled(GenericTask task);
    public void onPostExecute(GenericTask task, TaskResult result);
}
