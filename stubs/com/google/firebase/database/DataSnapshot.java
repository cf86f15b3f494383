package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Firebase Realtime Database SDK (not served here): an unchanging view of one node
 * of the in-process tree (see DatabaseReference) as it was when an event was raised.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, a Map of these for a node with children, or null. */
    public Object getValue() {
        return value;
    }

    /** Rebuilds an object from the stored node, matching its fields by name. */
    public <T> T getValue(Class<T> valueType) {
        return DatabaseReference.GSON.fromJson(DatabaseReference.GSON.toJsonTree(value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
