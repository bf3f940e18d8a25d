/*
 * Single-method interface; collapse maps one trace array to another, and how it does so is left to
 * implementers.
 */
package app.internal.support;

/**
 * Filters the elements of a stack trace.
 */
public interface StackTraceFilter {

    StackTraceElement[] collapse(StackTraceElement[] trace);
}
