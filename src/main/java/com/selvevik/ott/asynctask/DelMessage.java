/*
 * Deletes whole conversations by thread id on a background thread through the mms-sms
 * conversations provider. Each thread is also removed from Realm, but only when this app is the
 * default SMS app.
 */
package com.selvevik.ott.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.selvevik.ott.store.realm.RealmController;

import java.util.ArrayList;

public class DelMessage extends AsyncTask<Void,Void,Void> {
    private Context mContext;
    private ArrayList<Long> longs;

    public DelMessage(Context mContext, ArrayList<Long> longs) {
        this.mContext = mContext;
        this.longs = longs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RealmController realmController = new RealmController();

        for(long i : longs){
            String strUriConversations = "content://mms-sms/conversations/" + i;
            mContext.getContentResolver().delete(Uri.parse(strUriConversations),null,null);

            String myPackageName = mContext.getPackageName();
            // Android lets only the default SMS app write to the SMS provider, so the local thread
            // is dropped only under that role and kept otherwise.
            if(myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(mContext))){
                realmController.removeThreadMessage(i);
            }
        }
        realmController.closeRealm();

        return null;
    }
}
