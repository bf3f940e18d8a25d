// Stand-in for Firebase Realtime Database's ValueEventListener: hears a node's data; implement either name of each method.
package com.google.firebase.database;

public interface ValueEventListener {

    default void onDataChange(DataSnapshot snapshot) {
        a(snapshot);
    }

    /**
     * onDataChange
     */
    default void a(DataSnapshot snapshot) {
        onDataChange(snapshot);
    }

    default void onCancelled(DatabaseError error) {
        a(error);
    }

    /**
     * onCancelled
     */
    default void a(DatabaseError error) {
        onCancelled(error);
    }
}
