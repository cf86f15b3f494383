/*
 * Reads a pipe-separated seed file line by line and inserts each record through the
 * ContentResolver, choosing the table by the first field: contact, image (copied into the public
 * Pictures folder first), sms, or mms (handed to mms, which inserts the message, then its parts
 * and address under the returned uri). Blank lines and lines starting with # are skipped, and any
 * other first field throws IOException.
 */
package phoneproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

/**
 * Part of the stand-in for the phone's own providers (the host's, absent under Robolectric): fills
 * them from a seed file such as seed.txt beside this class, through the ContentResolver, with what a
 * phone in use holds: contacts, pictures in the gallery and conversations. The file's lines and its
 * times are described at its top; files it names lie beside it.
 */
public final class PhoneSeed {

    private PhoneSeed() {
    }

    public static void load(Context context, File seed) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        File dir = seed.getAbsoluteFile().getParentFile();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The -1 limit keeps trailing empty fields, so an mms line ending in "|" still has
                // an empty field[6] and gets no text part.
                String[] field = line.split("\\|", -1);
                ContentValues values = new ContentValues();
                switch (field[0]) {
                    case "contact":
                        values.put(ContactsContract.Contacts.DISPLAY_NAME, field[1]);
                        values.put("number", field[2]);
                        if (field.length > 3) {
                            values.put("photo_file", new File(dir, field[3]).getPath());
                        }
                        resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
                        break;
                    case "image":
                        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        pictures.mkdirs();
                        File picture = new File(pictures, field[1]);
                        Files.copy(new File(dir, field[1]).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        values.put(MediaStore.Images.Media.DATA, picture.getPath());
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        break;
                    case "sms":
                        values.put(Telephony.Sms.ADDRESS, field[1]);
                        values.put(Telephony.Sms.TYPE, Integer.parseInt(field[2]));
                        values.put(Telephony.Sms.DATE, time(field[3]));
                        values.put(Telephony.Sms.READ, Integer.parseInt(field[4]));
                        values.put(Telephony.Sms.BODY, field[5]);
                        resolver.insert(Telephony.Sms.CONTENT_URI, values);
                        break;
                    case "mms":
                        mms(context, field, dir);
                        break;
                    default:
                        throw new IOException("Unknown seed line: " + line);
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * An MMS as a phone stores one: the message, its picture part (bytes written through the part's
     * uri), an optional text part, and its address (from for the inbox, to for sent).
     */
    private static void mms(Context context, String[] field, File dir) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        boolean inbox = field[2].equals("1");
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, field[1]));
        // MMS dates are stored in seconds while SMS dates are in milliseconds, so "40m" becomes
        // now minus 2,400,000 ms and is then divided by 1000.
        values.put(Telephony.Mms.DATE, time(field[3]) / 1000);
        values.put(Telephony.Mms.READ, Integer.parseInt(field[4]));
        // PduHeaders message types: retrieve-conf for a received MMS, send-req for a sent one.
        values.put(Telephony.Mms.MESSAGE_TYPE, inbox ? 132 : 128);
        values.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        Uri message = resolver.insert(inbox ? Telephony.Mms.Inbox.CONTENT_URI : Telephony.Mms.Sent.CONTENT_URI, values);

        ContentValues image = new ContentValues();
        image.put(Telephony.Mms.Part.CONTENT_TYPE, "image/png");
        image.put(Telephony.Mms.Part.NAME, field[5]);
        image.put(Telephony.Mms.Part.CONTENT_LOCATION, field[5]);
        Uri part = resolver.insert(Uri.withAppendedPath(message, "part"), image);
        OutputStream out = resolver.openOutputStream(part);
        try {
            Files.copy(new File(dir, field[5]).toPath(), out);
        } finally {
            out.close();
        }
        if (field.length > 6 && !field[6].isEmpty()) {
            ContentValues text = new ContentValues();
            text.put(Telephony.Mms.Part.CONTENT_TYPE, "text/plain");
            text.put(Telephony.Mms.Part.SEQ, 1);
            text.put(Telephony.Mms.Part.TEXT, field[6]);
            resolver.insert(Uri.withAppendedPath(message, "part"), text);
        }
        ContentValues address = new ContentValues();
        address.put(Telephony.Mms.Addr.ADDRESS, field[1]);
        // PduHeaders FROM and TO; 106 is UTF-8.
        address.put(Telephony.Mms.Addr.TYPE, inbox ? 137 : 151);
        address.put(Telephony.Mms.Addr.CHARSET, 106);
        resolver.insert(Uri.withAppendedPath(message, "addr"), address);
    }

    /**
     * "40m" is forty minutes ago; "3d 09:15" is 09:15 three days before today.
     */
    private static long time(String when) {
        if (when.endsWith("m")) {
            return System.currentTimeMillis() - Long.parseLong(when.substring(0, when.length() - 1)) * 60000L;
        }
        // "3d 09:15" splits on "d " and ":" into 3, 09 and 15.
        String[] dayClock = when.split("d\\s*|:");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -Integer.parseInt(dayClock[0]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dayClock[1]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(dayClock[2]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
