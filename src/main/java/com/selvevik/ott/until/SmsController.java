/*
 * Sends one composed message to a list of recipients on a background thread and picks a route per
 * recipient. Firebase is used when the number matches a registered user, the network is up and a
 * Firebase user is saved; otherwise the message goes as SMS or MMS by typeMMS. Progress reaches
 * the caller's Handler as what codes. Outcomes go out as broadcasts whose action is the package
 * name plus one of the suffix constants, and Firebase outcomes carry the message id under
 * KEY_DATA_FIRE_BASE. Firebase messages are also stored in Realm, while SMS are written to the
 * system SMS store.
 */
package com.selvevik.ott.until;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;
import com.selvevik.ott.application.MyApplication;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.setting.mms.Settings;
import com.selvevik.ott.store.firebase.FireBaseController;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import java.util.ArrayList;

public class SmsController {

    /**
     * Action suffixes: each is prefixed with the package name where it is used, so the actions
     * belong to this package.
     */
    public static final String MMS_RECEIVER = ".MMS_RECEIVER";

    public static final String SMS_START_SENT = ".SMS_START_SENT";
    public static final String MMS_START_SENT = ".MMS_START_SENT";

    public static final String SMS_SENT = ".SMS_SENT";
    public static final String MMS_SENT = ".MMS_SENT";

    public static final String FIRE_BASE_SENT = ".FIRE_BASE_SENT";
    public static final String FIRE_BASE_SENT_ERROR = ".FIRE_BASE_SENT_ERROR";

    /**
     * MMS settings shared by every send. They are replaced on each MMS send and again when default
     * APNs finish loading.
     */
    private static Settings settings;

    public static final String KEY_DATA_FIRE_BASE = "key_data_fire_base";

    /**
     * Handler codes: 1 when MMS cannot go because mobile data is off, and 3 once a recipient's
     * send has been handed off.
     */
    static final int WHAT_NOT_MOBILE_DATA = 1;
    static final int WHAT_NOT_INTERNET = 2;
    private static final int WHAT_SENT_COMPLETE = 3;


