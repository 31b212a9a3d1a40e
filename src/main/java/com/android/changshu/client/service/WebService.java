/*
 * Makes one blocking HTTP read of a fixed JSON source, takes its weatherinfo object and copies
 * three string fields into a new map. Any failure, from the network to a missing key, is logged
 * and turned into null, so callers must check for null before reading the map.
 */
package com.android.changshu.client.service;

import android.util.Log;

import com.android.changshu.client.util.CameraUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Today's weather for the home screen: weather, temp1 and temp2 from the weather source, or null
 * when it can't be read.
 */
public class WebService {
	public static final String WEATHER_URL = "http://weather.example/data/changshu.json";

	public static HashMap<String, Object> Get() {
		try {
			InputStream in = new URL(WEATHER_URL).openStream();
			JSONObject info = new JSONObject(new String(CameraUtils.readStream(in), "UTF-8")).getJSONObject("weatherinfo");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("weather", info.getString("weather"));
			map.put("temp1", info.getString("temp1"));
			map.put("temp2", info.getString("temp2"));
			return map;
		} catch (Exception e) {
			Log.e("WebService", "weather failed", e);
			return null;
		}
	}
}
