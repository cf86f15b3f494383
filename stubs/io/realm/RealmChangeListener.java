/*
 * Stand-in for the Realm library's RealmChangeListener (Realm's Android-native code cannot load
 * under Robolectric): called with the changed RealmResults after a commit.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