    /**
     * Runs on a new thread. It waits delay ms, then sends to each number in order, pausing 5 s
     * after types 0 and 3 and 20 s after other types. An interrupt stops the remaining numbers.
     * The same itemMessage is reused: the Firebase path changes its type, typeMMS, id, sender and
     * threadId, so typeMMS is set back before each recipient.
     */
    static void sentMessage(final Activity mContext, final ItemMessage itemMessage,
                            final ArrayList<String> arrNumber, final long delay, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    int typeMMS = itemMessage.realmGet$typeMMS();
                    for(int i=0;i<arrNumber.size();i++){
                        itemMessage.realmSet$typeMMS(typeMMS);
                        SmsController.sentMessage(mContext,itemMessage,arrNumber.get(i),handler);
                        if(itemMessage.realmGet$type()==0 || itemMessage.realmGet$type()==3){
                            Thread.sleep(5000);
                        }else{
                            Thread.sleep(20000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void sentMessage(final Activity mContext, final ItemMessage itemMessage,
                                    String number, final Handler handler) {
        MyApplication myApplication = (MyApplication) mContext.getApplication();
        // Its action is set only on the SMS and MMS paths, yet it is broadcast at the end on every
        // path.
        Intent intentBroadcast = new Intent();

        boolean isNumberFireBase = false;
        String keyFireBase = number;
        for(String num : myApplication.arrUser){
            // PhoneNumberUtils.compare tolerates formatting differences. On a match the stored
            // form replaces number on the Firebase path only, so the thread lookup and the
            // Firebase key both use it while SMS and MMS go to the number as given.
            if(PhoneNumberUtils.compare(num,number)){
                isNumberFireBase = true;
                keyFireBase = num;
                break;
            }
        }

        // Recipient is a registered user: store locally and deliver through Firebase
        if(isNumberFireBase && UntilInternet.isNetworkAvailable(mContext) && !ShareController.init(mContext).getUserFireBase().isEmpty()){
            number = keyFireBase;
            itemMessage.realmSet$typeMMS(ItemMessage.IS_FIRE_BASE);
            itemMessage.realmSet$type(ItemMessage.OUTBOX);
            // The current time in ms is the message id. When no local thread exists, it is also
            // the new thread's id.
            itemMessage.realmSet$id(System.currentTimeMillis());
            itemMessage.realmSet$sender(ShareController.init(mContext).getUserFireBase());

            final RealmController realmController  = new RealmController();
            // -1 means no Realm thread has this number, so a new thread is created: marked read,
            // with no attachment, and named and pictured from the phone's contacts.
            final long threadId = realmController.getThreadIdWithNumber(number);
            if(threadId!=-1){
                itemMessage.realmSet$threadId(threadId);
                realmController.putMessage(itemMessage);
                realmController.updateThreadMessage(threadId,itemMessage.realmGet$body(),itemMessage.realmGet$date(),1);
            }else{
                itemMessage.realmSet$threadId(itemMessage.realmGet$id());
                ItemThreadMessage threadMessage = new ItemThreadMessage();
                threadMessage.realmSet$hasAttach(0);
                threadMessage.realmSet$threadId(itemMessage.realmGet$id());
                threadMessage.realmSet$body(itemMessage.realmGet$body());
                threadMessage.realmSet$read(1);
                threadMessage.realmSet$date(itemMessage.realmGet$date());
                threadMessage.realmSet$number(number);
                String[] namePhoto = GetSMSInPhone.getNamePhoto(mContext, number);
                threadMessage.realmSet$name(namePhoto[0]);
                threadMessage.realmSet$uriPhoto(namePhoto[1]);
                realmController.putThreadMessage(threadMessage);
                realmController.putMessage(itemMessage);
            }

            // The handler hears completion as soon as the message is stored, before Firebase
            // finishes. The real outcome arrives later as FIRE_BASE_SENT or FIRE_BASE_SENT_ERROR.
            Message messageCallBack = new Message();
            messageCallBack.what = WHAT_SENT_COMPLETE;
            handler.sendMessage(messageCallBack);

            if(itemMessage.realmGet$dataMMS()!=null){
                // Upload the attachment first, then send the message with its download link. The
                // message is taken now: the next recipient changes itemMessage during the upload.
                FireBaseController fireBaseController = FireBaseController.getFBController();
                final String finalNumber = number;
                final ItemMessageFireBase itemMessageFireBase = OtherUntil.convertSmsToFireBase(itemMessage);
                fireBaseController.updataInStore(itemMessage.realmGet$dataMMS(), itemMessage.realmGet$id(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Intent intent = new Intent(mContext.getPackageName()+FIRE_BASE_SENT_ERROR);
                        intent.putExtra(KEY_DATA_FIRE_BASE, itemMessageFireBase.id);
                        mContext.sendBroadcast(intent);
                        realmController.closeRealm();
                    }
                }, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        // With a null download URL, neither broadcast is sent.
                        if(downloadUrl!=null){
                            itemMessageFireBase.linkMMS = downloadUrl.toString();
                            // The link goes into the copy taken before the upload, and finalNumber
                            // keeps this recipient's number.
                            FireBaseController.getFBController().upLoadData(finalNumber, "inbox_child",
                                    itemMessageFireBase, true, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Intent intent = new Intent(mContext.getPackageName() + FIRE_BASE_SENT);
                                                intent.putExtra(KEY_DATA_FIRE_BASE, itemMessageFireBase.id);
                                                mContext.sendBroadcast(intent);
                                            }else{
                                                Intent intent = new Intent(mContext.getPackageName() + FIRE_BASE_SENT_ERROR);
                                                intent.putExtra(KEY_DATA_FIRE_BASE, itemMessageFireBase.id);
                                                mContext.sendBroadcast(intent);
                                            }

                                        }
                                    });
                        }
                    }
                });
                realmController.closeRealm();
            }else{
                // Without an attachment, the converted message is uploaded under the recipient's
                // number at once.
                FireBaseController.getFBController().upLoadData(number, "inbox_child",
                        OtherUntil.convertSmsToFireBase(itemMessage), true, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Intent intent = new Intent(mContext.getPackageName() + FIRE_BASE_SENT);
                                    intent.putExtra(KEY_DATA_FIRE_BASE, itemMessage.realmGet$id());
                                    mContext.sendBroadcast(intent);
                                }else{
                                    Intent intent = new Intent(mContext.getPackageName() + FIRE_BASE_SENT_ERROR);
                                    intent.putExtra(KEY_DATA_FIRE_BASE, itemMessage.realmGet$id());
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        });
                realmController.closeRealm();
            }
        }else if(itemMessage.realmGet$typeMMS()==ItemMessage.IS_SMS){
            // Records the message as outbox in the system SMS store before sending; the platform
            // keeps such writes only from the default SMS app.
            ContentValues values = new ContentValues();
            values.put("address", number);
            values.put("body", itemMessage.realmGet$body());
            values.put("date", System.currentTimeMillis()+"");
            values.put("read", 1);
            values.put("type", ItemMessage.OUTBOX);

            mContext.getContentResolver().insert(Uri.parse("content://sms/"), values);
            SmsManager smsMgr = SmsManager.getDefault();
            Intent intent = new Intent(mContext.getPackageName()+SMS_SENT);
            // Request code 0 with no flags gives every send the same PendingIntent, which carries
            // no per-message extras.
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, intent, 0);

            // Text that fits one part (160 GSM 7-bit or 70 Unicode characters) goes as one part.
            // Longer text is split by divideMessage; with GSM 7-bit text, 200 characters become two
            // parts of up to 153. Only the first part carries the sent PendingIntent, so SMS_SENT
            // fires once.
            ArrayList<String> messageList = smsMgr.divideMessage(itemMessage.realmGet$body());
            if (messageList.size() == 1) {
                smsMgr.sendTextMessage(number, null, itemMessage.realmGet$body(), sentPI, null);
            } else {
                ArrayList<PendingIntent> sendList = new ArrayList<>();
                sendList.add(sentPI);
                smsMgr.sendMultipartTextMessage(number, null, messageList,sendList, null);
            }
            intentBroadcast.setAction(mContext.getPackageName() + SMS_START_SENT);

            Message messageCallBack = new Message();
            messageCallBack.what = WHAT_SENT_COMPLETE;
            handler.sendMessage(messageCallBack);
        }else{
            // MMS needs mobile data. With it off, the handler gets WHAT_NOT_MOBILE_DATA, nothing
            // is sent and the final broadcast has no action.
            if(UntilInternet.isMobileDataEnable(mContext)){
                settings = Settings.get(mContext);
                // With no stored MMSC, default APNs load asynchronously. settings is reassigned
                // only in the callback, so the values read below come from the Settings obtained
                // before it.
                // The library shows its APN choice (a dialog) or a toast, so it runs on the main thread.
                if(TextUtils.isEmpty(settings.getMmsc())){
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApnUtils.initDefaultApns(mContext, new ApnUtils.OnApnFinishedListener() {
                                @Override
                                public void onFinished() {
                                    settings = Settings.get(mContext, true);
                                }
                            });
                        }
                    });
                }

                // Copies MMSC, proxy and port into the library's own settings. setUseSystemSending
                // makes the library pass the MMS to the platform's sending service.
                com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                sendSettings.setMmsc(settings.getMmsc());
                sendSettings.setProxy(settings.getMmsProxy());
                sendSettings.setPort(settings.getMmsPort());
                sendSettings.setUseSystemSending(true);
                Transaction transaction = new Transaction(mContext, sendSettings);
                // The system's sent result comes back as MMS_SENT to BroadcastMessageSent.
                transaction.setExplicitBroadcastForSentMms(new Intent(mContext.getPackageName() + MMS_SENT));

                com.klinker.android.send_message.Message message =  new com.klinker.android.send_message.Message(itemMessage.realmGet$body(),
                        number);
                // IS_MMS_IMG turns the stored bytes into a bitmap; any other MMS type sends
                // dataMMS as audio.
                if(itemMessage.realmGet$typeMMS()==ItemMessage.IS_MMS_IMG){
                    message.addImage(UntilSoundAndImage.byteToBitmap(itemMessage.realmGet$dataMMS()));
                }else{
                    message.addAudio(itemMessage.realmGet$dataMMS());
                }
                // NO_THREAD_ID leaves the choice of conversation thread to the library and the
                // system.
                transaction.sendNewMessage(message, Transaction.NO_THREAD_ID);
                intentBroadcast.setAction(mContext.getPackageName() + MMS_START_SENT);

                Message messageCallBack = new Message();
                messageCallBack.what = WHAT_SENT_COMPLETE;
                handler.sendMessage(messageCallBack);
            }else{
                Message message = new Message();
                message.what = WHAT_NOT_MOBILE_DATA;
                handler.sendMessage(message);
            }
        }
        mContext.sendBroadcast(intentBroadcast);
    }
}
