/*
 * Pairs a Context with a single-method Listener that receives a String result. newBuilder and the
 * Builder constructor both only store the context, and the Builder's listener starts null.
 */
package app.cardpager;

import android.content.Context;

/**
 * Holds a context and the listener that receives a result, such as the store URL of the
 * forced-update check.
 */
public class CardHost {

    public final Context context;
    public final Listener listener;

    public CardHost(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public Context context;
        public Listener listener;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public interface Listener {
        void onResult(String value);
    }
}
