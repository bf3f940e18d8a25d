package app.internal.support;

/**
 * Callback paired with a config in an {@link SdkPair}.
 */
public interface ResponseCallback {
}
