package app.internal.support;

/**
 * Holds a {@link ResponseSource} for a {@link ResponseHandler.Delegate}.
 */
public class DelegatingHolder implements ResponseHandler.Delegate {
    /**
     * Final and set only in the constructor, with no null check.
     */
    public final ResponseSource source;

    public DelegatingHolder(ResponseSource source) {
        this.source = source;
    }
}
