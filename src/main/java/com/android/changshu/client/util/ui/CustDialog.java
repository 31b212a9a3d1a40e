/*
 * Sets the layout first, then converts width and height from dp to pixels by the screen density
 * and applies them, centred, to the window.
 */
package com.android.changshu.client.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 自定义对话框: a Dialog of the given style showing a layout at a width and height in dp.
 */
public class CustDialog extends Dialog {

	public CustDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// With density 1.5, a width of 300 gives 450 px; the cast drops any fraction.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
	}
}
