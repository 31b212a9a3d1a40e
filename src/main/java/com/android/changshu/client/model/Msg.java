package com.android.changshu.client.model;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one chat message; all fields are public and set directly, with no checks.
 */
public class Msg {
	public boolean isFrom;
	public String date;
	public String text;
	public String user;
	public String	fromUser;
	public Drawable user_icon;
}
