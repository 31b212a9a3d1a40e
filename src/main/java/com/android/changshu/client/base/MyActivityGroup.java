/*
 * Base ActivityGroup that gives subclasses a fixed setup order. onCreate calls initActivity, which
 * sets context to this activity and then calls the setupData hook. A subclass then calls init with
 * a layout id, which sets the content view and calls the setupView hook. Back and Home key presses
 * open a confirm-exit dialog instead of their default handling.
 */
package com.android.changshu.client.base;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MyActivityGroup extends ActivityGroup {
	public Dialog commonDialog;
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity();
	}

	protected void initActivity() {
		// Assigned before setupData runs, so an override of setupData can already use context.
		this.context = this;
		this.setupData();
	}

	protected void setupData() {
	}

	protected void init(int layoutResID) {
		// The content view is set before setupView, so views looked up in setupView already exist.
		this.setContentView(layoutResID);
		this.setupView();
	}

	protected void setupView() {
	}

	protected void setIndexBackground(int index) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {// 按键处理代码
			showExitDlg();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出消息对话框
	 */
	public void showExitDlg() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("您确定要退出吗？");
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityManager activityMgr = (ActivityManager) MyActivityGroup.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				activityMgr.restartPackage(getPackageName());

				// After the package restart call, the home screen is launched, and then
				// System.exit ends the process.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);

			}
		});
		commonDialog = b.create();
		commonDialog.show();
	}
}
