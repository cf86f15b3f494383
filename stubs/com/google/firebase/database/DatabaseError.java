package com.google.firebase.database;

/**
 * Stands in for the Firebase Realtime Database SDK (not served here): the in-process tree refuses
 * no one, so no listener is ever cancelled with one of these.
 */
public class DatabaseError {
}
