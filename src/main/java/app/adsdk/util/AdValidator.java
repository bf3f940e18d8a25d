/*
 * Stateless check that compares impression payloads by their serialized JSON text.
 */
package app.adsdk.util;

import org.json.JSONObject;

public class AdValidator {

    /**
     * A payload is suppressed when it repeats the one last recorded, so an unchanged state is sent
     * only once.
     */
    public static boolean isSuppressed(JSONObject payload, JSONObject knownAds) {
        // With nothing recorded, nothing is suppressed; otherwise the comparison is on the whole
        // text, not field by field.
        return knownAds != null && payload.toString().equals(knownAds.toString());
    }
}
