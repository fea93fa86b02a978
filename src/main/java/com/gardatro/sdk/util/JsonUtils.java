/*
 * Null-tolerant wrappers over org.json. parseObject turns text into a JSONObject, the typed
 * getters read a key or fall back to a default, and bundleToJson flattens a Bundle into JSON text.
 * A getter returns its default rather than throwing on a missing key, a wrong type or a null
 * object.
 */
package com.gardatro.sdk.util;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    public static JSONObject parseObject(String jsonStr) {
        JSONObject jsonObj = null;
        // Empty input returns null before parsing; a JSON array also ends as null, because the
        // cast fails and is caught.
        if (AppUtils.isEmpty(jsonStr)) {
            return jsonObj;
        }
        // The text is parsed twice, once to validate here and again by the tokener.
        if (!isValidJson(jsonStr)) {
            return null;
        }
        JSONTokener tokener = null;
        try {
            tokener = new JSONTokener(jsonStr);
            jsonObj = (JSONObject) tokener.nextValue();
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    // 判断字符串是否是json格式
    public static boolean isValidJson(String str) {
        if (AppUtils.isEmpty(str)) {
            return false;
        }
        try {
            // The object form is tried first and the array form only if that fails; either success
            // counts as valid.
            new JSONObject(str);
        } catch (JSONException e) {
            try {
                new JSONArray(str);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }


    public static String getString(JSONObject jsonObject, String key) {
        // Defaults to the empty string; org.json getString turns numbers and booleans into text,
        // so 5 comes back as '5'.
        return getString(jsonObject, key, "");
    }

    public static String getString(JSONObject jsonObject, String key,
                                   String defValue) {

        String value = defValue;
        if (jsonObject == null) {
            return value;
        }
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            value = defValue;
        }
        return value;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key,
                                     boolean defValue) {
        boolean value = defValue;
        if (jsonObject == null) {
            return value;
        }
        try {
            // getBoolean also accepts the strings 'true' and 'false' in any case; any other value
            // falls back to defValue.
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            value = defValue;
        }
        return value;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        // Missing or non-numeric values give 0; doubles are truncated, so 3.9 gives 3.
        return getInt(jsonObject, key, 0);
    }


    public static int getInt(JSONObject jsonObject, String key, int defValue) {

        int value = defValue;
        if (jsonObject == null) {
            return value;
        }
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {

            value = defValue;

        }
        return value;
    }


    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        // The null default means callers get null for a missing key and must check before use.
        return getJSONObject(jsonObject, key, null);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key,
                                           JSONObject defValue) {

        JSONObject value = defValue;
        if (jsonObject == null) {
            return value;
        }
        try {
            value = jsonObject.getJSONObject(key);
        } catch (JSONException e) {

            value = defValue;

        }
        return value;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        return getJSONArray(jsonObject, key, null);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key,
                                         JSONArray defValue) {

        JSONArray value = defValue;
        if (jsonObject == null) {
            return value;
        }
        try {
            value = jsonObject.getJSONArray(key);
        } catch (JSONException e) {

            value = defValue;
        }
        return value;
    }


    public static String bundleToJson(Bundle data) {
        if (data == null) {
            // A null bundle gives the text of an empty object rather than null.
            return "{}";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : data.keySet()) {
            try {
                // A key whose put throws JSONException, such as a NaN double, is skipped, and the
                // remaining keys are still written.
                jsonObject.put(key, data.get(key));
            } catch (JSONException e) {
            }
        }
        return jsonObject.toString();
    }
}
