package app.internal.support;

/**
 * Source of a response, held by a {@link DelegatingHolder}.
 */
public interface ResponseSource {
}
