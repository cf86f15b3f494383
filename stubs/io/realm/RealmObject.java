/*
 * Stand-in for the Realm library's RealmObject (Realm's Android-native code cannot load under
 * Robolectric): the base of the stored model classes. A stored copy knows its in-memory store and
 * can remove itself from it.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        store.remove(this);
    }
}
