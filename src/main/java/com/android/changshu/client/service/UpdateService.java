/*
 * Runs an update against the given activity in three steps. hasNewVersion reads the installed
 * versionCode into Global.localVersion and compares it with the server's. Update asks the user,
 * and on confirm downFile fetches the apk to external storage as csb.apk on a new thread and opens
 * it with the package installer. The progress dialog shown before the download is dismissed by
 * that thread whether the download succeeds or fails.
 */
package com.android.changshu.client.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.Version;
import com.android.changshu.client.util.CameraUtils;
import com.android.changshu.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Compares the server's version with the installed one and downloads and installs a newer apk.
 */
public class UpdateService {
	private Activity activity;

	public UpdateService(Activity activity) {
		this.activity = activity;
	}

	public boolean hasNewVersion(Version version) {
		try {
			// If the package info cannot be read, Global.localVersion keeps its earlier value and
			// the comparison uses that.
			Global.localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e("UpdateService", "no package info", e);
		}
		// The comparison is strictly greater: a server code of 5 against an installed 5 means no
		// update.
		return version.getVersionCode() > Global.localVersion;
	}

	public void Update(final Version version) {
		new AlertDialog.Builder(activity).setTitle("系统更新").setMessage("发现新版本，请更新！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.showProgressDialog(activity, "正在下载", "请稍候...");
						downFile(version.getDownloadUrl(), "csb.apk");
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Downloads url into the file name off the UI thread, then hands the apk to the installer.
	 */
	public void downFile(final String url, final String name) {
		new Thread() {
			public void run() {
				try {
					// Written at the root of external storage under the fixed name;
					// FileOutputStream replaces any earlier download of that name.
					File file = new File(Environment.getExternalStorageDirectory(), name);
					FileOutputStream out = new FileOutputStream(file);
					out.write(CameraUtils.readStream(new URL(url).openStream()));
					out.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					Log.e("UpdateService", "download failed", e);
					Utils.showToast(activity, "下载失败");
				}
				// Runs after either the install intent or the failure toast, so the dialog never
				// outlasts the thread.
				Utils.dismissProgressDialog();
			}
		}.start();
	}
}
