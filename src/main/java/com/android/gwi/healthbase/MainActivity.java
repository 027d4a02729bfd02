/*
 * Hosts the Cordova web app and runs an in-app update flow beside it. At start it loads the launch
 * page, then reads the app config and registers NetReceiver on a worker thread. Each time
 * connectivity reports a connection, UpdateHandler calls onUpdatePrepare, which asks the server
 * for client info. Results from the network and from AppLoader are posted to mVersionHandler
 * instead of touching the UI directly, so dialogs, progress and install run on the main thread
 * where that handler was created. It also relays a payment result from onActivityResult to a
 * stored Cordova CallbackContext.
 */
package com.android.gwi.healthbase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.android.gwi.healthbase.controller.HttpHisRequest;
import com.android.gwi.healthbase.loader.AppLoader;
import com.android.gwi.healthbase.loader.ILoaderListener;
import com.android.gwi.healthbase.utils.GWILog;
import com.android.gwi.healthbase.utils.GWIToast;
import com.android.gwi.healthbase.utils.JsonKeyConstant;
import com.android.gwi.healthbase.utils.JsonParser;
import com.android.gwi.healthbase.widget.CustomProgressDialog;
import com.android.gwi.healthbase.widget.NumberProgressBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements VersionListener
{
	private static final String OS_PLATFORM_ANDROID = "1";

	/**
	 * Bar inside whichever download dialog was built last; it stays null until a download dialog
	 * exists, which onUpdateProgress checks.
	 */
	private NumberProgressBar mDownloadProgress;

	/**
	 * Created in onCreate and cancelled by onUpdateAbort.
	 */
	private CustomProgressDialog mDialog;

	private AlertDialog.Builder mBuilderDialog;
	/**
	 * Replaced, along with mBuilderDialog, each time a download dialog is built.
	 */
	private Dialog mDownloadDialog;
	
	/**
	 * Assigned and registered by ReadConfigTask; it stays null if the activity is destroyed before
	 * that task runs, which onDestroy guards against.
	 */
	private NetReceiver mNetReceiver;
	
	/**
	 * Created on the main thread in onCreate, so every message posted to it, whether from OkHttp,
	 * AppLoader or NetReceiver, is handled on the main thread.
	 */
	private UpdateHandler mVersionHandler;
	
	// 自动检查更新时不弹出提示
    private boolean mIsAutoCheckUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// When the cdvStartInBackground extra is true, the task is sent to the back at once, but
		// the launch URL below is still loaded.
		if (extras != null && extras.getBoolean("cdvStartInBackground", false))
		{
			moveTaskToBack(true);
		}

		// setWebContentsDebuggingEnabled exists only from KitKat on, and remote WebView debugging
		// is switched on only for debuggable builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Set by <content
		// src="index.html" /> in config.xml
		loadUrl(launchUrl);

		mDialog = new CustomProgressDialog(this);

		// Must exist before ReadConfigTask starts, because that task hands it to NetReceiver.
		mVersionHandler = new UpdateHandler(this);
		
		// Update checks begin only after this task has registered the receiver and the receiver
		// sees a connected network.
		new ReadConfigTask().execute();
	}
	
	@Override
	public void onDestroy() {
	    // Unregister only when ReadConfigTask actually registered the receiver.
	    if (mNetReceiver != null) {
            // 注销广播
        	unregisterReceiver(mNetReceiver);
        }
	    
		super.onDestroy();
	}

    /**
     * The message argument is unused; every broadcast that reports a connection starts a fresh
     * request.
     */
    @Override
	public void onUpdatePrepare(String message) {
		// 检查版本更新
    	checkUpdate(this, new Callback() {
			
			// May run off the main thread, so the parsed body goes to mVersionHandler as msg.obj,
			// and onUpdateStart casts it back to JSONObject.
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				GWILog.i(TAG, "check version onResponse");
				JSONObject data = JsonParser.parserJsonBody(response);
				GWILog.i(TAG, "data = " + data);
				if (isUpdateStatus(data)) {
					mVersionHandler.obtainMessage(Constants.MSG_VERSION_UPDATE_NEED, data).sendToTarget();
				}
			}
			
			// Failures are only logged and nothing is posted, so no toast or dialog follows.
			@Override
			public void onFailure(Call call, IOException e) {
				GWILog.i(TAG, "check version onFailure");
			}
			
			// A null body never counts as an update; a missing status key reads as 0 through
			// optInt and is then compared with VALUE_GENERAL_NO_UPDATE.
			private boolean isUpdateStatus(JSONObject data) {
				return data != null && data.optInt(JsonKeyConstant.Update.KEY_UPDATE_STATUS) != JsonKeyConstant.Update.VALUE_GENERAL_NO_UPDATE;
			}
		});
	}
	
	@Override
	public void onUpdateStart(Message msg) {
		GWILog.i(TAG, "onUpdateStart");
		// msg.obj is the JSONObject that the check callback posted with MSG_VERSION_UPDATE_NEED.
		updateApp((JSONObject)msg.obj);
	}
	
	@Override
	public void onUpdateAbort(String message)  {
		// Reached through MSG_VERSION_UPDATE_IGNORE; the progress dialog is cancelled whether or
		// not a toast follows.
		CustomProgressDialog.cancel(mDialog);
		if (!mIsAutoCheckUpdate) {
			GWIToast.showShort(MainActivity.this, "检查版本失败");
		}
	}

	@Override
	public void onUpdateProgress(Message msg) {
		if (mDownloadProgress != null) {
			// msg.obj is the int progress from onLoaderProgressUpdate, boxed to Integer by
			// obtainMessage.
			mDownloadProgress.setProgress((Integer) msg.obj);
		}
	}

	@Override
	public void onUpdateFinish() {
		GWILog.i(TAG, "onUpdateFinish");
		// Runs once MSG_DOWNLOAD_APP_FINISH arrives, after AppLoader reports that an APP load
		// finished.
		AppLoader.installApk(this);
	}


	@Override
	public void onUpdateError(String message) {
		GWIToast.showShort(MainActivity.this, message);
	}

	/**
	 * Passes the installed version name with the fixed "1001" argument; the reply comes back only
	 * through the supplied OkHttp Callback.
	 */
	private void checkUpdate(Context context, Callback callback) {
		HttpHisRequest req = new HttpHisRequest();
		req.getClientInfo("1001", Util.getVersionName(context), callback);
	}

	/**
	 * 检查升级版本
	 */
	private void updateApp(JSONObject json) {
		String downloadUrl = json.optString(JsonKeyConstant.Update.KEY_UPDATE_DOWNLOAD_URL);

		Log.i("test", "downloadUrl = " + downloadUrl);

		// The status picks the path: a general update offers a choice, a force update blocks the
		// app, and any other value, including the no-update one, ends with at most a toast for a
		// manual check.
		int status = json.optInt(JsonKeyConstant.Update.KEY_UPDATE_STATUS);
		if (status == JsonKeyConstant.Update.VALUE_GENERAL_UPDATE) {// 选择版本
			showGeneralUpdateDialog(downloadUrl);
		} else if (status == JsonKeyConstant.Update.VALUE_FORCE_UPDATE) {// 强制升级
			showForceUpdateDialog(downloadUrl);
		} else {
			if (!mIsAutoCheckUpdate) {
				GWIToast.showShort(MainActivity.this, "已经是最新版本");
			}
		}
	}

	// 普通升级提示
	private void showGeneralUpdateDialog(final String downloadUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("在线升级");
		builder.setMessage("检查到新版本,是否需要更新?");
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download starts before its progress dialog is built; progress messages go
				// through mVersionHandler and are handled after this click handler returns, by
				// which time mDownloadProgress points at the new bar.
				AppLoader appLoader = downloadApk(downloadUrl);
				showGeneralDownloadDialog(appLoader);
			}
		});
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showForceUpdateDialog(final String downloadUrl) {
		// Not cancelable, so back or an outside tap cannot skip it: the user either downloads or
		// quits the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("在线升级").setMessage("检查到新版本,需要更新才能正常使用软件")
				.setCancelable(false).setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppLoader appLoader = downloadApk(downloadUrl);
						showForceDownloadDialog(appLoader);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining a forced update ends the whole process, not just the activity.
						System.exit(0);
					}
				});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showForceDownloadDialog(final AppLoader appLoader) {
		mBuilderDialog = new AlertDialog.Builder(MainActivity.this);
		mBuilderDialog.setTitle("更新");
		// Also not cancelable; the only way out is the cancel button, which stops the download and
		// quits.
		mBuilderDialog.setCancelable(false);
		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.softupdate_progress, null);
		mDownloadProgress = view.findViewById(R.id.update_progress);
		mBuilderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appLoader.cancelUpdateLoader();// 停止下载
				System.exit(0);
			}
		});
		mBuilderDialog.setView(view);
		mDownloadDialog = mBuilderDialog.create();
		mDownloadDialog.show();
	}

	private AppLoader downloadApk(final String downloadUrl) {
		// The listener methods only log or post to mVersionHandler, so it does not matter which
		// thread AppLoader calls them on; only APP finish and error are acted on.
		AppLoader appLoader = new AppLoader(new ILoaderListener() {
			@Override
			public void onLoaderStart(LoaderType type) {
				GWILog.i(TAG, "load start, type = " + type);
			}

			@Override
			public void onLoaderFinish(LoaderType type) {
				GWILog.i(TAG, "load finish, type = " + type);
				switch (type) {
					case APP:
						GWILog.i(TAG, "3 onLoaderFinish");
						mVersionHandler.obtainMessage(Constants.MSG_DOWNLOAD_APP_FINISH).sendToTarget();
						break;
					default:
						break;
				}
			}

			@Override
			public void onLoaderProgressUpdate(int progress) {
				mVersionHandler.obtainMessage(Constants.MSG_PROGRESS_UPDATE, progress).sendToTarget();
			}

			@Override
			public void onLoaderError(LoaderType type, int errorCode) {
				GWILog.i(TAG, "load error, type = " + type);
				switch (type) {
					case APP:
						// The error text reaches onUpdateError through UpdateHandler and is shown
						// as a toast.
						mVersionHandler.obtainMessage(Constants.MSG_UPDATE_APP_ERROR, "下载失败").sendToTarget();
						break;
					default:
						break;
				}
			}
		});
		// Loading starts here, before any dialog exists; the loader is returned so the dialog's
		// cancel button can stop it.
		appLoader.startUpdateLoader(downloadUrl);
		return appLoader;
	}

	private void showGeneralDownloadDialog(final AppLoader appLoader) {
		mBuilderDialog = new AlertDialog.Builder(MainActivity.this);
		// Unlike the forced flow, cancel here only stops the download and keeps the app running.
		mBuilderDialog.setCancelable(false);
		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.softupdate_progress, null);
		mDownloadProgress = view.findViewById(R.id.update_progress);
		mBuilderDialog.setView(view);
		mBuilderDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appLoader.cancelUpdateLoader();// 停止下载
			}
		});
		mDownloadDialog = mBuilderDialog.create();
		mDownloadDialog.show();
	}

	/**
	 * Held between setPayResultCallBack and cleanPayResultCallBack; onActivityResult reports to it
	 * while it is set.
	 */
	private CallbackContext mCallbackContext;

	/**
	 * 支付结果的回调
	 * 
	 * @param callbackContext
	 */
	public void setPayResultCallBack(CallbackContext callbackContext)
	{
		mCallbackContext = callbackContext;
	}

	public void cleanPayResultCallBack()
	{
		mCallbackContext = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any returning activity whose intent
		// carries a pay_result extra is reported.
		if (mCallbackContext != null && data != null)
		{
			String payResult = data.getStringExtra("pay_result");
			// Comparing from the literal side keeps a missing extra, read as null, from throwing;
			// any unmatched value reports nothing.
			if ("success".equalsIgnoreCase(payResult))
			{
				mCallbackContext.success();
			}
			else if ("fail".equalsIgnoreCase(payResult))
			{
				mCallbackContext.error("");
			}
			else if ("cancel".equalsIgnoreCase(payResult))
			{
			}

		}

	}
	
	/**
	 * doInBackground runs on a worker thread and registers the receiver only after readAppConfig
	 * returns; onReceive still runs on the main thread.
	 */
	private class ReadConfigTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			AppConfig.readAppConfig(MainActivity.this);
			
			mNetReceiver = new NetReceiver(mVersionHandler);
			// 接收广播的intent
			IntentFilter netFilter = new IntentFilter();
			netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// 注册广播
			registerReceiver(mNetReceiver, netFilter);
			
			return null;
		}

	}
}
