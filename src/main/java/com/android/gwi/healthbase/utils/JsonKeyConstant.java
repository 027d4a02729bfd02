/*
 * Key names and values of the server's JSON envelope: success message, resultCode and the "obj"
 * payload, plus shared IDs and the version-check fields.
 */
package com.android.gwi.healthbase.utils;

public final class JsonKeyConstant {


    // 消息状态
    public static final String KEY_JSON_RESULT_SUCCESS = "success";
    // 返回码
    public static final String KEY_JSON_RESULT_CODE = "resultCode";
    public static final String KEY_JSON_MESSAGE = "msg";
    public static final String KEY_JSON_OBJECT = "obj";

    /**
     * JsonParser compares resultCode as a string against this value to decide success.
     */
    public static final String VALUE_JSON_RESULT_SUCCESS = "1";

    public static final String KEY_HOSPITAL_ID = "hospitalId";
    public static final String KEY_FUNCTION_ID = "functionId";
    public static final String KEY_MESSAGE_ID = "messageId";

    /**
     * Fields of the version-check response; the int constants below are the possible status
     * values.
     */
    public static class Update {
        public static final String KEY_UPDATE_OS_PLATFORM = "osPlatform";
        public static final String KEY_UPDATE_APP_VERSION = "version";
        //1 不更新提示 2 普通更新提示 3 强制更新提示
        public static final String KEY_UPDATE_STATUS = "status";
        public static final String KEY_UPDATE_DOWNLOAD_URL = "url";

        public static final int VALUE_FORCE_UPDATE = 3;
        public static final int VALUE_GENERAL_UPDATE = 2;
        public static final int VALUE_GENERAL_NO_UPDATE = 1;

    }

}
