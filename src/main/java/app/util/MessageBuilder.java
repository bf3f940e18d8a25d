/*
 * Wraps a StringBuilder seeded with the given text. of and start are identical factories, append
 * adds any object's string form and returns the same builder for chaining, and toString gives the
 * text so far. dimenToPx is a separate static helper.
 */
package app.util;

import android.content.Context;

/**
 * Builds a message from parts, e.g. MessageBuilder.start("Welcome back ").append(name).toString().
 */
public class MessageBuilder {

    public final StringBuilder text;

    public MessageBuilder(String start) {
        this.text = new StringBuilder(start);
    }

    public static MessageBuilder of(String start) {
        return new MessageBuilder(start);
    }

    public static MessageBuilder start(String start) {
        return new MessageBuilder(start);
    }

    public MessageBuilder append(Object part) {
        // A null part appends the text null, as StringBuilder does.
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /**
     * Size of a dimension resource in whole pixels.
     */
    public static int dimenToPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
