/*
 * A Realm-persisted conversation thread holding the contact photo URI, name, number, last body,
 * date, read and attachment markers, and a delete flag. Every accessor reads or writes its public
 * field directly. When a Firebase message arrives from a sender with no thread, ServiceMessage
 * builds one of these. It gives it a threadId taken from the current time in milliseconds, sets
 * read and hasAttach to 0, and fills the name and photo from a contact lookup. The popup later
 * reads name and number from the thread that matches a message's threadId.
 */
package com.selvevik.ott.item;

import io.realm.ItemThreadMessageRealmProxyInterface;
import io.realm.RealmObject;

public class ItemThreadMessage extends RealmObject implements ItemThreadMessageRealmProxyInterface {

    public long id;

    public long threadId;

    public String uriPhoto;

    public String name;

    public String number;

    public String body;

    public long date;

    /**
     * Stored as an int rather than a boolean; new Firebase threads get 0.
     */
    public int read;

    /**
     * Also stored as an int; new Firebase threads get 0.
     */
    public int hasAttach;

    public boolean isDel;

    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public String realmGet$uriPhoto() {
        return uriPhoto;
    }

    public void realmSet$uriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    /**
     * When the name is empty, the popup shows the number instead.
     */
    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$number() {
        return number;
    }

    public void realmSet$number(String number) {
        this.number = number;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public long realmGet$date() {
        return date;
    }

    public void realmSet$date(long date) {
        this.date = date;
    }

    public int realmGet$read() {
        return read;
    }

    public void realmSet$read(int read) {
        this.read = read;
    }

    public int realmGet$hasAttach() {
        return hasAttach;
    }

    public void realmSet$hasAttach(int hasAttach) {
        this.hasAttach = hasAttach;
    }

    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    public boolean realmGet$isDel() {
        return isDel;
    }

    public void realmSet$isDel(boolean isDel) {
        this.isDel = isDel;
    }
}
