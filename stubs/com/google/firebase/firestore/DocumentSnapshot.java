// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields as read, or its absence.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    public final String id;
    /**
     * The fields when read, null when the document does not exist.
     */
    public final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /**
     * The field as the given class, null when it is missing; a value of another class throws.
     */
    public <T> T get(String field, Class<T> type) {
        return type.cast(data == null ? null : data.get(field));
    }
}
