/*
 * Stand-in for the Realm library (io.realm), whose Android-native code cannot load under
 * Robolectric. An in-memory object store: one store per realm file (the app's files folder plus the
 * configured name), shared by every Realm instance and every thread. A write transaction holds the
 * store's write lock; copyToRealm stores a copy; each commit re-runs the live RealmResults and
 * notifies their listeners on their own loopers.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static File directory;

    final Store store;
    volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return directory;
    }

    /**
     * Each call makes a new Realm over the shared store of the path, unlike Realm, which hands
     * back the cached instance of the calling thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.path);
            if (store == null) {
                store = new Store();
                STORES.put(configuration.path, store);
            }
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        try {
            store.committed();
        } finally {
            store.writeLock.unlock();
        }
    }

    /**
     * On a throw, the objects already copied in stay stored, unlike Realm, which cancels the
     * transaction and rolls its changes back.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Stores a copy of the object's public fields and returns that stored copy; the given object
     * stays unmanaged.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        // No open write transaction is needed here, unlike Realm, which throws
        // IllegalStateException when copyToRealm runs outside one.
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(object);
                field.set(copy, value instanceof byte[] ? ((byte[]) value).clone() : value);
            }
            store.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * This only marks the instance closed, so its results stop updating; unlike Realm, it checks
     * no thread and keeps no count of open instances.
     */
    public void close() {
        closed = true;
    }

    /** The objects of one realm, by class, and the results that watch them. */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        private final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();

        synchronized void add(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(object);
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            for (int i = 0; table != null && i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
            object.store = null;
        }

        synchronized List<RealmObject> objects(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
        }

        synchronized void watch(RealmResults<?> results) {
            liveResults.add(new WeakReference<RealmResults<?>>(results));
        }

        void committed() {
            List<RealmResults<?>> watching = new ArrayList<>();
            synchronized (this) {
                for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                    RealmResults<?> results = it.next().get();
                    if (results == null) {
                        it.remove();
                    } else {
                        watching.add(results);
                    }
                }
            }
            for (RealmResults<?> results : watching) {
                results.changed();
            }
        }
    }
}
