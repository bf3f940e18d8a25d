/*
 * Empty marker interfaces: neither ResponseHandler nor its nested Delegate declares a method.
 */
package app.internal.support;

/**
 * Handles a response through its {@link Delegate}.
 */
public interface ResponseHandler {

    interface Delegate {
    }
}
