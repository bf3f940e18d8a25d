// Stand-in for Firebase Realtime Database's DatabaseError: a read that the rules refused.
package com.google.firebase.database;

/**
 * Carries no code or message, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}
