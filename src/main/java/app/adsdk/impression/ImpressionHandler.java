/*
 * record overwrites the single stored payload without comparing it, so only the latest call is
 * kept.
 */
package app.adsdk.impression;

import app.impression.tasks.TrackedTask;

import org.json.JSONObject;

/**
 * Callback of the impression tasks. Holds the last impression payload recorded, against which a
 * new one is checked.
 */
public class ImpressionHandler implements TrackedTask.TaskCallback {

    // Null when nothing is recorded
    public JSONObject knownAds;

    public void record(JSONObject payload) {
        this.knownAds = payload;
    }
}
