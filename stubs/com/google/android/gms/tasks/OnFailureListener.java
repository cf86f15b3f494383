package com.google.android.gms.tasks;

/** Stands in for Google Play services' listener (not served here): given the exception that ended a Task. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
