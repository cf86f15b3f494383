package com.google.firebase.database;

/** Stands in for the Firebase Realtime Database SDK (not served here): told the whole node on attach and on each change. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
