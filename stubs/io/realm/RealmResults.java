/*
 * Stand-in for the Realm library's RealmResults (Realm's Android-native code cannot load under
 * Robolectric): a live list of the stored objects that a query selects. After every commit it
 * re-runs its query and calls its change listeners on the looper of the thread that made it (the
 * main looper for a thread without one).
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> rows = Collections.emptyList();

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        realm.store.watch(this);
    }

    void reload() {
        rows = Collections.unmodifiableList(query.run());
    }

    /** Re-runs the query and calls the listeners on the next loop of this result's looper. */
    void post() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (realm.closed) {
                    return;
                }
                reload();
                for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }

    void changed() {
        if (realm.closed) {
            return;
        }
        if (Thread.currentThread() == thread) {
            reload();
        }
        post();
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows.iterator();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    /** Deletes every object of this result from its store; call inside a write transaction. */
    public boolean deleteAllFromRealm() {
        List<E> deleted = rows;
        for (E object : deleted) {
            realm.store.remove(object);
        }
        rows = Collections.emptyList();
        return !deleted.isEmpty();
    }
}
