package com.android.changshu.client.module;

/**
 * Listener for an operation's start, outcome and progress.
 */
public interface Feedback {
	/**
	 * 开始
	 * @param msg
	 */
	public void start(CharSequence msg);
	/**
	 * 成功
	 * @param msg
	 */
	public void success(CharSequence msg);
	/**
	 * 失败
	 * @param reason
	 */
	public void failed(CharSequence reason);
	/**
	 * 取消
	 * @param reason
	 */
	public void cancel(CharSequence reason);
	/**
	 * params is untyped, so caller and implementation must agree on what it carries.
	 */
	public void update(Object params);
	/**
	 * 设置是否为不确定进度状态
	 * @param indeterminate
	 */
	public void setIndeterminate(boolean indeterminate);
	/**
	 * 是否可用
	 */
	public boolean isAvailable();
}
