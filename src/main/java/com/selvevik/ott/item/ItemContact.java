package com.selvevik.ott.item;

/**
 * One phone number of a contact, as read from the contacts provider.
 */
public class ItemContact {

    private String name;

    private String number;

    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
