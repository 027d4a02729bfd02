/*
 * Error codes that DownLoaderTask passes to onLoaderError for a cancelled or failed download.
 */
package com.android.gwi.healthbase.loader;

/* default */ class Constants {

    public static final int MSG_DOWNLOAD_CANCEL = 2007;
    public static final int MSG_DOWNLOAD_EXCEPTION = 2008;

}
