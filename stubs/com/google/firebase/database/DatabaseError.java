// Stand-in for Firebase Realtime Database's DatabaseError: a failed read; the in-memory tree refuses none.
package com.google.firebase.database;

public class DatabaseError {
}
