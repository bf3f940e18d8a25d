// Stand-in for Firebase's FirebaseApp: the one app of this process, handing out its components.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.RemoteConfigComponent;

public class FirebaseApp {

    static final FirebaseApp instance = new FirebaseApp();

    /**
     * The app's context, from initializeApp.
     */
    public static Context context;

    public static FirebaseApp getInstance() {
        return instance;
    }

    /**
     * Keeps the app's context and hands the app back.
     */
    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
        return getInstance();
    }

    /**
     * The component of the given type; RemoteConfigComponent is the only one the app asks for.
     */
    public <T> T get(Class<T> type) {
        // New on every call; Firebase returns the one component registered for the app.
        return type.cast(new RemoteConfigComponent());
    }
}
