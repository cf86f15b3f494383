/*
 * Rebuilds the local Realm copy of the phone's messages on a background thread. It clears the
 * store, writes every conversation thread and then every message read through GetSMSInPhone, and
 * closes the Realm. It then notifies the callback on the main thread.
 */
package com.selvevik.ott.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.until.GetSMSInPhone;

public class AsyncTaskGetMessage extends AsyncTask<Void,Void,Void> {
    private ITFGetThreadMessageCallBack itfGetThreadMessageCallBack;
    private Context mContext;

    public AsyncTaskGetMessage(Context mContext, ITFGetThreadMessageCallBack itfGetThreadMessageCallBack) {
        this.itfGetThreadMessageCallBack = itfGetThreadMessageCallBack;
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The controller is created and closed inside doInBackground, so all of its use stays on
        // the worker thread.
        RealmController realmController = new RealmController();
        // Clearing first means that threads and messages no longer on the phone do not survive the
        // rebuild.
        realmController.clearRealm();
        for (ItemThreadMessage i : GetSMSInPhone.threadMessage(mContext,false)){
            realmController.putThreadMessage(i);
        }
        for (ItemMessage i : GetSMSInPhone.contentMessage(mContext)){
            realmController.putMessage(i);
        }
        realmController.closeRealm();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        itfGetThreadMessageCallBack.callBack();
    }

    public interface ITFGetThreadMessageCallBack{
        public void callBack();
    }
}
