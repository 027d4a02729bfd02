/*
 * Downloads one URL into a file as an AsyncTask and reports progress, completion or failure to an
 * ILoaderListener. The constructor names the target file after the URL's last path segment and
 * deletes any existing copy. doInBackground streams the body into that file on a worker thread,
 * publishing percentages as it goes. onPostExecute then turns the returned byte count into a
 * finish or error callback on the main thread, where a result of 0 or less means failure.
 */
package com.android.gwi.healthbase.loader;

import android.os.AsyncTask;
import android.os.Environment;

import com.android.gwi.healthbase.utils.GWILog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/* default */ class DownLoaderTask extends AsyncTask<Void, Integer, Long> {

    private final ILoaderListener mListener;
    private final ILoaderListener.LoaderType mType;
    private URL mUrl;
    private File mFile;
    private final String TAG = "DownLoaderTask";

    /**
     * Example: url ".../pkg/app.apk" with out "/sdcard/res" gives the file "/sdcard/res/app.apk".
     * On a malformed URL, mUrl and mFile stay null and the error is reported from the constructor,
     * before execute is ever called.
     */
    public DownLoaderTask(ILoaderListener.LoaderType type , String url, String out, ILoaderListener listener) {
        mListener = listener;
        mType = type;
        try {
            mUrl = new URL(url);
            String name = new File(mUrl.getFile()).getName();
            mFile = new File(out, name);
            if (mFile.exists()) {
               boolean result =  mFile.delete();
                GWILog.d(TAG, "delete is " + result);
            }

            GWILog.d(TAG, "out=" + out + ", name=" + name  + ",mUrl.getFile()=" + mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            cancel(true);
            mListener.onLoaderError(mType, Constants.MSG_DOWNLOAD_EXCEPTION);
        }

    }

    File getFile() {
        return mFile;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onPostExecute(Long result) {
        GWILog.i(TAG, "mType = + " + mType  +", down load result = " + result);
        if (null != mListener) {
            // Non-positive results cover no URL (0), an I/O error (0), unmounted storage (-1) and
            // a null stream (-1); all map to MSG_DOWNLOAD_EXCEPTION.
            if (0 >= result) {
                mListener.onLoaderError(mType, Constants.MSG_DOWNLOAD_EXCEPTION);
            } else if (isCancelled()) {
                mListener.onLoaderError(mType, Constants.MSG_DOWNLOAD_CANCEL);
            } else {
                mListener.onLoaderFinish(mType);
            }
        }
    }

    private long download() {
        if (null == mUrl) {
            return 0;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        // -1 is kept if external storage is not mounted, so that case is also reported as an
        // error.
        long filesize =  -1 ;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


                conn = (HttpURLConnection) mUrl.openConnection();
                // Asking for identity encoding keeps the body uncompressed, so getContentLength
                // matches the bytes read; it is -1 when the server sends no length.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                filesize = conn.getContentLength();
                GWILog.d(TAG,"file length = " + filesize);

                is = conn.getInputStream();

                if (null != is) {
                    fos = new FileOutputStream(mFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    do{
                        int numread = is.read(buf);
                        if (numread <= 0){
                            break;
                        }
                        count += numread;
                        // Example: 512000 of 1024000 bytes gives 50. With an unknown length of -1
                        // the value is meaningless, hence the guard below.
                        int progress = (int) (((float) count / filesize) * 100);
                        // 更新进度, 服务器未给出文件长度时不更新
                        if (filesize > 0) {
                            publishProgress(progress);
                        }
                        fos.write(buf, 0, numread);
                    } while (!isCancelled());//点击取消时退出循环
                    // With no server length, the byte count becomes the result, so a complete
                    // stream still returns a positive value.
                    if (filesize < 0) {
                        filesize = count;
                    }
                } else {
                    GWILog.e(TAG ,"null == is ");
                    filesize = -1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            filesize = 0;
        } finally {
            // Streams are closed and the connection dropped on every path, including after an
            // IOException.
            close(fos);
            close(is);
            if (null != conn) {
                conn.disconnect();
            }
        }
        return filesize;
    }

    private static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the single percentage passed to publishProgress.
        if (mListener != null) {
            mListener.onLoaderProgressUpdate(values[0]);
        }
    }
}
