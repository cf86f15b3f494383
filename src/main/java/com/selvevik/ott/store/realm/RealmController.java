/*
 * Local Realm store for message threads (ItemThreadMessage) and their messages (ItemMessage),
 * linked by threadId. Each instance opens its own Realm named "imessage.realm" at schema version
 * 11, and callers must call closeRealm when they are done. Writes are wrapped in begin/commit
 * transactions. Lookups by id or threadId take the first match. Number lookups scan every thread
 * with PhoneNumberUtils.compare, so differently formatted numbers can still match.
 */
package com.selvevik.ott.store.realm;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.until.GetSMSInPhone;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class RealmController {
    private Realm realm;

    public RealmController() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("imessage.realm").schemaVersion(11).build();
        // Realm instances are tied to the opening thread, so a controller should be used and
        // closed on the thread that built it.
        this.realm = Realm.getInstance(realmConfiguration);
    }

    /**
     * Deleting threads and messages in one transaction means both sets go together, or neither
     * does if the transaction fails.
     */
    public void clearRealm() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ItemThreadMessage> resultThread = realm.where(ItemThreadMessage.class).findAll();
                resultThread.deleteAllFromRealm();
                RealmResults<ItemMessage> resultMessage = realm.where(ItemMessage.class).findAll();
                resultMessage.deleteAllFromRealm();
            }
        });
    }

    public void putMessage(ItemMessage itemMessage) {
        realm.beginTransaction();
        // copyToRealm stores a managed copy; later changes to itemMessage itself are not saved.
        realm.copyToRealm(itemMessage);
        realm.commitTransaction();
    }

    public RealmResults<ItemMessage> getAllMessageWithThreadId(long threadId) {
        // findAllAsync returns at once, and the results fill in later on this Realm's thread.
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).findAllAsync();
    }

    /**
     * Takes the first thread whose number matches and returns its messages through the async
     * query. Returns null when no thread matches.
     */
    public RealmResults<ItemMessage> getAllMessageWithThreadId(String number) {
        RealmResults<ItemThreadMessage> listThread = getAllThreadMessageNotSync();
        for (ItemThreadMessage item : listThread) {
            if (PhoneNumberUtils.compare(item.realmGet$number(), number)) {
                return getAllMessageWithThreadId(item.realmGet$threadId());
            }
        }
        return null;
    }

    // typeMMS == -1 matches the message regardless of its MMS type
    public ItemMessage getItemContentMessage(long idMessage, int typeMMS) {
        return typeMMS == -1 ? realm.where(ItemMessage.class)
                .equalTo("id", idMessage).findFirst() :
                realm.where(ItemMessage.class)
                        .equalTo("id", idMessage)
                        .equalTo("typeMMS", typeMMS).findFirst();
    }

    /**
     * Copies dataMMS, body, type and typeMMS onto the stored message with the same id. The lookup
     * runs before the transaction, and that id must already exist.
     */
    public void updateContentMessage(ItemMessage itemMessage) {
        ItemMessage item = realm.where(ItemMessage.class).equalTo("id", itemMessage.realmGet$id()).findFirst();
        realm.beginTransaction();
        item.realmSet$dataMMS(itemMessage.realmGet$dataMMS());
        item.realmSet$body(itemMessage.realmGet$body());
        item.realmSet$type(itemMessage.realmGet$type());
        item.realmSet$typeMMS(itemMessage.realmGet$typeMMS());
        realm.commitTransaction();
    }

    public void updateContentMessage(long idMessage, int typeMessage) {
        ItemMessage item = realm.where(ItemMessage.class).equalTo("id", idMessage).findFirst();
        realm.beginTransaction();
        item.realmSet$type(typeMessage);
        realm.commitTransaction();
    }

    /**
     * Replaces only the MMS payload; the message with idMessage must already be stored.
     */
    public void updateDataMmsMessage(long idMessage, byte[] data) {
        ItemMessage item = realm.where(ItemMessage.class).equalTo("id", idMessage).findFirst();
        realm.beginTransaction();
        item.realmSet$dataMMS(data);
        realm.commitTransaction();
    }

    public void delContentMessage(long idMessage) {
        ItemMessage item = realm.where(ItemMessage.class).equalTo("id", idMessage).findFirst();
        realm.beginTransaction();
        item.deleteFromRealm();
        realm.commitTransaction();
    }

    public void putThreadMessage(ItemThreadMessage threadMessage) {
        realm.beginTransaction();
        realm.copyToRealm(threadMessage);
        realm.commitTransaction();
    }

    public RealmResults<ItemThreadMessage> getAllThreadMessage() {
        return realm.where(ItemThreadMessage.class).findAllAsync();
    }

    public RealmResults<ItemThreadMessage> getAllThreadMessageNotSync() {
        return realm.where(ItemThreadMessage.class).findAll();
    }

    /**
     * Marks the thread as read by setting read to 1; the thread must exist.
     */
    public void readAllMessage(long threadId) {
        ItemThreadMessage item = realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
        realm.beginTransaction();
        item.realmSet$read(1);
        realm.commitTransaction();
    }

    /**
     * Updates an existing thread's body, date, read and hasAttach, leaving its name and number
     * untouched; a thread not yet stored is inserted whole instead.
     */
    public void updateThreadMessage(ItemThreadMessage threadMessage) {
        ItemThreadMessage item = realm.where(ItemThreadMessage.class).equalTo("threadId", threadMessage.realmGet$threadId()).findFirst();
        if (item != null) {
            realm.beginTransaction();
            item.realmSet$body(threadMessage.realmGet$body());
            item.realmSet$date(threadMessage.realmGet$date());
            item.realmSet$read(threadMessage.realmGet$read());
            item.realmSet$hasAttach(threadMessage.realmGet$hasAttach());
            realm.commitTransaction();
        } else {
            putThreadMessage(threadMessage);
        }
    }

    /**
     * Returns false and writes nothing when no thread has this id.
     */
    public boolean updateThreadMessage(long threadId, String body, long date, int read) {
        ItemThreadMessage item = realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
        if (item != null) {
            realm.beginTransaction();
            item.realmSet$body(body);
            item.realmSet$date(date);
            item.realmSet$read(read);
            realm.commitTransaction();
            return true;
        }
        return false;
    }

    /**
     * Removes the thread and all of its messages in a single transaction; both queries run before
     * it begins.
     */
    public void removeThreadMessage(long threadId) {
        RealmResults<ItemThreadMessage> resultThread = realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findAll();
        RealmResults<ItemMessage> resultMessage = realm.where(ItemMessage.class).equalTo("threadId", threadId).findAll();
        realm.beginTransaction();
        resultThread.deleteAllFromRealm();
        resultMessage.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public ItemThreadMessage itemThreadMessage(long threadId) {
        return realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
    }

    // Returns -1 when no thread matches the number
    public long getThreadIdWithNumber(String number) {
        // Scans in stored order, so the first matching thread wins.
        RealmResults<ItemThreadMessage> resultThread = realm.where(ItemThreadMessage.class).findAll();
        for (ItemThreadMessage item : resultThread) {
            if (PhoneNumberUtils.compare(number, item.realmGet$number())) {
                return item.realmGet$threadId();
            }
        }
        return -1L;
    }

    /**
     * A single transaction covers every contact lookup. getNamePhoto's index 0 becomes the name
     * and index 1 the photo URI.
     */
    public void updateAllContact(Context context) {
        RealmResults<ItemThreadMessage> resultThread = realm.where(ItemThreadMessage.class).findAll();
        realm.beginTransaction();
        for (ItemThreadMessage item : resultThread) {
            String[] dataContact = GetSMSInPhone.getNamePhoto(context, item.realmGet$number());
            item.realmSet$name(dataContact[0]);
            item.realmSet$uriPhoto(dataContact[1]);
        }
        realm.commitTransaction();
    }

    /**
     * Closes this instance's Realm; the controller must not be used afterwards.
     */
    public void closeRealm() {
        realm.close();
    }
}
