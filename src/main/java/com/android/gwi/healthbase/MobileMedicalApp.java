/*
 * Starts Baidu push only in the app's main process. Application.onCreate runs in every process of
 * the app, so the code finds the current process name by pid and compares it with the package
 * name. Only on a match does it enable push debug mode, start push work with the API key and
 * register itself as a GWIPushManager observer, whose notifications it only logs.
 */
package com.android.gwi.healthbase;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.gwi.healthbase.push.GWIPushManager;
import com.android.gwi.healthbase.push.PushObserver;
import com.android.gwi.healthbase.utils.GWILog;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;

import java.util.List;

public class MobileMedicalApp extends Application implements PushObserver {
	private static final String TAG = "MobileMedicalApp";
	
	private static final int MSG_SEND_BROADCAST = 40001;
	
	private static final String PACKAGE_NAME = "com.android.gwi.healthbase";
	// 百度推Api Key
	private static final String sBaiduPush = "YOUR_BAIDU_PUSH_API_KEY";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// If the process name cannot be found, the lookup returns null, the comparison fails and
		// push is not started.
		if (PACKAGE_NAME.equals(getProcessName(this, android.os.Process.myPid()))) {
			GWILog.i(TAG, "mobile medical app start now");
			
			PushSettings.enableDebugMode(this, true);
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, getBaiduKey());
			
			// 注册百度推观察者
			GWIPushManager.getInstance().regiestObserver(this);
		}
		
	}
	
	/**
	 * Returns null when the system gives no process list or no entry has this pid.
	 */
	private static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
	
	public static String getBaiduKey() {
		return sBaiduPush;
	}

	/**
	 * Observer hook called through GWIPushManager; the content is only logged.
	 */
	@Override
	public void notifiy(String content) {
		GWILog.i(TAG, "notifiy content = " + content);
	}
	
	
}
