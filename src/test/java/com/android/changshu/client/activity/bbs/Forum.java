package com.android.changshu.client.activity.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Small steps the forum tests share. */
class Forum {

	/** The forum home, opened from the home screen's button. */
	static IndexBBSActivity home() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.btn_bbs).performClick();
		return TestUtil.open(index, IndexBBSActivity.class);
	}

	/** A new post of test1 in board fid (type typeid), made through the app's service; its subject. */
	static String post(String fid, String typeid) {
		String subject = "t" + System.nanoTime();
		if (!new BBSService().SendPost("1", fid, typeid, subject, "message of " + subject, "0", "1005")) {
			throw new AssertionError("post refused");
		}
		return subject;
	}

	/** Rows of the list, its footer left out. */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows at least n rows. */
	static void waitRows(final ListView lv, final int n) throws Exception {
		TestUtil.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) >= n;
			}
		});
	}

	/** Scrolls to the list's end and lets it come to rest, as a user's swipe does. */
	static void scrollToEnd(ListView lv) {
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		l.onScroll(lv, lv.getCount() - 5, 5, lv.getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
