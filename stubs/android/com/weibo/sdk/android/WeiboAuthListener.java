/*
 * Stand-in for the Sina Weibo SDK's sign-in callback: the stand-in Weibo.authorize() only ever
 * calls onComplete; the other outcomes are here for the app's listeners.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
