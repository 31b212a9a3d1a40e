/*
 * Fetches and parses the version file in one blocking network call, so it has to run off the UI
 * thread. As a side effect it records the server's code in Global.serverVersion. Any network, JSON
 * or number error propagates to the caller.
 */
package com.android.changshu.client.service;

import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.Version;
import com.android.changshu.client.util.CameraUtils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reads the server's version file (Global.versionURL), a JSON object with versionCode,
 * downloadUrl and webserverPath.
 */
public class VersionService {

	public Version get() throws Exception {
		InputStream in = new URL(Global.versionURL).openStream();
		JSONObject jo = new JSONObject(new String(CameraUtils.readStream(in), "UTF-8"));
		Version version = new Version();
		// versionCode is read as a string and then parsed, so both "7" and 7 in the JSON work; a
		// non-numeric value throws NumberFormatException.
		version.setVersionCode(Integer.parseInt(jo.getString("versionCode")));
		version.setDownloadUrl(jo.getString("downloadUrl"));
		version.setWebserverPath(jo.getString("webserverPath"));
		Global.serverVersion = version.getVersionCode();
		return version;
	}
}
