// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message handed to the messaging service.
package com.google.firebase.messaging;

/**
 * Carries no data, unlike Firebase's RemoteMessage.
 */
public class RemoteMessage {
}
