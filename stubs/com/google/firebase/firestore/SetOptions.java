// Stand-in for Cloud Firestore's SetOptions: the merge option of a document write.
package com.google.firebase.firestore;

public class SetOptions {

    /**
     * merge(): the given fields are merged into the document, the others stay.
     */
    public static final SetOptions d = new SetOptions();

    SetOptions() {
    }
}
