/*
 * Posts through the app's service and fakes scrolling, so that forum tests can seed boards and
 * page through lists.
 */
package com.android.changshu.client.activity.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.android.changshu.client.service.BBSService;

/** Small steps the forum tests share. */
class Forum {

	/** A new post of test1 in board fid (type typeid), made through the app's service; its subject. */
	static String post(String fid, String typeid) {
		// nanoTime makes each subject distinct, so a test can pick out its own post.
		String subject = "t" + System.nanoTime();
		if (!new BBSService().SendPost("1", fid, typeid, subject, "message of " + subject, "0", "1005")) {
			throw new AssertionError("post refused");
		}
		return subject;
	}

	/** Scrolls to the list's end and lets it come to rest, as a user's swipe does. */
	static void scrollToEnd(ListView lv) {
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// Reports the last five items as visible; a list of 20 items, for example, gives a first
		// visible item of 15. The idle state change then lets the list act on reaching the end.
		l.onScroll(lv, lv.getCount() - 5, 5, lv.getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
