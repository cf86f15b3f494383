package com.google.android.gms.tasks;

/** Stands in for Google Play services' listener (not served here): given a successful Task's result. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
