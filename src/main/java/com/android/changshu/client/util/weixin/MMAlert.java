/*
 * Builds and shows the AlertDialog in one call and returns it so the caller can dismiss it later.
 * The cancel button goes through dialog.cancel, so it and the back key reach the same
 * OnCancelListener.
 */
package com.android.changshu.client.util.weixin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The share dialog of the WeChat forward screens: a title, the given view (an editor) and two
 * buttons.
 */
public class MMAlert {

	private MMAlert() {
	}

	/**
	 * Shows the dialog. The ok button calls lOk; the cancel button and the back key cancel the
	 * dialog, which calls lCancel when one is given.
	 */
	public static AlertDialog showAlert(Context context, String title, View view, String ok,
			String cancel, DialogInterface.OnClickListener lOk,
			DialogInterface.OnCancelListener lCancel) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(ok, lOk)
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		// Set on the built dialog; a null lCancel leaves cancelling with no callback.
		dialog.setOnCancelListener(lCancel);
		dialog.show();
		return dialog;
	}
}
