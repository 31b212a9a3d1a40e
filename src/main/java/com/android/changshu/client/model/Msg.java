/*
 * Holds one chat message: sender name, text, time string and icon. isFrom is the inverse of the
 * flag passed to setIn; user and user_icon have no setters and are assigned directly.
 */
package com.android.changshu.client.model;

import android.graphics.drawable.Drawable;

public class Msg {
	public boolean isFrom;
	public String date;
	public String text;
	public String user;
	public String	fromUser;
	public Drawable user_icon;

	public void setFromName(String fromUser) {
		this.fromUser = fromUser;
	}

	public void setContent(String text) {
		this.text = text;
	}

	public void setFromTime(String date) {
		this.date = date;
	}

	/** An incoming message is not from this user. */
	public void setIn(boolean in) {
		this.isFrom = !in;
	}
}
