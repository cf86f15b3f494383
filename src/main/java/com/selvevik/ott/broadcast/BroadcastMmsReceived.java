package com.selvevik.ott.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.selvevik.ott.until.SmsController;

/**
 * The MMS library stores a downloaded MMS in the inbox and then calls onMessageReceived; the MMS
 * is handed on to BroadcastMms as this app's MMS_RECEIVER action.
 */
public class BroadcastMmsReceived extends MmsReceivedReceiver {
    @Override
    public void onMessageReceived(Context context, Uri uri) {
        context.sendBroadcast(new Intent(context.getPackageName() + SmsController.MMS_RECEIVER));
    }

    @Override
    public void onError(Context context, String error) {
    }
}
