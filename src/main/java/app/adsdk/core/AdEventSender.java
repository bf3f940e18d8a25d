/*
 * Appends each send call's ad id and JSON as a two-element array to one shared list, keeping call
 * order; nothing is removed.
 */
package app.adsdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's event channel: keeps each impression event sent, in order, as {adId, json}.
 */
public class AdEventSender {

    public static AdEventSender instance = new AdEventSender();

    public final List<String[]> sent = new ArrayList<>();

    public void send(String adId, String json) {
        sent.add(new String[] {adId, json});
    }
}
