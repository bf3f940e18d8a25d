package com.dalterix.pytch.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Incoming messages are ignored, and onNewToken(String) only calls the superclass.
 */
public class PytchFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
