/*
 * Converts React Native bridge maps and arrays into org.json objects, recursing through nested
 * values. The map and array converters call each other, so a map holding an array of maps is
 * walked in one pass. Any JSONException raised along the way propagates to the caller.
 */
package com.solberia.flex;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

    public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every JS number is read as a double, so an integer such as 3 is stored as
                    // 3.0 and the int or double distinction is not kept.
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // A nested map or array that reads back as null makes requireNonNull throw
                    // NullPointerException instead of storing a null entry.
                    object.put(key, convertMapToJson(Objects.requireNonNull(readableMap.getMap(key))));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(Objects.requireNonNull(readableMap.getArray(key))));
                    break;
            }
        }
        return object;
    }

    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        // Elements are appended in index order, so the result has the same length and order as the
        // input array.
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                // A JS null becomes JSONObject.NULL, so later elements keep their indices.
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

}
