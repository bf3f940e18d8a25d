// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: app defaults, values fetched from an in-memory console, activation.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    /**
     * The values published in the console, empty until someone publishes some.
     */
    public static final Map<String, Object> server = new HashMap<>();

    static FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public Map<String, Object> defaults = new HashMap<>();
    public Map<String, Object> fetched;
    public Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Empties the console and starts a fresh instance with no defaults.
     */
    public static void reset() {
        server.clear();
        instance = new FirebaseRemoteConfig();
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    /**
     * Fetches the console's current values; they apply once activated.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The cache expiration is ignored and every call fetches, where Firebase serves cached
        // values younger than it.
        fetched = new HashMap<>(server);
        return Tasks.forResult(null);
    }

    /**
     * The last fetched values replace the active ones.
     * @return Whether there were fetched values to activate
     */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true here; Firebase also takes "1", "t", "yes", "y"
        // and "on".
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * The active value, else the default, else an empty string.
     */
    public String getString(String key) {
        Object value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
