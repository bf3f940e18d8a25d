// Stand-in for the small static helpers behind a.w.u: argument checks and JSON puts.
package a.w;

import org.json.JSONException;
import org.json.JSONObject;

public class u {

    /**
     * Throws IllegalArgumentException with the message when the object is null.
     */
    public static void a(Object object, String message) {
        if (object == null) throw new IllegalArgumentException(message);
    }

    /**
     * Throws IllegalArgumentException with the message unless the number is greater than zero.
     */
    public static void a(int number, String message) {
        if (number <= 0) throw new IllegalArgumentException(message);
    }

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
