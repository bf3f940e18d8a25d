// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions of this app.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * getInstance
     */
    public static FirebaseMessaging a() {
        return instance;
    }

    /**
     * subscribeToTopic
     */
    public Task<Void> a(String topic) {
        return Tasks.forResult(null);
    }
}
