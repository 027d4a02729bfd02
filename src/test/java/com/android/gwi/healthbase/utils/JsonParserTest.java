/*
 * Unit tests of JsonParser. They cover the response envelope check on resultCode and msg, failure
 * codes handed to ParserResultListener, reading obj as an object or an array, lookups along a key
 * path, and taking data from an okhttp Response. Failure codes land in mFailCodes in the order
 * they are reported.
 */
package com.android.gwi.healthbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private final List<Integer> mFailCodes = new ArrayList<>();

    /**
     * Only failures are recorded; the success and network callbacks do nothing.
     */
    private final ParserResultListener mListener = new ParserResultListener() {
        @Override
        public void onParserSuccess() {
        }

        @Override
        public void onParserFailed(int failCode) {
            mFailCodes.add(failCode);
        }

        @Override
        public void onNetCrash() {
        }
    };

    @Test
    public void envelopeNeedsResultCodeOneAndSuccessMessageWhereAsked() {
        assertTrue(JsonParser.isParserSucc("{\"resultCode\":\"1\"}"));
        assertFalse(JsonParser.isParserSucc("{\"resultCode\":\"2\"}"));
        assertFalse(JsonParser.isParserSucc("not json"));
        // Non-JSON and empty input give false rather than throwing.
        assertFalse(JsonParser.isParserSucc(""));

        String noMsg = "{\"resultCode\":\"1\",\"obj\":{\"list\":[1,2]}}";
        // resultCode 1 alone is not enough here: without msg "success" the array comes back null.
        assertNull(JsonParser.parserJsonArray(noMsg, "obj", "list"));
        String ok = "{\"resultCode\":\"1\",\"msg\":\"success\",\"obj\":{\"list\":[1,2]}}";
        assertEquals(2, JsonParser.parserJsonArray(ok, "obj", "list").length());
    }

    @Test
    public void failuresReachListenerWithTheirCode() {
        assertNull(JsonParser.parserObjToJsonObject("", mListener));
        assertNull(JsonParser.parserObjToJsonArray("{\"resultCode\":\"7\",\"obj\":[1]}", mListener));
        // Empty input reports INVALID_INTERGER. A resultCode other than 1 is reported as that
        // number, 7 here, and null is returned.
        assertEquals(List.of(JsonParser.INVALID_INTERGER, 7), mFailCodes);
    }

    @Test
    public void objComesAsObjectOrArray() {
        assertEquals("x", JsonParser.parserObjToJsonObject("{\"resultCode\":\"1\",\"obj\":{\"id\":\"x\"}}", mListener)
                .optString("id"));
        assertEquals(3, JsonParser.parserObjToJsonArray("{\"resultCode\":\"1\",\"obj\":[1,2,3]}", mListener).length());
        // Successful reads never call onParserFailed.
        assertTrue(mFailCodes.isEmpty());
    }

    @Test
    public void lookupsFollowTheKeyPath() throws Exception {
        JSONObject json = new JSONObject("{\"a\":{\"b\":{\"name\":\"n\",\"count\":5}}}");
        assertEquals("n", JsonParser.parserString(json, "a", "b", "name"));
        assertEquals(5, JsonParser.parserInterger(json, "a", "b", "count"));
        // A missing key anywhere on the path gives null for strings and INVALID_INTERGER for ints.
        assertNull(JsonParser.parserString(json, "a", "missing", "name"));
        assertEquals(JsonParser.INVALID_INTERGER, JsonParser.parserInterger(json, "a", "b", "missing"));
        assertEquals(5, JsonParser.parserJsonObject(json.toString(), "a", "b").optInt("count"));
        assertNull(JsonParser.parserJsonObject(json.toString(), "a", "missing"));
        // The result is also null when the path walks through a value that is not an object, here
        // the string at name.
        assertNull(JsonParser.parserJsonObject(json.toString(), "a", "b", "name", "x"));
    }

    @Test
    public void responseBodyGivesItsData() {
        assertEquals(2, JsonParser.parserJsonBody(response(200, "{\"data\":{\"status\":2}}")).optInt("status"));
        // A 500 gives null even with the same body that gives status 2 under 200.
        assertNull(JsonParser.parserJsonBody(response(500, "{\"data\":{\"status\":2}}")));
    }

    /**
     * Builds a Response in memory, so nothing goes over the network; the builder requires the
     * request URL, which is used for nothing else.
     */
    private static Response response(int code, String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }
}
