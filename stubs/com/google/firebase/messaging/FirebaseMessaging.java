// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: remembers the topics this app subscribes to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    /**
     * The topics this app instance is subscribed to, as the messaging server holds them.
     */
    public static final Set<String> topics = new LinkedHashSet<>();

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
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
