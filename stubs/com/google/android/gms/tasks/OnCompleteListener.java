package com.google.android.gms.tasks;

/** Stands in for Google Play services' listener (not served here): told when a Task has finished. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
