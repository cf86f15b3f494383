/*
 * Extends PushReceiver so that the base class handles the incoming MMS push first. When the action
 * is this package's MMS_RECEIVER and a new inbox MMS is found, the message is stored in Realm and
 * the first thread from threadMessage is refreshed. A sound and vibration then play for that
 * thread's number, and ServiceMessage is started with the message id.
 */
package com.selvevik.ott.broadcast;

import android.content.Context;
import android.content.Intent;

import com.android.mms.transaction.PushReceiver;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.until.GetSMSInPhone;
import com.selvevik.ott.until.UntilSoundAndImage;

public class BroadcastMms extends PushReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if(intent != null && intent.getAction().equals(context.getPackageName()+ ".MMS_RECEIVER")){
            ItemMessage itemMessage = GetSMSInPhone.getNewMms(context,"inbox");
            if(itemMessage!= null){
                RealmController realmController = new RealmController();
                realmController.putMessage(itemMessage);
                ItemThreadMessage itemThreadMessage = GetSMSInPhone.threadMessage(context,true).get(0);
                realmController.updateThreadMessage(itemThreadMessage);
                // Realm is closed before the alert and the service start, which use only values
                // that were already read.
                realmController.closeRealm();
                UntilSoundAndImage.playSoundAndVirate(context,itemThreadMessage.realmGet$number());

                Intent serviceLoadContent = new Intent(context, ServiceMessage.class);
                // The service receives only the message id under key_sms_id and must look up the
                // rest itself.
                serviceLoadContent.putExtra("key_sms_id",itemMessage.realmGet$id());
                context.startService(serviceLoadContent);
            }
        }
    }
}
