/*
 * The message shape read from a Firebase snapshot with getValue, then converted to an ItemMessage.
 */
package com.selvevik.ott.item;

public class ItemMessageFireBase {

    public long id;

    public String body;

    public String sender;

    public boolean isImage;

    public String linkMMS;

    public long date;
}
