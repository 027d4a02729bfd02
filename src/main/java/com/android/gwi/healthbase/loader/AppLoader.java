/*
 * Loader for the app's own APK. It remembers the requested URL and keeps the file its download
 * task saves to in a static field that all instances share. installApk later hands that file to
 * the system installer through a VIEW intent with the APK MIME type.
 */
package com.android.gwi.healthbase.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppLoader extends ILoader.BaseLoader {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    // 最近一次下载保存的APK
    private static File sApkFile;

    private String mDownLoaderUrl;

    public AppLoader(ILoaderListener listener) {
        super(listener);
        mType = ILoaderListener.LoaderType.APP;
    }

    @Override
    public void startUpdateLoader(String url) {
        mDownLoaderUrl = url;
        super.startUpdateLoader(url);
        // This is read after the base call, so the file comes from the task that call used. Each
        // new download replaces the file that installApk will open.
        sApkFile = mLoaderTask.getFile();
    }

    @Override
    public String getDownLoaderUrl() {
        return mDownLoaderUrl;
    }

    /**
     * 打开系统安装界面安装下载好的APK
     */
    public static void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(sApkFile), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
