/*
 * Receives this app's own send-status broadcasts, whose actions are the package name plus a
 * suffix, and mirrors them into Realm. The start-of-send actions for SMS and MMS read the newest
 * outbox message, store it and refresh the thread. The SMS completion action sets the message type
 * to SENT or FAILED in both the provider and Realm, while the MMS one re-reads the message into
 * Realm. The two FIRE_BASE actions set a stored message, found by id, to SENT or FAILED. One
 * RealmController is opened for each broadcast and closed at the end.
 */
package com.selvevik.ott.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.until.GetSMSInPhone;

public class BroadcastMessageSent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;
        String action = intent.getAction();
        RealmController realmController = new RealmController();
        if(action.equals(context.getPackageName()+ ".SMS_START_SENT")){
            ItemMessage itemMessage = GetSMSInPhone.getNewSms(context,"outbox");
            if(itemMessage != null){
                realmController.putMessage(itemMessage);
                // Takes the first entry returned by threadMessage with true as the thread that
                // this message changed.
                ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context,true).get(0);
                realmController.updateThreadMessage(itemThreadMessage);
            }

        }else if(action.equals(context.getPackageName()+ ".SMS_SENT")){
            ItemMessage itemMessage = GetSMSInPhone.getNewSms(context,"outbox");
            if(itemMessage != null){
                ContentValues mark = new ContentValues();
                // getResultCode holds the result that the sender attached to the sent
                // PendingIntent; RESULT_OK counts as success, and any other code as failure.
                if(getResultCode() == Activity.RESULT_OK){
                    mark.put("type",ItemMessage.SENT);
                    itemMessage.realmSet$type(ItemMessage.SENT);
                }else{
                    mark.put("type",ItemMessage.FAILED);
                    itemMessage.realmSet$type(ItemMessage.FAILED);
                }
                context.getContentResolver().update(Uri.parse("content://sms/sent"), mark, "_id="+itemMessage.realmGet$id(), null);

                realmController.updateContentMessage(itemMessage);
            }

        }else if(action.equals(context.getPackageName()+ ".MMS_START_SENT")){
            ItemMessage itemMessage = GetSMSInPhone.getNewMms(context,"outbox");
            if(itemMessage != null){
                realmController.putMessage(itemMessage);
                ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context,true).get(0);
                realmController.updateThreadMessage(itemThreadMessage);
            }
        }else if(action.equals(context.getPackageName()+ ".MMS_SENT")){
            // Passes an empty box name here, unlike the outbox used for the start action.
            ItemMessage itemMessage = GetSMSInPhone.getNewMms(context,"");
            if(itemMessage != null){
                realmController.updateContentMessage(itemMessage);
            }
        }else if(action.equals(context.getPackageName()+ ".FIRE_BASE_SENT")){
            // A missing extra yields the default of -1, so such broadcasts change nothing.
            long id = intent.getLongExtra("key_data_fire_base",-1);
            if(id != -1){
                realmController.updateContentMessage(id,ItemMessage.SENT);
            }
        }else if(action.equals(context.getPackageName()+ ".FIRE_BASE_SENT_ERROR")){
            long id = intent.getLongExtra("key_data_fire_base",-1);
            if(id != -1){
                realmController.updateContentMessage(id,ItemMessage.FAILED);
            }
        }
        realmController.closeRealm();
    }
}
