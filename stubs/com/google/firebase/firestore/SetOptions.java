// Stand-in for Cloud Firestore's SetOptions: the merge option of a document write.
package com.google.firebase.firestore;

public class SetOptions {

    static final SetOptions MERGE = new SetOptions();

    SetOptions() {
    }

    /**
     * The given fields are merged into the document, the others stay.
     */
    public static SetOptions merge() {
        return MERGE;
    }
}
