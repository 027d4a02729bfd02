/*
 * Keys for reading the title, description, custom content and message ID fields of a push message.
 */
package com.android.gwi.healthbase.push.BaiduPush;

/* default */ class BaiduConstant {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CUSTOM_CONTENT = "custom_content";
    public static final String KEY_MESSAGE_ID = "messageId";

}
