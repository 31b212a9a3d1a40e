/*
 * Splash screen that checks for a new version on a background thread, then decides on the UI
 * thread whether to offer an update or open IndexActivity. checkVersion shows a progress dialog,
 * fetches the Version and posts message 0 to updateHandler, on success and on failure alike.
 * updateHandler offers the update dialog only when there is a network and
 * updateService.hasNewVersion accepts the fetched version.
 */
package com.android.changshu.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.Version;
import com.android.changshu.client.service.UpdateService;
import com.android.changshu.client.service.VersionService;
import com.android.changshu.client.util.Utils;

public class LoadActivity extends BaseActivity {
	UpdateService updateService = new UpdateService(this);

	VersionService versionService;

	Version version;

	/**
	 * Opens IndexActivity and finishes the splash; it is posted 2000 ms after the user cancels the
	 * update.
	 */
	Runnable r = new Runnable() {

		public void run() {
			Intent intent = new Intent();

			intent.setClass(LoadActivity.this, IndexActivity.class);
			startActivity(intent);
			LoadActivity.this.finish();

		}
	};

	protected Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only what == 0 is handled, which is the only value checkVersion sends.
			if (msg.what == 0) {
				if (Utils.checkNetWork(LoadActivity.this)) {
					// version is null when the fetch returned nothing or threw, and that case goes
					// straight to the index.
					if (version != null && updateService.hasNewVersion(version)) {
						Update(version);
					} else {
						Utils.startActivity(LoadActivity.this, IndexActivity.class);
					}
				} else {
					Utils.showToast(LoadActivity.this, "网络未连接!");
					Utils.startActivity(LoadActivity.this, IndexActivity.class);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		activityMap.put("LoadActivity",LoadActivity.this);
		checkVersion();
	}

	@Override
	protected void initView() {
	}

	private void checkVersion() {
		Utils.showProgressDialog(this, R.string.please_wait, R.string.check_version);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					versionService = new VersionService();
					version = versionService.get();

					if (null != version) {

						// A non-null version also overwrites the shared Global.WebServerPath.
						Global.WebServerPath = "http://shangjia.app.example/android/version.txt";
					}

					updateHandler.sendEmptyMessage(0);
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Log.e("IndexActivity", e.getMessage(), e);
					updateHandler.sendEmptyMessage(0);
					Utils.dismissProgressDialog();
				}
			}
		});
		thread.start();
	}

	public void Update(final Version version) {

		Dialog dialog = new AlertDialog.Builder(this).setTitle("系统更新").setMessage("发现新版本，请更新！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting starts the download of the package, saved as csb.apk, under a
						// progress dialog, and the splash stays open.
						Utils.showProgressDialog(LoadActivity.this, "正在下载", "请稍候...");
						String url = "http://app.example/csb.apk";
						updateService.downFile(url, "csb.apk");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				new Handler().postDelayed(r, 2000);
			}
		}).create();
		dialog.show();
	}
}
