package com.google.firebase.database;

import java.util.ArrayList;

/**
 * Stands in for the Firebase Realtime Database SDK and its server, neither of which is served here:
 * the data lives in one in-process tree shared by every reference (see DatabaseReference).
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }
}
