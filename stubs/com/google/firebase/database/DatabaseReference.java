// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree, to read, write and listen to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Objects;

public class DatabaseReference {

    /**
     * The path from the root, "" for the root itself.
     */
    public final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    /**
     * This node's children ordered by the value of their given child.
     */
    public Query orderByChild(String child) {
        return new Query(path, child, null, 0);
    }

    /**
     * A Map is written as an update of the children it names (updateChildren), which
     * leaves the other children as they are; any other value replaces this one. Listeners
     * above, at or below this node hear of it when it changed the data.
     */
    public Task<Void> setValue(Object value) {
        Object before = FirebaseDatabase.copy(FirebaseDatabase.read(path));
        // Firebase's setValue replaces the whole node even when given a Map; only its
        // updateChildren merges children as this branch does.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                FirebaseDatabase.write(child(String.valueOf(entry.getKey())).path, entry.getValue());
            }
        } else {
            FirebaseDatabase.write(path, value);
        }
        if (!Objects.equals(before, FirebaseDatabase.read(path))) {
            FirebaseDatabase.changed(path);
        }
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return new Query(path, null, null, 0).addValueEventListener(listener);
    }

    /**
     * The listener hears nothing more.
     */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.remove(listener);
    }
}
