// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of a node or leaf as read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    public final String key;
    /**
     * A map of the children, in order, for a node; the value for a leaf; null for nothing.
     */
    public final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(key, value instanceof Map ? ((Map) value).get(key) : null);
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as the given class (a whole number also as Integer), null when there is none; a
     * value of another class throws.
     */
    public <T> T getValue(Class<T> type) {
        if (value instanceof Number && type == Integer.class) {
            return type.cast(((Number) value).intValue());
        }
        // No conversion to custom classes or from Long to Double happens here: a class that does
        // not match throws ClassCastException, where Firebase converts the value or throws
        // DatabaseException.
        return type.cast(value);
    }
}
