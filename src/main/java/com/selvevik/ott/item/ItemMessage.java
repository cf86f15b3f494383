/*
 * A Realm-persisted message record with public fields that the realmGet$ and realmSet$ accessors
 * read and write directly. The constants give the codes stored in typeMMS and in type.
 * ServiceMessage fills these records from Firebase data and reads them back to build its popup.
 */
package com.selvevik.ott.item;

import io.realm.ItemMessageRealmProxyInterface;
import io.realm.RealmObject;

public class ItemMessage extends RealmObject implements ItemMessageRealmProxyInterface {

    /**
     * These are the values for typeMMS. The popup shows the body only for IS_SMS and IS_FIRE_BASE;
     * the other two codes get a fixed placeholder line instead.
     */
    public static final int IS_SMS = 0;

    public static final int IS_MMS_IMG = 1;

    public static final int IS_MMS_AUDIO = 2;

    public static final int IS_FIRE_BASE = 3;

    /**
     * These are the values for type. ServiceMessage sets INBOX on each message it builds from
     * Firebase data.
     */
    public static final int INBOX = 1;

    public static final int SENT = 2;

    public static final int DRAFT = 3;

    public static final int OUTBOX = 4;

    public static final int FAILED = 5;

    public long id;

    public long threadId;

    public long date;

    public int type;

    public String body;

    public String sender;

    public String reciever;

    public int typeMMS;

    public byte[] dataMMS; //image or audio

    public boolean isImage;

    public String linkMMS;

    /**
     * Every accessor copies straight to or from its public field with no checks, so null strings
     * and arrays pass through unchanged.
     */
    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    public long realmGet$date() {
        return date;
    }

    public void realmSet$date(long date) {
        this.date = date;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public String realmGet$sender() {
        return sender;
    }

    public void realmSet$sender(String sender) {
        this.sender = sender;
    }

    public String realmGet$reciever() {
        return reciever;
    }

    public void realmSet$reciever(String reciever) {
        this.reciever = reciever;
    }

    public int realmGet$typeMMS() {
        return typeMMS;
    }

    public void realmSet$typeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    public byte[] realmGet$dataMMS() {
        return dataMMS;
    }

    public void realmSet$dataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    public boolean realmGet$isImage() {
        return isImage;
    }

    public void realmSet$isImage(boolean isImage) {
        this.isImage = isImage;
    }

    public String realmGet$linkMMS() {
        return linkMMS;
    }

    public void realmSet$linkMMS(String linkMMS) {
        this.linkMMS = linkMMS;
    }
}
