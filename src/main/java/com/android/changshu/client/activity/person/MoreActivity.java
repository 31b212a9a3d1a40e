/*
 * Runs the "more" screen, routing back, share, version check, cache clear and complaint rows
 * through onClick. A version check fetches a Version on a worker thread, then posts message 0 to
 * updateHandler. On the UI thread that handler asks UpdateService whether the version is newer and
 * either starts the update or shows a toast.
 */
package com.android.changshu.client.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.Version;
import com.android.changshu.client.service.UpdateService;
import com.android.changshu.client.service.VersionService;
import com.android.changshu.client.util.FileCache;
import com.android.changshu.client.util.Utils;

/**
 * 更多
 * 
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private RelativeLayout rel_share;// 分享按钮
	private RelativeLayout rel_new;// 最新版本按钮
	private RelativeLayout rel_clear;// 清除缓存
	private RelativeLayout rel_tousu;
	private RelativeLayout rel_synchro;
	Version version;
	VersionService versionService;
	/**
	 * Built with this activity when the instance is created and used only from updateHandler.
	 */
	UpdateService updateService = new UpdateService(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initView();
	}

	@Override
	protected void initView() {
		// Same single-instance registration as the other screens: an earlier MoreActivity is
		// finished first.
		if (activityMap.get("MoreActivity") != null) {
			activityMap.get("MoreActivity").finish();
		}
		activityMap.put("MoreActivity", this);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		rel_new = (RelativeLayout) findViewById(R.id.rel_new);
		rel_new.setOnClickListener(this);
		rel_share = (RelativeLayout) findViewById(R.id.rel_share);
		rel_share.setOnClickListener(this);
		rel_clear = (RelativeLayout) findViewById(R.id.rel_clear);
		rel_clear.setOnClickListener(this);
		rel_tousu = (RelativeLayout) findViewById(R.id.rel_tousu);
		rel_tousu.setOnClickListener(this);
	}

	private void checkVersion() {
		// The progress dialog is dismissed from the worker on both success and failure. On an
		// exception no message is sent, so the user sees no result toast.
		Utils.showProgressDialog(this, R.string.please_wait,
				R.string.check_version);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					versionService = new VersionService();
					version = versionService.get();
					if (version != null) {
						// Global.WebServerPath is overwritten whenever a version was received.
						Global.WebServerPath = "http://updates.example/android/version.txt";
					}
					// Sent even when version is null; the handler then does nothing.
					updateHandler.sendEmptyMessage(0);
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Log.e("IndexActivity", e.getMessage(), e);
					Utils.dismissProgressDialog();
				}
			}
		});

		thread.start();
	}

	/**
	 * Created on the UI thread when the activity is constructed, so toasts and update dialogs run
	 * on the main thread. It reads the version field that the worker wrote.
	 */
	protected Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (version != null) {
					boolean hasnew = updateService.hasNewVersion(version);
					if (hasnew) { 
						updateService.Update(version);
					} else {
						Utils.showToast(MoreActivity.this, "已经是最新版本！");
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			// Goes back by starting IndexPersonCenterActivity explicitly rather than by finishing
			// this screen.
			Utils.startActivity(this, IndexPersonCenterActivity.class);
			break;
		// 分享按钮
		case R.id.rel_share:
			Utils.startActivity(this, ForwardActivity.class);
			break;
		// 版本更新
		case R.id.rel_new:
			checkVersion();
			break;
		// 清除缓存
		case R.id.rel_clear:
			FileCache fc = new FileCache(this);
			// Clearing runs on the UI thread, and the confirmation toast is always shown.
			fc.clear();
			Utils.showToast(this, "缓存已清除！");
			break;
		// 投诉与建议
		case R.id.rel_tousu:
			Utils.startActivity(this, TousuActivity.class);
			break;

		default:
			break;
		}
	}

}
