/*
 * Declares callbacks that report an operation's start, its progress updates and its failed,
 * successful or cancelled end, plus an availability check and an indeterminate-mode switch.
 */
package com.android.changshu.client.app.module;

public interface Feedback {
    public boolean isAvailable();
    public void start(CharSequence message);
    public void update(Object parameter);
    public void failed(CharSequence message);
    public void success(CharSequence message);
    public void cancel(CharSequence message);
    public void setIndeterminate(boolean indeterminate);
}
