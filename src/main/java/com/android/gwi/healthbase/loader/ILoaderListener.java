/*
 * Callbacks for a download's life cycle. Start, finish and error carry the LoaderType, while
 * progress gives only a 0 to 100 percentage.
 */
package com.android.gwi.healthbase.loader;

public interface ILoaderListener {

    void onLoaderStart(LoaderType type);

    void onLoaderFinish(LoaderType type);

    void onLoaderError(LoaderType type ,int errorCode);

    void onLoaderProgressUpdate(int percent);

    enum  LoaderType {
        CONFIGURATION,
        RESOURCE,
        MAP,
        APP
    }
}
