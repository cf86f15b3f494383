/*
 * Application subclass that initializes Realm once at process start, before any component opens a
 * Realm instance.
 */
package com.selvevik.ott.application;

import android.app.Application;

import io.realm.Realm;

import java.util.ArrayList;

public class MyApplication extends Application {
    public ArrayList<String>arrUser;
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
