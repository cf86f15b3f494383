/*
 * Stand-in for the interface that the Realm library's annotation processor generates for
 * ItemThreadMessage (Realm's Android-native code cannot load under Robolectric): the accessors of its
 * stored fields.
 */
package io.realm;

public interface ItemThreadMessageRealmProxyInterface {
    long realmGet$id();
    void realmSet$id(long id);

    String realmGet$uriPhoto();
    void realmSet$uriPhoto(String uriPhoto);

    String realmGet$name();
    void realmSet$name(String name);

    String realmGet$number();
    void realmSet$number(String number);

    String realmGet$body();
    void realmSet$body(String body);

    long realmGet$date();
    void realmSet$date(long date);

    int realmGet$read();
    void realmSet$read(int read);

    int realmGet$hasAttach();
    void realmSet$hasAttach(int hasAttach);

    long realmGet$threadId();
    void realmSet$threadId(long threadId);

    boolean realmGet$isDel();
    void realmSet$isDel(boolean isDel);
}
