/*
 * Plain holder of four public string fields for a person, with no methods.
 */
package com.android.changshu.client.model;

public class Person  {
	public String fuid;
	public String fusername;
	public String birthyear;
	public String avatar;
}
