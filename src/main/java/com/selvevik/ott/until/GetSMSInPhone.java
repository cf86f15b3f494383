/*
 * Turns rows from the system thread, SMS, MMS and contact providers into ItemThreadMessage and
 * ItemMessage objects. It also writes read marks and deletions back to the providers and to Realm.
 * Each reader queries with one of the fixed column arrays, reads the columns by position and
 * closes the cursor. A null cursor gives an empty result, never an exception. readMms makes two
 * more queries per message (parts, then address), and threadMessage makes two more per thread
 * (recipient number, then contact). The cost therefore grows with the number of rows. Each writer
 * opens a RealmController for one call and closes it afterwards.
 */
package com.selvevik.ott.until;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the phone's own SMS, MMS and contacts providers into the app's items, and writes read
 * marks and deletions back to them.
 */
public class GetSMSInPhone {

    /**
     * The simple=true parameter makes the threads provider return one row per conversation, with
     * the snippet, recipient ids and read state.
     */
    private static final Uri THREADS_URI = Telephony.Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    /**
     * The column order is relied on: readers use indexes 0 to 5 in exactly this order.
     */
    private static final String[] THREAD_COLUMNS = {Telephony.Threads._ID, Telephony.Threads.DATE,
            Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.READ,
            Telephony.Threads.HAS_ATTACHMENT};

    /**
     * readSms reads these by index. ADDRESS at index 2 goes to sender or receiver depending on
     * TYPE at index 5.
     */
    private static final String[] SMS_COLUMNS = {Telephony.Sms._ID, Telephony.Sms.THREAD_ID,
            Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE};

    private static final String[] MMS_COLUMNS = {Telephony.Mms._ID, Telephony.Mms.THREAD_ID,
            Telephony.Mms.DATE, Telephony.Mms.MESSAGE_BOX};

    /**
     * Sorting on _id as well keeps rows with the same date in a stable order.
     */
    private static final String NEWEST_FIRST = "date DESC, _id DESC";

    // PduHeaders address types: the sender of a received MMS, the recipient of a sent one.
    private static final int MMS_FROM = 137;
    private static final int MMS_TO = 151;

    /**
     * Every conversation, newest first, or only the newest one when newestOnly is set.
     */
    public static ArrayList<ItemThreadMessage> threadMessage(Context context, boolean newestOnly) {
        ArrayList<ItemThreadMessage> arrThread = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(THREADS_URI, THREAD_COLUMNS, null, null, NEWEST_FIRST);
        if (cursor == null) {
            return arrThread;
        }
        // moveToNext is checked first, so with newestOnly the cursor moves past the first row once
        // more and the loop then stops with one item.
        while (cursor.moveToNext() && !(newestOnly && arrThread.size() == 1)) {
            ItemThreadMessage thread = new ItemThreadMessage();
            // Both id and threadId take the thread's _id, so a thread item is keyed by its
            // conversation.
            thread.realmSet$id(cursor.getLong(0));
            thread.realmSet$threadId(cursor.getLong(0));
            thread.realmSet$date(cursor.getLong(1));
            // Only the first recipient's number is used, so a group thread shows and looks up a
            // single contact.
            thread.realmSet$number(threadNumber(resolver, cursor.getString(2)));
            // An MMS leaves the snippet empty, which the list shows as an MMS.
            String snippet = cursor.getString(3);
            thread.realmSet$body(snippet == null ? "" : snippet);
            thread.realmSet$read(cursor.getInt(4));
            thread.realmSet$hasAttach(cursor.getInt(5));
            // This is one contacts query per thread, on top of the address query above.
            String[] namePhoto = getNamePhoto(context, thread.realmGet$number());
            thread.realmSet$name(namePhoto[0]);
            thread.realmSet$uriPhoto(namePhoto[1]);
            arrThread.add(thread);
        }
        cursor.close();
        return arrThread;
    }

