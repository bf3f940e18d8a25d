// Stand-in for AdColony's internal JSON helper: puts that report whether the JSON took the value.
package com.adcolony.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class u {

    /**
     * Puts the value under the key; false when the JSON refuses it.
     */
    public static boolean a(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean a(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
