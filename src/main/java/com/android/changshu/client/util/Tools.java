/*
 * Formats the current moment in the device's default time zone; HH gives a 24-hour clock.
 */
package com.android.changshu.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {

	/** 当前时间, without the weekday: "yyyy-MM-dd HH:mm". */
	public static String getTimeNoWeek() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
