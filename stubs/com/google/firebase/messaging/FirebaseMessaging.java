// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions of this app.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Succeeds without subscribing, unlike Firebase, which registers the app for the topic.
        return Tasks.forResult(null);
    }
}
