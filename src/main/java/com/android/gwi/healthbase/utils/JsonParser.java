/*
 * Parses server responses in a fixed envelope and walks nested JSON by key paths. The parserObjTo*
 * methods and the two-argument isParserSucc first check that resultCode is "1" and then take the
 * "obj" payload. Failures go to a ParserResultListener: INVALID_INTERGER for empty or malformed
 * text, or the server's own resultCode otherwise. The path helpers return null or INVALID_INTERGER
 * instead of throwing, so a missing key, a wrong type and bad JSON look the same to callers. No
 * method here calls onParserSuccess.
 */
package com.android.gwi.healthbase.utils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * -1 also means "missing" in parserInterger, so a stored value of -1 cannot be told apart from
     * absence.
     */
    public static final int INVALID_INTERGER = -1;

    public static JSONArray parserObjToJsonArray(String content, ParserResultListener listener) {
        JSONArray array = null;
        if (TextUtils.isEmpty(content)) {
            parserFailedCode(listener);
        } else {
            try {
                // Malformed text throws here and gets one failure callback; isParserSucc then
                // reports only a non-"1" resultCode.
                JSONObject jsonOrign = new JSONObject(content);
                if (isParserSucc(content, listener)) {
                    // A null return with no failure callback means the envelope succeeded but
                    // "obj" is missing or not an array.
                    array = jsonOrign.optJSONArray(JsonKeyConstant.KEY_JSON_OBJECT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parserFailedCode(listener);
            }
        }
        return array;
    }

    public static JSONObject parserObjToJsonObject(String content, ParserResultListener listener) {
        JSONObject jsonMsg = null;
        if (TextUtils.isEmpty(content)) {
            parserFailedCode(listener);
        } else {
            try {
                JSONObject jsonOrign = new JSONObject(content);
                if (isParserSucc(content, listener)) {
                    // As above: null without a callback means "obj" is absent or not an object.
                    jsonMsg = jsonOrign.optJSONObject(JsonKeyConstant.KEY_JSON_OBJECT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parserFailedCode(listener);
            }
        }
        return jsonMsg;
    }

    /**
     * optString converts a numeric 1 to "1", so it matches too; a missing key gives "" and fails.
     */
    public static boolean isParserSucc(JSONObject jsonOrign) {
        return jsonOrign.optString(JsonKeyConstant.KEY_JSON_RESULT_CODE).equals
                (JsonKeyConstant.VALUE_JSON_RESULT_SUCCESS);
    }

    public static boolean isParserSucc(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonOrign = new JSONObject(content);
                return isParserSucc(jsonOrign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The listener gets -1 for empty or unparsable text, or the server's resultCode for a readable
     * failure; a null listener is only logged.
     */
    public static boolean isParserSucc(String content, ParserResultListener listener) {
        if (TextUtils.isEmpty(content)) {
            parserFailedCode(listener);
        } else {
            try {
                JSONObject jsonOrign = new JSONObject(content);
                boolean isSucc = isParserSucc(jsonOrign);
                if (!isSucc) {
                    parserFailedCode(jsonOrign, listener);
                }
                return isSucc;
            } catch (JSONException e) {
                e.printStackTrace();
                parserFailedCode(listener);
            }
        }
        return false;
    }

    private static void parserFailedCode(JSONObject jsonOrign, ParserResultListener listener) {
        if (listener == null) {
            GWILog.e("JsonParser", "ParserResultListener is null");
            return;
        }
        // optInt gives 0 when resultCode is missing or not numeric, so the listener can receive 0.
        listener.onParserFailed(jsonOrign.optInt(JsonKeyConstant.KEY_JSON_RESULT_CODE));
    }

    private static void parserFailedCode(ParserResultListener listener) {
        if (listener == null) {
            GWILog.e("JsonParser", "ParserResultListener is null");
            return;
        }
        listener.onParserFailed(INVALID_INTERGER);
    }

    /**
     * Follows nested objects along the keys and returns the last key's value as a string:
     * {"a":{"b":5}} with ("a","b") gives "5". The result is null when a key on the way is missing
     * or not an object.
     */
    public static String parserString(JSONObject sourceJson, String... paramStrings){
        if (sourceJson == null || paramStrings == null || paramStrings.length <= 0){
            return null;
        }
        String result = null;
        JSONObject drivedObject = sourceJson;
        for (int i=0;i<paramStrings.length;i++){
            if (drivedObject == null){
                return result;
            }
            // Only the last key returns a value; earlier keys must hold objects, or optJSONObject
            // yields null and the next pass returns null.
            if (drivedObject.has(paramStrings[i]) && paramStrings.length <= i + 1){
                return drivedObject.optString(paramStrings[i]);
            }
            drivedObject = drivedObject.optJSONObject(paramStrings[i]);
        }
        return result;
    }

    /**
     * @param paramStrings 第一个开始是指json示例的类名
     */
    public static JSONArray  parserJsonArray(String content, String... paramStrings){
        JSONArray jsonArray = null;
        if (TextUtils.isEmpty(content) || paramStrings == null || paramStrings.length <=0){
            return jsonArray;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonArray;
        }
        if(!isSuccessJson(jsonObject)){
            return jsonArray;
        }
        JSONObject temJson = jsonObject;
        for (String param : paramStrings){
            if (temJson == null){
                return jsonArray;
            }
            JSONObject optJson = temJson.optJSONObject(param);
            // The walk stops at the first present non-object key, even if more keys follow.
            if (optJson == null && temJson.has(param)){
                jsonArray = temJson.optJSONArray(param);
                return jsonArray;
            }
            temJson = optJson;
        }
        return jsonArray;

    }
    /**
     * @param keyStrings 只包含关键字，属性为{"akey":"avalue", "bkey":"bvalue"}
     */
    private static JSONObject parserJsonObject(JSONObject jsonObject, String... keyStrings) {
        // Once a key is missing or not an object, the remaining keys are skipped and null results;
        // with no keys, the input itself is returned.
        JSONObject resultJsonObj = jsonObject;
        for (String key : keyStrings) {
            if (resultJsonObj != null) {
                resultJsonObj = resultJsonObj.optJSONObject(key);
            }
        }
        return resultJsonObj;
    }

    /**
     * @param keyStrings 只包含关键字，属性为{"akey":"avalue", "bkey":"bvalue"}
     */
    public static JSONObject parserJsonObject(String content, String... keyStrings) {
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(content) || keyStrings == null || keyStrings.length <=0){
            return jsonObject;
        }
        JSONObject jsonObjectSource = null;
        try {
            jsonObjectSource = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject;
        }
        jsonObject = parserJsonObject(jsonObjectSource, keyStrings);
        return jsonObject;
    }

    private static boolean isSuccessJson(JSONObject jsonObject){
        if (JsonKeyConstant.KEY_JSON_RESULT_SUCCESS.equals(jsonObject.optString
                (JsonKeyConstant.KEY_JSON_MESSAGE))
                && jsonObject.optString(JsonKeyConstant.KEY_JSON_RESULT_CODE).equals
                (JsonKeyConstant.VALUE_JSON_RESULT_SUCCESS)){
            return true;
        }
        return false;
    }

    /**
     * Same walk as parserString, but optInt coerces the last value, so "12" gives 12 and a
     * non-numeric value gives -1.
     */
    public static int parserInterger(JSONObject sourceJson, String... paramStrings){
        if (sourceJson == null || paramStrings == null || paramStrings.length <= 0){
            return INVALID_INTERGER;
        }
        int result = INVALID_INTERGER;
        JSONObject drivedObject = sourceJson;
        for (int i=0;i<paramStrings.length;i++){
            if (drivedObject == null){
                return result;
            }
            if (drivedObject.has(paramStrings[i]) && paramStrings.length <= i + 1){
                return drivedObject.optInt(paramStrings[i], INVALID_INTERGER);
            }
            drivedObject = drivedObject.optJSONObject(paramStrings[i]);
        }
        return result;
    }

    /**
     * Only 2xx responses are read, and the top-level "data" object is returned without an envelope
     * check. string() consumes the body, so the caller cannot read it again.
     */
    public static JSONObject parserJsonBody(Response response) {
        JSONObject jsonObject = null;
        if (response.isSuccessful()) {
            try {
                String bodyStr = response.body().string();
                jsonObject = JsonParser.parserJsonObject(bodyStr,"data");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
