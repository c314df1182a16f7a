/*
 * Checks that ServiceUtils.convertMapToJson copies a React map into a JSONObject. Nested maps
 * become nested objects, and nulls at any depth become JSONObject.NULL.
 */
package com.solberia.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.JavaOnlyMap;

import org.json.JSONObject;
import org.junit.Test;

public class ServiceUtilsTest {

    @Test
    public void nestedMapsAreCopiedAndAJsNullStaysAJsonNull() throws Exception {
        JSONObject json = ServiceUtils.convertMapToJson(JavaOnlyMap.of(
                "token", null,
                "retries", 3,
                "debug", true,
                "device", JavaOnlyMap.of("os", "android", "imei", null)));
        assertSame(JSONObject.NULL, json.get("token"));
        // The result is 3.0, not 3: the integer comes back as a double, the way JS numbers do.
        assertEquals(3.0, json.get("retries"));
        assertEquals(true, json.get("debug"));
        assertEquals("android", json.getJSONObject("device").get("os"));
        assertSame(JSONObject.NULL, json.getJSONObject("device").get("imei"));
        // Four top-level keys; os and imei stay inside "device".
        assertEquals(4, json.length());
    }
}
