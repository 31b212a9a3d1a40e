/*
 * Bean holding an integer version code and two strings, a web server path and a download URL. It
 * does no checking, so each value reads back exactly as set, null included.
 */
package com.android.changshu.client.model;

public class Version {

	private int versionCode;
	private String webserverPath;
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getWebserverPath() {
		return webserverPath;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setWebserverPath(String webserverPath) {
		this.webserverPath = webserverPath;
	}
}
