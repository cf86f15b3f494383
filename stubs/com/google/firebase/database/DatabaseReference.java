/*
 * Unlike the SDK, nothing here is saved to disk or sent to a server, so the tree starts empty in
 * each process and is lost when the process ends.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stands in for the Firebase Realtime Database SDK and its server, neither of which is served here.
 * One in-process tree, shared by every reference and thread, holds the data: maps (TreeMap, ordered
 * by key) with String, Long, Double and Boolean leaves; objects are stored by their fields (Gson) and
 * empty nodes vanish. A write copies the maps along its path, so a snapshot never changes. After each
 * write every listener whose node changed is told on the main looper: value listeners get the new
 * snapshot, child listeners get their direct children removed, added or changed.
 */
public class DatabaseReference {
    static final Gson GSON = new Gson();
    private static final Object INITIAL = new Object();
    private static final List<Registration> REGISTRATIONS = new ArrayList<>();
    private static Object root;
    private static long lastPush;
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    /**
     * No key is checked here, whereas the SDK throws a DatabaseException for a path holding '.',
     * '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A new child whose key sorts after every key pushed before it (microseconds, zero-padded). */
    public DatabaseReference push() {
        // Keys are 19 decimal digits, unlike the SDK's 20-character push IDs that mix a timestamp
        // with random characters, so their length and alphabet differ from real ones.
        synchronized (REGISTRATIONS) {
            lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
            return child(String.format(Locale.US, "%019d", lastPush));
        }
    }

    public Task<Void> setValue(Object value) {
        Object tree = value == null ? null : toTree(GSON.toJsonTree(value));
        synchronized (REGISTRATIONS) {
            Object before = root;
            root = put(root, 0, tree);
            for (Registration registration : REGISTRATIONS) {
                registration.changed(valueAt(before, registration.path), valueAt(root, registration.path));
            }
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attach(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        attach(listener);
        return listener;
    }

    /**
     * Only child listeners can be removed here; the SDK also takes a ValueEventListener, but here
     * a value listener stays attached for the life of the process.
     */
    public void removeEventListener(ChildEventListener listener) {
        synchronized (REGISTRATIONS) {
            for (int i = REGISTRATIONS.size() - 1; i >= 0; i--) {
                Registration registration = REGISTRATIONS.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    REGISTRATIONS.remove(i);
                }
            }
        }
    }

    private void attach(Object listener) {
        synchronized (REGISTRATIONS) {
            Registration registration = new Registration(path, listener);
            REGISTRATIONS.add(registration);
            registration.changed(INITIAL, valueAt(root, path));
        }
    }

    @SuppressWarnings("unchecked")
    private Object put(Object node, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(copy.get(key), index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object toTree(JsonElement element) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                Number number = primitive.getAsNumber();
                double d = number.doubleValue();
                return d == Math.floor(d) && !Double.isInfinite(d) ? (Object) number.longValue() : d;
            }
            return primitive.getAsString();
        }
        if (element.isJsonNull()) {
            return null;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
    }

    /** A listener attached at a path; its events are dropped once it is removed. */
    private static final class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        void changed(Object before, final Object after) {
            if (before == after) {
                return;
            }
            if (listener instanceof ValueEventListener) {
                if (!Objects.equals(before, after)) {
                    final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), after);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((ValueEventListener) listener).onDataChange(snapshot);
                        }
                    });
                }
                return;
            }
            final ChildEventListener childListener = (ChildEventListener) listener;
            TreeMap<String, Object> old = children(before);
            final TreeMap<String, Object> now = children(after);
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            for (final Map.Entry<String, Object> entry : now.entrySet()) {
                final boolean added = !old.containsKey(entry.getKey());
                if (added || !Objects.equals(old.get(entry.getKey()), entry.getValue())) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    final String previousKey = now.lowerKey(entry.getKey());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (added) {
                                childListener.onChildAdded(snapshot, previousKey);
                            } else {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        }
                    });
                }
            }
        }

        private void post(final Runnable event) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean attached;
                    synchronized (REGISTRATIONS) {
                        attached = REGISTRATIONS.contains(Registration.this);
                    }
                    if (attached) {
                        event.run();
                    }
                }
            });
        }
    }
}
