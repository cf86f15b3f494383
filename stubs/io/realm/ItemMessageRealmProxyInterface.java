/*
 * Stand-in for the interface that the Realm library's annotation processor generates for
 * ItemMessage (Realm's Android-native code cannot load under Robolectric): the accessors of its
 * stored fields.
 */
package io.realm;

public interface ItemMessageRealmProxyInterface {
    long realmGet$id();
    void realmSet$id(long id);

    long realmGet$threadId();
    void realmSet$threadId(long threadId);

    long realmGet$date();
    void realmSet$date(long date);

    int realmGet$type();
    void realmSet$type(int type);

    String realmGet$body();
    void realmSet$body(String body);

    String realmGet$sender();
    void realmSet$sender(String sender);

    String realmGet$reciever();
    void realmSet$reciever(String reciever);

    int realmGet$typeMMS();
    void realmSet$typeMMS(int typeMMS);

    byte[] realmGet$dataMMS();
    void realmSet$dataMMS(byte[] dataMMS);

    boolean realmGet$isImage();
    void realmSet$isImage(boolean isImage);

    String realmGet$linkMMS();
    void realmSet$linkMMS(String linkMMS);
}
