/*
 * Parses JSON object text into nested HashMap and ArrayList values, and writes a map back out as
 * JSON text. fromJson parses once, then toMap and toValue call each other down through every
 * nested object and array. Text that org.json rejects is logged, and fromJson then returns an
 * empty map instead of throwing a JSONException.
 */
package com.rallerel.sdkutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Converts between JSON text and maps: objects become HashMap, arrays ArrayList, and back.
 */
public class Hashon {
    private static final String TAG = "Hashon";

    public String fromHashMap(HashMap map) {
        return new JSONObject(map).toString();
    }

    public HashMap<String, Object> fromJson(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "not a JSON object: " + json, e);
            return new HashMap<>();
        }
    }

    private HashMap<String, Object> toMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so a key that holds null is still present in the map.
        // Strings, numbers and booleans pass through as org.json gives them.
        return value == JSONObject.NULL ? null : value;
    }
}
