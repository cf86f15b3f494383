package phoneproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the phone's own providers: Android's telephony, contacts and media providers belong
 * to the host and are absent under Robolectric. One in-memory SQLite database keeps their tables
 * under Android's names and columns, for the authorities in AUTHORITIES:
 * sms (content://sms, /inbox /sent /draft /outbox /failed /queued, /#, /conversations/#),
 * mms (content://mms, /inbox /sent /drafts /outbox, /#, /part, /part/#, /#/part,
 * /#/addr; a part's bytes are read and written through openFile), mms-sms (/conversations: the
 * threads, /conversations/#, /threadID?recipient=..., /canonical-address/#),
 * com.android.contacts (/contacts, /contacts/#, /contacts/#/photo, /data/phones,
 * /phone_lookup/number) and media (/external/images/media, /#).
 * As on a phone, a box uri limits queries and deletes to its box (an update goes by the selection
 * alone), an SMS insert finds or opens the thread of its address, and every write brings the
 * threads' date, snippet, read, count and attachment flag up to date. A column that an insert or a
 * query names and a table lacks is added, so the MMS library's rows fit (pdu has ct_l from the start:
 * the library selects by it before any row has it). MMS ids start at 1000, clear
 * of SMS ids. A contact is one row (display_name, number, photo_file: a picture file), not raw
 * contacts with data rows.
 */
public class PhoneProvider extends ContentProvider {

    public static final String[] AUTHORITIES = {"sms", "mms", "mms-sms", "com.android.contacts", "media"};

    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private static final String[] SCHEMA = {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT -1, type INTEGER, body TEXT)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
                    + " msg_box INTEGER, read INTEGER DEFAULT 0, sub TEXT, ct_t TEXT, m_type INTEGER, ct_l TEXT)",
            "INSERT INTO sqlite_sequence (name, seq) VALUES ('pdu', 999)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                    + " name TEXT, chset INTEGER, cid TEXT, cl TEXT, _data TEXT, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                    + " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1, has_attachment INTEGER DEFAULT 0)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)",
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, number TEXT, photo_file TEXT)",
            "CREATE VIEW phones AS SELECT _id, _id AS contact_id, lookup, display_name, number, number AS data1,"
                    + " CASE WHEN photo_file IS NULL THEN NULL"
                    + " ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri FROM contacts",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE VIEW msgs AS SELECT thread_id, date, body AS snippet, read FROM sms"
                    + " UNION ALL SELECT thread_id, date * 1000, sub, read FROM pdu"
    };

    private static final String REFRESH_THREADS = "UPDATE threads SET"
            + " message_count = (SELECT COUNT(*) FROM msgs WHERE thread_id = threads._id),"
            + " date = IFNULL((SELECT MAX(date) FROM msgs WHERE thread_id = threads._id), date),"
            + " snippet = (SELECT snippet FROM msgs WHERE thread_id = threads._id ORDER BY date DESC LIMIT 1),"
            + " read = NOT EXISTS (SELECT 1 FROM msgs WHERE thread_id = threads._id AND read = 0),"
            + " has_attachment = EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid = pdu._id"
            + " WHERE pdu.thread_id = threads._id AND part.ct NOT IN ('text/plain', 'application/smil'))";

    private static SQLiteDatabase db;

    /**
     * Starts over with empty tables.
     */
    public static synchronized void reset() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (db == null) {
            reset();
        }
        return db;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets null here, unlike the phone's providers, which answer with the MIME type
        // of the rows the uri names.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        if ("mms-sms".equals(uri.getAuthority()) && first.equals("threadID")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadFor(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        if ("com.android.contacts".equals(uri.getAuthority()) && first.equals("phone_lookup")) {
            return lookup(projection, segments.size() > 1 ? segments.get(1) : "");
        }
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        synchronized (PhoneProvider.class) {
            if (projection != null && target.table.equals(target.view)) {
                ensureColumns(target.table, Arrays.asList(projection));
            }
            return db().query(target.view, projection, target.where(selection, true),
                    target.args(selectionArgs, true), null, null, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        row.putAll(target.preset);
        long now = System.currentTimeMillis();
        Uri base = uri;
        switch (target.table) {
            case "sms":
                base = Uri.parse("content://sms");
                if (row.getAsInteger("type") == null) {
                    row.put("type", 1);
                }
                if (!row.containsKey("date")) {
                    row.put("date", now);
                }
                if (!row.containsKey("read")) {
                    row.put("read", row.getAsInteger("type") == 1 ? 0 : 1);
                }
                Long thread = row.getAsLong("thread_id");
                if ((thread == null || thread == 0) && !TextUtils.isEmpty(row.getAsString("address"))) {
                    row.put("thread_id", threadFor(Arrays.asList(row.getAsString("address"))));
                }
                break;
            case "pdu":
                base = Uri.parse("content://mms");
                if (!row.containsKey("date")) {
                    row.put("date", now / 1000);
                }
                if (!row.containsKey("read")) {
                    row.put("read", Integer.valueOf(1).equals(row.getAsInteger("msg_box")) ? 0 : 1);
                }
                break;
            case "part":
                base = Uri.parse("content://mms/part");
                String type = row.getAsString("ct");
                if (!"text/plain".equals(type) && !"application/smil".equals(type) && !row.containsKey("_data")) {
                    File dir = new File(getContext().getFilesDir(), "parts");
                    dir.mkdirs();
                    row.put("_data", new File(dir, "PART_" + System.nanoTime()).getPath());
                }
                break;
            // An insert under com.android.contacts stores a contact row here, while the phone's
            // contacts provider refuses inserts into /contacts and makes contacts only from raw
            // contacts.
            case "contacts":
                base = ContactsContract.Contacts.CONTENT_URI;
                if (!row.containsKey("lookup")) {
                    row.put("lookup", "lookup" + now + System.nanoTime());
                }
                break;
            case "images":
                if (!row.containsKey("date_added")) {
                    row.put("date_added", now / 1000);
                }
                break;
        }
        long id;
        synchronized (PhoneProvider.class) {
            ensureColumns(target.table, row.keySet());
            id = db().insert(target.table, null, row);
            db().execSQL(REFRESH_THREADS);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null || values == null || values.size() == 0) {
            return 0;
        }
        int count;
        synchronized (PhoneProvider.class) {
            ensureColumns(target.table, values.keySet());
            count = db().update(target.table, values, target.where(selection, false), target.args(selectionArgs, false));
            db().execSQL(REFRESH_THREADS);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null) {
            return 0;
        }
        String where = target.where(selection, true);
        String[] args = target.args(selectionArgs, true);
        int count = 0;
        synchronized (PhoneProvider.class) {
            if (target.table.equals("threads")) {
                // A conversation goes with all its messages.
                Cursor cursor = db().query("threads", new String[]{"_id"}, where, args, null, null, null);
                while (cursor.moveToNext()) {
                    String[] thread = {cursor.getString(0)};
                    count += db().delete("sms", "thread_id=?", thread) + deleteMms("thread_id=?", thread);
                }
                cursor.close();
            } else if (target.table.equals("pdu")) {
                count = deleteMms(where, args);
            } else {
                count = db().delete(target.table, where, args);
            }
            db().execSQL(REFRESH_THREADS);
            db().delete("threads", "message_count=0", null);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target = target(uri);
        String path = null;
        if (target != null && target.where != null) {
            String column = target.table.equals("contacts") ? "photo_file" : "_data";
            Cursor cursor = db().query(target.table, new String[]{column}, target.where(null, false),
                    target.args(null, false), null, null, null);
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The thread of these recipients, opened when there is none (Telephony.Threads.getOrCreateThreadId
     * asks content://mms-sms/threadID for it). Numbers match as PhoneNumberUtils.compare has them.
     */
    private static synchronized long threadFor(List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String recipient : recipients) {
            ids.add(canonicalId(recipient));
        }
        String key = TextUtils.join(" ", ids);
        Cursor cursor = db().query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues thread = new ContentValues();
        thread.put("recipient_ids", key);
        thread.put("date", System.currentTimeMillis());
        return db().insert("threads", null, thread);
    }

    private static long canonicalId(String address) {
        Cursor cursor = db().query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (PhoneNumberUtils.compare(address, cursor.getString(1))) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        row.put("address", address);
        return db().insert("canonical_addresses", null, row);
    }

    private static int deleteMms(String where, String[] args) {
        String messages = " IN (SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where) + ")";
        db().delete("part", "mid" + messages, args);
        db().delete("addr", "msg_id" + messages, args);
        return db().delete("pdu", where, args);
    }

    /**
     * PhoneLookup: the contacts whose number matches, as PhoneNumberUtils.compare has it.
     */
    private static Cursor lookup(String[] projection, String number) {
        Cursor all = db().query("phones", null, null, null, null, null, null);
        String[] columns = projection != null ? projection : all.getColumnNames();
        MatrixCursor result = new MatrixCursor(columns);
        while (all.moveToNext()) {
            if (PhoneNumberUtils.compare(number, all.getString(all.getColumnIndex("number")))) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = all.getColumnIndex(columns[i]);
                    row[i] = index < 0 ? null : all.getString(index);
                }
                result.addRow(row);
            }
        }
        all.close();
        return result;
    }

    /**
     * A missing column is added here instead of failing as on a phone, where SQLite rejects an
     * insert, update or projection that names a column the table lacks.
     */
    private static void ensureColumns(String table, Collection<String> names) {
        Set<String> have = new HashSet<>();
        Cursor cursor = db().rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            have.add(cursor.getString(1).toLowerCase());
        }
        cursor.close();
        for (String name : names) {
            if (name.matches("[A-Za-z_]\\w*") && have.add(name.toLowerCase())) {
                db().execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
            }
        }
    }

    private static boolean isNumber(String segment) {
        return segment.matches("\\d+");
    }

    /**
     * The rows a uri names: null for a uri the phone's providers don't answer.
     */
    private static Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        String second = segments.size() > 1 ? segments.get(1) : "";
        Target target;
        switch (String.valueOf(uri.getAuthority())) {
            case "sms":
                target = new Target("sms", "sms");
                if (first.equals("conversations") && isNumber(second)) {
                    return target.match("thread_id", second, false);
                }
                if (!first.isEmpty() && !isNumber(first) && SMS_BOXES.indexOf(first) < 0) {
                    return null;
                }
                return target.box("type", SMS_BOXES.indexOf(first)).byId(segments);
            case "mms":
                if (first.equals("part")) {
                    return new Target("part", "part").byId(segments);
                }
                if (isNumber(first) && (second.equals("part") || second.equals("addr"))) {
                    return second.equals("part") ? new Target("part", "part").match("mid", first, true)
                            : new Target("addr", "addr").match("msg_id", first, true);
                }
                if (!first.isEmpty() && !isNumber(first) && MMS_BOXES.indexOf(first) < 0) {
                    return null;
                }
                return new Target("pdu", "pdu").box("msg_box", MMS_BOXES.indexOf(first)).byId(segments);
            case "mms-sms":
                if (first.equals("conversations")) {
                    return new Target("threads", "threads").byId(segments);
                }
                if (first.startsWith("canonical-address")) {
                    return new Target("canonical_addresses", "canonical_addresses").byId(segments);
                }
                return null;
            case "com.android.contacts":
                // Every contacts uri reads the phones view, so rows of /contacts carry number and
                // data1 here, columns that the phone's Contacts table does not have.
                target = new Target("contacts", "phones");
                return first.equals("contacts") && isNumber(second) ? target.match("_id", second, false) : target;
            case "media":
                return new Target("images", "images").byId(segments);
            default:
                return null;
        }
    }

    private static class Target {
        final String table;
        final String view;
        final ContentValues preset = new ContentValues();
        String where;
        final ArrayList<String> args = new ArrayList<>();
        String box;
        String boxValue;

        Target(String table, String view) {
            this.table = table;
            this.view = view;
        }

        Target match(String column, String value, boolean onInsert) {
            where = DatabaseUtils.concatenateWhere(where, column + "=?");
            args.add(value);
            if (onInsert) {
                preset.put(column, value);
            }
            return this;
        }

        Target box(String column, int value) {
            if (value > 0) {
                box = column + "=?";
                boxValue = String.valueOf(value);
                preset.put(column, value);
            }
            return this;
        }

        Target byId(List<String> segments) {
            String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            return isNumber(last) ? match("_id", last, false) : this;
        }

        String where(String selection, boolean withBox) {
            String own = withBox && box != null ? DatabaseUtils.concatenateWhere(where, box) : where;
            return DatabaseUtils.concatenateWhere(selection, own);
        }

        String[] args(String[] selectionArgs, boolean withBox) {
            ArrayList<String> own = new ArrayList<>(args);
            if (withBox && box != null) {
                own.add(boxValue);
            }
            return DatabaseUtils.appendSelectionArgs(selectionArgs, own.toArray(new String[0]));
        }
    }
}
