// Stand-in for Cloud Firestore's CollectionReference: the documents directly under a collection path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    public final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path + "/" + id, id);
    }

    /**
     * Stores the fields as a new document under a generated id.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        document.set(data, SetOptions.merge());
        return Tasks.forResult(document);
    }

    /**
     * The documents of this collection, in id order; those of its sub-collections are not
     * included.
     */
    public Task<QuerySnapshot> get() {
        // Lists the documents even where some are in FirebaseFirestore.denied, where Firestore
        // fails the whole read with PERMISSION_DENIED when the rules forbid any document it could
        // return.
        List<DocumentSnapshot> documents = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                documents.add(new DocumentSnapshot(key.substring(prefix.length()), entry.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
