/*
 * Small static helpers: the app's version name from its package info, and a per-id directory under
 * external storage that is created on demand.
 */
package com.android.gwi.healthbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.gwi.healthbase.utils.GWILog;

import java.io.File;

public class Util {

	private static final String TAG = "Util";
	private static final String RESOURCE_DIR = "healthbase";

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GWILog.e(TAG, e.toString());
			// Gives an empty string, not null, when the package is not found.
			return "";
		}
	}

	/**
	 * 资源(如下载的APK)在外部存储上的目录, 不存在时创建
	 */
	public static String getResourcePath(String id) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), RESOURCE_DIR), id);
		// A failed mkdirs is only logged and the path is still returned, so callers must cope with
		// a directory that does not exist.
		if (!dir.exists() && !dir.mkdirs()) {
			GWILog.e(TAG, "mkdirs failed: " + dir);
		}
		return dir.getAbsolutePath();
	}
}
