// Stand-in for Cloud Firestore's QuerySnapshot: the documents a collection read found.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    public final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
