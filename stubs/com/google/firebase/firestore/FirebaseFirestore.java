// Stand-in for Cloud Firestore's FirebaseFirestore: an in-memory database of documents, one per process.
package com.google.firebase.firestore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {

    /**
     * The back end: each document's fields by its path, e.g. "users/{uid}/themes/{id}". Written
     * through the references, read by anyone.
     */
    public static final Map<String, Map<String, Object>> documents = new TreeMap<>();

    /**
     * Document paths that the security rules, set in the console, forbid the app to read or write.
     */
    public static final Set<String> denied = new HashSet<>();

    static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /**
     * Empties the database and its rules.
     */
    public static void reset() {
        documents.clear();
        denied.clear();
    }

    public CollectionReference collection(String path) {
        // Any path is taken here, where Firestore throws IllegalArgumentException for a collection
        // path with an even number of segments.
        return new CollectionReference(path);
    }
}
