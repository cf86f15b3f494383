package com.google.firebase.database;

/**
 * Stands in for the Firebase Realtime Database SDK (not served here): told of each direct child
 * added (those present on attach included), changed or removed. Children are ordered by key and a
 * key never changes, so onChildMoved is never called.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