    /**
     * Every SMS and MMS of the phone.
     */
    public static ArrayList<ItemMessage> contentMessage(Context context) {
        ArrayList<ItemMessage> arrMessage = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // SMS rows come first and MMS rows are appended after them. Each block is newest first,
        // but the whole list is not sorted by date.
        Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, SMS_COLUMNS, null, null, NEWEST_FIRST);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                arrMessage.add(readSms(cursor));
            }
            cursor.close();
        }
        cursor = resolver.query(Telephony.Mms.CONTENT_URI, MMS_COLUMNS, null, null, NEWEST_FIRST);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                arrMessage.add(readMms(resolver, cursor));
            }
            cursor.close();
        }
        return arrMessage;
    }

    /**
     * The newest SMS of a box such as "inbox" or "outbox", or null when the box is empty.
     */
    public static ItemMessage getNewSms(Context context, String box) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, box),
                SMS_COLUMNS, null, null, NEWEST_FIRST);
        ItemMessage message = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = readSms(cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * The newest MMS of a box such as "inbox" or "outbox", of any box for "", or null.
     */
    public static ItemMessage getNewMms(Context context, String box) {
        ContentResolver resolver = context.getContentResolver();
        // An empty box means the whole MMS table, so the newest MMS of any box is returned.
        Uri uri = box.isEmpty() ? Telephony.Mms.CONTENT_URI : Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, box);
        Cursor cursor = resolver.query(uri, MMS_COLUMNS, null, null, NEWEST_FIRST);
        ItemMessage message = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = readMms(resolver, cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * The contact's name and photo uri for a number; each is "" when there is none.
     */
    public static String[] getNamePhoto(Context context, String number) {
        String[] namePhoto = {"", ""};
        // The number is encoded so characters such as + or spaces stay a single path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A contact row may lack a name or photo, and null is turned into "" so callers
                // never see null.
                namePhoto[0] = cursor.getString(0) == null ? "" : cursor.getString(0);
                namePhoto[1] = cursor.getString(1) == null ? "" : cursor.getString(1);
            }
            cursor.close();
        }
        return namePhoto;
    }

    /**
     * Marks every message of the thread read, on the phone and in Realm.
     */
    public static void readAllThreadMessage(Context context, long threadId) {
        ContentValues read = new ContentValues();
        read.put(Telephony.Sms.READ, 1);
        String where = Telephony.Sms.THREAD_ID + "=? AND " + Telephony.Sms.READ + "=0";
        String[] args = {String.valueOf(threadId)};
        context.getContentResolver().update(Telephony.Sms.CONTENT_URI, read, where, args);
        // The same where clause works here because the MMS table uses the same column names,
        // thread_id and read.
        context.getContentResolver().update(Telephony.Mms.CONTENT_URI, read, where, args);
        // Realm is changed after both providers, and the instance is closed whatever
        // readAllMessage does.
        RealmController realmController = new RealmController();
        realmController.readAllMessage(threadId);
        realmController.closeRealm();
    }

    /**
     * Deletes one message from the phone (an SMS or an MMS; a Firebase message is only in Realm)
     * and from Realm.
     */
    public static void delContentMessage(Context context, long id, int typeMMS) {
        // IS_SMS deletes from the SMS table and IS_FIRE_BASE touches no provider. Any other value
        // is treated as an MMS id.
        if (typeMMS == ItemMessage.IS_SMS) {
            context.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), null, null);
        } else if (typeMMS != ItemMessage.IS_FIRE_BASE) {
            context.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id), null, null);
        }
        // The Realm row is removed with the same id in every case.
        RealmController realmController = new RealmController();
        realmController.delContentMessage(id);
        realmController.closeRealm();
    }

    private static ItemMessage readSms(Cursor cursor) {
        ItemMessage message = new ItemMessage();
        message.realmSet$id(cursor.getLong(0));
        message.realmSet$threadId(cursor.getLong(1));
        // Index 3 is BODY and index 2 is ADDRESS; the order follows SMS_COLUMNS, not the order of
        // these calls.
        message.realmSet$body(cursor.getString(3));
        message.realmSet$date(cursor.getLong(4));
        message.realmSet$type(cursor.getInt(5));
        message.realmSet$typeMMS(ItemMessage.IS_SMS);
        // For an INBOX message the address is the sender; for sent, draft, outbox and other types
        // it is the receiver.
        if (message.realmGet$type() == ItemMessage.INBOX) {
            message.realmSet$sender(cursor.getString(2));
        } else {
            message.realmSet$reciever(cursor.getString(2));
        }
        return message;
    }

    /**
     * An MMS with its text, its picture or sound bytes and its address. The provider keeps MMS
     * dates in seconds.
     */
    private static ItemMessage readMms(ContentResolver resolver, Cursor cursor) {
        ItemMessage message = new ItemMessage();
        long id = cursor.getLong(0);
        message.realmSet$id(id);
        message.realmSet$threadId(cursor.getLong(1));
        // MMS dates are turned into milliseconds to match SMS dates. For example, 1,000 s is
        // stored as 1,000,000 ms.
        message.realmSet$date(cursor.getLong(2) * 1000L);
        message.realmSet$type(cursor.getInt(3));
        // The body starts empty so the text parts can be appended to it.
        message.realmSet$body("");
        Uri uriMessage = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
        Cursor parts = resolver.query(Uri.withAppendedPath(uriMessage, "part"), new String[]{Telephony.Mms.Part._ID,
                Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part.TEXT}, null, null, null);
        if (parts != null) {
            while (parts.moveToNext()) {
                // String.valueOf turns a null content type into "null", so the comparisons below
                // cannot throw.
                String contentType = String.valueOf(parts.getString(1));
                if (contentType.equals("text/plain")) {
                    // Several text parts are joined in the order the provider returns them.
                    message.realmSet$body(message.realmGet$body() + parts.getString(2));
                } else if (contentType.startsWith("image/") || contentType.startsWith("audio/")) {
                    boolean isImage = contentType.startsWith("image/");
                    // If there are several image or audio parts, the last one decides the type and
                    // the bytes.
                    message.realmSet$typeMMS(isImage ? ItemMessage.IS_MMS_IMG : ItemMessage.IS_MMS_AUDIO);
                    message.realmSet$isImage(isImage);
                    // The data stays null when the part cannot be read.
                    message.realmSet$dataMMS(readPart(resolver, parts.getLong(0)));
                }
            }
            parts.close();
        }
        boolean inbox = message.realmGet$type() == ItemMessage.INBOX;
        Cursor address = resolver.query(Uri.withAppendedPath(uriMessage, "addr"), new String[]{Telephony.Mms.Addr.ADDRESS},
                Telephony.Mms.Addr.TYPE + "=?", new String[]{String.valueOf(inbox ? MMS_FROM : MMS_TO)}, null);
        if (address != null) {
            if (address.moveToFirst()) {
                if (inbox) {
                    message.realmSet$sender(address.getString(0));
                } else {
                    message.realmSet$reciever(address.getString(0));
                }
            }
            address.close();
        }
        return message;
    }

    private static byte[] readPart(ContentResolver resolver, long partId) {
        try {
            InputStream inputStream = resolver.openInputStream(ContentUris.withAppendedId(Uri.parse("content://mms/part"), partId));
            byte[] data = UntilSoundAndImage.readBytes(inputStream);
            inputStream.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The address of a thread's first recipient.
     */
    private static String threadNumber(ContentResolver resolver, String recipientIds) {
        String number = "";
        // Recipient ids are separated by spaces. For "12 34", only "12" is looked up.
        String firstId = recipientIds == null ? "" : recipientIds.trim().split(" ")[0];
        Cursor cursor = resolver.query(Uri.parse("content://mms-sms/canonical-address/" + firstId),
                new String[]{Telephony.CanonicalAddressesColumns.ADDRESS}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
            cursor.close();
        }
        // Returns "" when no canonical address row is found.
        return number;
    }
}
