// Stand-in for Firebase Realtime Database's Query: a node's children, ordered by a child, from a start value, up to a limit.
package com.google.firebase.database;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public final String path;
    /**
     * The child whose value orders the children, null for key order.
     */
    public final String orderBy;
    /**
     * The first child value to include, null for all.
     */
    public final Double start;
    /**
     * The most children to include, 0 for all.
     */
    public final int limit;

    Query(String path, String orderBy, Double start, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, limit);
    }

    /**
     * Any limit is taken here: 0 means all children and a negative one keeps none, where
     * Firebase's limitToFirst throws IllegalArgumentException unless the limit is positive.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, orderBy, start, limit);
    }

    /**
     * The listener hears the current data once.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener, false);
    }

    /**
     * The listener hears the current data now and again after each write
     * that touches this node, until it is removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.put(listener, this);
        deliver(listener, true);
        return listener;
    }

    /**
     * Hands the listener this query's data as it is now, on the main thread; a listener that
     * has been removed meanwhile hears nothing. Where the rules deny the read, the listener is
     * cancelled instead and removed.
     */
    void deliver(final ValueEventListener listener, final boolean listening) {
        if (FirebaseDatabase.denied.contains(path)) {
            FirebaseDatabase.listeners.remove(listener);
            Tasks.forResult(new DatabaseError()).addOnSuccessListener(listener::onCancelled);
            return;
        }
        Tasks.forResult(snapshot()).addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
            @Override
            public void onSuccess(DataSnapshot snapshot) {
                if (!listening || FirebaseDatabase.listeners.get(listener) == Query.this) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    /**
     * A copy of the node; with an order, start or limit, only the children that pass, in order.
     */
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        Object node = FirebaseDatabase.copy(FirebaseDatabase.read(path));
        if (!(node instanceof Map) || (orderBy == null && start == null && limit == 0)) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            children.sort((x, y) -> compare(orderValue(x.getValue()), orderValue(y.getValue())));
        }
        Map<String, Object> passed = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if ((start == null || compare(orderValue(child.getValue()), start) >= 0)
                    && (limit == 0 || passed.size() < limit)) {
                passed.put(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(key, passed);
    }

    Object orderValue(Object child) {
        // The child is looked up by its whole name, so a path such as "a/b" finds nothing here,
        // where Firebase's orderByChild follows nested paths.
        return child instanceof Map ? ((Map) child).get(orderBy) : null;
    }

    /**
     * The server's order of values: missing, then false and true, then numbers, then strings,
     * then nodes. Equal values keep key order.
     */
    static int compare(Object x, Object y) {
        int kind = Integer.compare(kind(x), kind(y));
        if (kind != 0 || x == null || x instanceof Map) {
            return kind;
        }
        if (x instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return ((Comparable) x).compareTo(y);
    }

    static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
