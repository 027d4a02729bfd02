/*
 * Base for loaders that download a resource through DownLoaderTask into the directory given by
 * getSaveDir. startUpdateLoader sends onLoaderStart, then creates and executes a new task.
 * Subclasses must set mType first, because that value tags every callback. Each start replaces
 * mLoaderTask, so cancelUpdateLoader reaches only the latest download.
 */
package com.android.gwi.healthbase.loader;

import com.android.gwi.healthbase.Util;
import com.android.gwi.healthbase.utils.GWILog;

public interface ILoader {

    public static abstract class BaseLoader implements ILoader {

        private final ILoaderListener mListener;
        DownLoaderTask mLoaderTask;
        ILoaderListener.LoaderType mType;

        BaseLoader(ILoaderListener listener) {
            this.mListener = listener;
        }

        public void startUpdateLoader(String url) {
            String path = getSaveDir();
            if (mListener != null) {
                mListener.onLoaderStart(mType);
            }
            mLoaderTask = new DownLoaderTask(mType, url,path,mListener);
            mLoaderTask.execute();

        }

        public void cancelUpdateLoader() {
            if (null != mLoaderTask && !mLoaderTask.isCancelled()) {
                mLoaderTask.cancel(true);
                GWILog.i("EMedical", " mLoaderTask canceled !!!");
            }
        }

        public String getSaveDir() {
            return Util.getResourcePath("101");
        }

        public abstract String getDownLoaderUrl();

    }
}
