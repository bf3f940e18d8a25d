// Stand-in for Cloud Firestore's DocumentReference: reads, merges and deletes one document's fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    static final String DENIED = "PERMISSION_DENIED: Missing or insufficient permissions.";

    public final String path;
    public final String id;

    DocumentReference(String path, String id) {
        this.path = path;
        this.id = id;
    }

    /**
     * A sub-collection of this document.
     */
    public CollectionReference collection(String collection) {
        return new CollectionReference(path + "/" + collection);
    }

    /**
     * Fails where the rules deny the read.
     */
    public Task<DocumentSnapshot> get() {
        if (FirebaseFirestore.denied.contains(path)) {
            // Fails with IllegalStateException carrying the permission message, where Firestore
            // fails with FirebaseFirestoreException of code PERMISSION_DENIED.
            return Tasks.forException(new IllegalStateException(DENIED));
        }
        return Tasks.forResult(new DocumentSnapshot(id, FirebaseFirestore.documents.get(path)));
    }

    /**
     * Merges the fields into the document, creating it when absent (SetOptions.merge() is the only
     * option); fails where the rules deny the write. Whole numbers are kept as Long, as the server
     * keeps them.
     */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        if (FirebaseFirestore.denied.contains(path)) {
            return Tasks.forException(new IllegalStateException(DENIED));
        }
        Map<String, Object> fields = FirebaseFirestore.documents.get(path);
        if (fields == null) {
            FirebaseFirestore.documents.put(path, fields = new HashMap<>());
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            fields.put(entry.getKey(), value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return Tasks.forResult(null);
    }

    /**
     * Removes the document.
     */
    public Task<Void> delete() {
        // Deletes even a path in FirebaseFirestore.denied, where Firestore fails the delete with
        // PERMISSION_DENIED just as it fails get and set.
        FirebaseFirestore.documents.remove(path);
        return Tasks.forResult(null);
    }
}
