/*
 * Stand-in for the Sina Weibo SDK's request callback: onComplete gets the answer's body, onError
 * the reason a request failed.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onError(WeiboException e);
}
