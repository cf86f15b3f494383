/*
 * Refreshes the contact name and photo of every stored thread whenever the observed content
 * changes, opening a new RealmController for each change and closing it afterwards.
 */
package com.selvevik.ott.store.realm;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class MyContentObserver extends ContentObserver {
    private Context mContext;

    public MyContentObserver(Context context) {
        super(null);
        this.mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        RealmController controller = new RealmController();
        controller.updateAllContact(mContext);
        controller.closeRealm();
    }
}
