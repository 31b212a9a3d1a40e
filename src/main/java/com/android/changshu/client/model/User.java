/*
 * Plain holder of one user's fields, mostly public strings that callers read and write directly.
 * Only name and password have accessors, and password can be reached only through them.
 */
package com.android.changshu.client.model;

/**
 * A user as the services and the friends screens see it; gid is the gender code of the nearby list.
 */
public class User {
	public String uid;
	public String name;
	public String icon;
	public String birthyear;
	public String gender;
	public String gid;
	public String sightml;
	public String distance;
	public String loginTime;
	public String fusername;
	public String nickname;
	public String interest;
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
