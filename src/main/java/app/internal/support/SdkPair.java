package app.internal.support;

import e.a.a.a.p.f.c_2;

/**
 * Holds a config together with the callback that belongs to it.
 */
public class SdkPair {
    /**
     * Both fields are final and set only here; neither is checked for null.
     */
    public final c_2 config;

    public final ResponseCallback callback;

    public SdkPair(c_2 config, ResponseCallback callback) {
        this.config = config;
        this.callback = callback;
    }
}
