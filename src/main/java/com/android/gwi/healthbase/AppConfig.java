/*
 * Loads the bundled config.json asset into the shared static JSON_CONFIG, which other code reads
 * for settings such as base_url. readAppConfig must run before those reads. If reading or parsing
 * fails, the error is logged and the previous value, initially an empty object, is kept.
 */
package com.android.gwi.healthbase;

import android.content.Context;

import com.android.gwi.healthbase.utils.GWILog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

	private static final String TAG = "AppConfig";
	private static final String CONFIG_FILE = "config.json";

	// APP配置信息(base_url等)
	public static JSONObject JSON_CONFIG = new JSONObject();

	public static void readAppConfig(Context context) {
		try (InputStream is = context.getAssets().open(CONFIG_FILE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) > 0) {
				out.write(buf, 0, numread);
			}
			// The value is replaced only after the whole stream has been read and parsed, so a
			// read that fails partway never leaves half a config.
			JSON_CONFIG = new JSONObject(out.toString("utf-8"));
		} catch (IOException | JSONException e) {
			GWILog.e(TAG, e.toString());
		}
	}
}
