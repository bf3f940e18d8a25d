// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory JSON-like tree, one per process, with value listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {

    /**
     * The back end: the tree's root node. Nodes are maps by key, leaves are Long, Double, String
     * or Boolean. Written through the references, read by anyone.
     */
    public static final Map<String, Object> root = new TreeMap<>();

    /**
     * The listening value listeners and the query each listens to.
     */
    static final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    /**
     * Paths that the security rules, set in the console, forbid the app to read.
     */
    public static final Set<String> denied = new HashSet<>();

    static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Empties the tree and its rules and drops every listener.
     */
    public static void reset() {
        root.clear();
        listeners.clear();
        denied.clear();
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    //================================== The tree ==================================

    /**
     * The node or leaf at the path ("" is the root), null when there is none.
     */
    static Object read(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    /**
     * Puts a copy of the value at the path, making the nodes above it; null removes it.
     */
    static void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null) {
            // A parent left empty stays as an empty map here, so reading it gives an empty node,
            // where the real database drops a node once it has no children.
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], copy(value));
        }
    }

    /**
     * A copy of a value as the tree keeps it: maps as nodes sorted by key, without null entries,
     * and whole numbers as Long.
     */
    static Object copy(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) {
                node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
        }
        return node;
    }

    /**
     * Tells each listener whose node lies above, at or below the written path.
     */
    static void changed(String path) {
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            String listened = entry.getValue().path;
            // A listener below the written path hears of the write even when its own subtree did
            // not change, where Firebase raises a value event only when the listened data changes.
            if (listened.isEmpty() || path.isEmpty() || listened.equals(path)
                    || listened.startsWith(path + "/") || path.startsWith(listened + "/")) {
                entry.getValue().deliver(entry.getKey(), true);
            }
        }
    }
}
