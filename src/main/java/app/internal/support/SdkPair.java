package app.internal.support;

import io.fabric.sdk.android.services.settings.SettingsData;

/**
 * Holds a config together with the callback that belongs to it.
 */
public class SdkPair {
    /**
     * Both fields are final and set only here; neither is checked for null.
     */
    public final SettingsData config;

    public final ResponseCallback callback;

    public SdkPair(SettingsData config, ResponseCallback callback) {
        this.config = config;
        this.callback = callback;
    }
}
