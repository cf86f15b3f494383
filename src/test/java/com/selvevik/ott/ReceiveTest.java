/*
 * Robolectric tests of incoming messages: chat messages written into ME's inbox on the shared
 * Firebase tree, and MMS built as raw PDU bytes and delivered as the system would. chatPhone
 * starts ServiceMessage and keeps it in the service field; stopService destroys it after each test
 * and deletes the user nodes written, since the Firebase tree is static. Results are read back
 * from Realm, the vibrator and notification shadows, windows added through the service's
 * WindowManager, and the tree itself through children. Host.settle after each send lets the
 * service's listeners and background writes finish before asserting.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.RetrieveConf;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selvevik.ott.application.MyApplication;
import com.selvevik.ott.custom.ScrollViewExt;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * The logged-in chat user; send writes into this user's inbox_child node.
     */
    private static final String ME = "4755501234";
    /**
     * Static so ids keep rising across tests in the same run; see send for how it is combined with
     * the clock.
     */
    private static long nextId = 1;
    private ServiceController<ServiceMessage> service;

    /** Stops the service and takes this test's users off the shared Firebase stand-in. */
    @After
    public void stopService() {
        // Tests that never start ServiceMessage leave this field null.
        if (service != null) {
            service.destroy();
        }
        // Removes ME's node and the sender node that the reply test gives a pass and a reply, so
        // later tests start without them.
        FirebaseDatabase.getInstance().getReference().child("user/" + ME).removeValue();
        FirebaseDatabase.getInstance().getReference().child("user/4790011223").removeValue();
    }

    /** A phone past its first launch whose threads and messages are in Realm. */
    private static Application syncedPhone(boolean online) throws Exception {
        // The seeded providers hold the phone's threads; ActivitySyncMessage copies them into
        // Realm, and settle waits for that copy.
        Application app = Host.phone(true, online);
        Host.pastFirstLaunch();
        Robolectric.buildActivity(ActivitySyncMessage.class).setup();
        Host.settle();
        return app;
    }

    /** A synced phone whose chat user ME is logged in: ServiceMessage started as ActivityRegister starts it. */
    private Application chatPhone() throws Exception {
        Application app = syncedPhone(true);
        // The user is stored before the service starts, as the service reads it when it begins
        // listening.
        ShareController.init(app).putUserFireBase(ME);
        Intent intent = new Intent(app, ServiceMessage.class).putExtra("intent_add_firebase", true);
        service = Robolectric.buildService(ServiceMessage.class, intent).create().startCommand(0, 1);
        Host.settle();
        return app;
    }

    /** The sending phone's part: a chat message pushed into ME's inbox. */
    private static ItemMessageFireBase send(String sender, String body) {
        ItemMessageFireBase message = new ItemMessageFireBase();
        // Milliseconds times ten plus a counter keeps ids distinct within one millisecond; at
        // millisecond 5000 with counter 3 the id is 50003.
        message.id = System.currentTimeMillis() * 10 + nextId++;
        message.sender = sender;
        message.body = body;
        message.date = System.currentTimeMillis();
        // push() adds a child with a generated key under ME's inbox_child, where the service's
        // listener picks it up.
        FirebaseDatabase.getInstance().getReference().child("user/" + ME + "/inbox_child").push().setValue(message);
        Host.settle();
        return message;
    }

    /** The keys under a node of the Firebase stand-in, as a child listener sees them on attach. */
    private static List<String> children(String path) {
        // Keys are gathered from onChildAdded only; the other callbacks ignore their events.
        final List<String> keys = new ArrayList<>();
        ChildEventListener listener = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                keys.add(snapshot.getKey());
            }

            public void onChildChanged(DataSnapshot snapshot, String previous) {
            }

            public void onChildRemoved(DataSnapshot snapshot) {
            }

            public void onChildMoved(DataSnapshot snapshot, String previous) {
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(path);
        reference.addChildEventListener(listener);
        // One idle of the main looper delivers the existing children; removing the listener then
        // keeps later writes out of the list.
        shadowOf(Looper.getMainLooper()).idle();
        reference.removeEventListener(listener);
        return keys;
    }

    /**
     * Popups are the windows added through the service's WindowManager that contain rl_popup;
     * other windows are skipped.
     */
    private List<View> popups() {
        WindowManager manager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> popups = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view.findViewById(R.id.rl_popup) != null) {
                popups.add(view);
            }
        }
        return popups;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A chat message is stored, alerts, notifies, pops up and leaves the server inbox. */
    @Test
    public void chatMessageIsStoredShownAndRemovedFromInbox() throws Exception {
        Application app = chatPhone();
        ItemMessageFireBase sent = send("4790011223", "Hello from the chat");

        RealmController realm = new RealmController();
        // The sender is written without the plus sign but the thread is found under +47, so the
        // message joins the saved contact's thread.
        long threadId = realm.getThreadIdWithNumber("+4790011223");
        ItemMessage stored = realm.getItemContentMessage(sent.id, ItemMessage.IS_FIRE_BASE);
        assertEquals(threadId, stored.realmGet$threadId());
        assertEquals(ItemMessage.INBOX, stored.realmGet$type());
        assertEquals("Hello from the chat", realm.itemThreadMessage(threadId).realmGet$body());
        // Read 0 marks the thread as unread.
        assertEquals(0, realm.itemThreadMessage(threadId).realmGet$read());
        realm.closeRealm();

        // The checks cover a 300 ms vibration, notification 2040 titled with the contact's name,
        // exactly one popup, and an empty server inbox after handling.
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2040);
        assertEquals("Kari Hansen", notification.extras.getString(Notification.EXTRA_TITLE));
        List<View> popups = popups();
        assertEquals(1, popups.size());
        assertEquals("Kari Hansen", text(popups.get(0), R.id.tvLayoutName));
        assertEquals("Hello from the chat", text(popups.get(0), R.id.tvLayoutContent));
        assertEquals(0, children("user/" + ME + "/inbox_child").size());
    }

    /** An unknown sender gets one new thread under the number; a silenced one neither rings nor vibrates. */
    @Test
    public void unknownSenderGetsOneThreadAndBlockedSenderIsSilent() throws Exception {
        Application app = chatPhone();
        ArrayList<String> block = new ArrayList<>();
        block.add("+4712345678");
        // The block entry has the plus sign while the sender has none; the zero vibration below
        // checks the block still applies.
        ShareController.init(app).putArrSmsBlock(block);
        send("4712345678", "First");
        send("4712345678", "Second");

        RealmController realm = new RealmController();
        // The expected total of 5 holds only if both messages land in one new thread.
        assertEquals(5, realm.getAllThreadMessageNotSync().size());
        ItemThreadMessage thread = realm.itemThreadMessage(realm.getThreadIdWithNumber("4712345678"));
        // The new thread is stored under the bare number with an empty name, so the popup shows
        // the number.
        assertEquals("", thread.realmGet$name());
        assertEquals("Second", thread.realmGet$body());
        realm.closeRealm();
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("4712345678", text(popups().get(0), R.id.tvLayoutName));
    }

    /** The user list follows the server's user node, without duplicates, and is saved. */
    @Test
    public void userListFollowsServer() throws Exception {
        Application app = chatPhone();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("user/4766600001");
        // Writing pass creates the node and changing it updates it; neither may add a second entry
        // to arrUser, and the entry must also be saved in ShareController.
        user.child("pass").setValue("other device");
        Host.settle();
        user.child("pass").setValue("changed");
        Host.settle();
        ArrayList<String> users = ((MyApplication) app).arrUser;
        assertEquals(users.indexOf("4766600001"), users.lastIndexOf("4766600001"));
        assertTrue(ShareController.init(app).getArrUserFireBase().contains("4766600001"));
        // Removing the node must drop the user from both the in-memory list and the saved one.
        user.removeValue();
        Host.settle();
        assertFalse(users.contains("4766600001"));
        assertFalse(ShareController.init(app).getArrUserFireBase().contains("4766600001"));

        // the service recreated while the app lives adds no second copy of the saved list
        user.child("pass").setValue("other device");
        // The service is recreated while the same application object lives, so its saved list must
        // not be added to arrUser again.
        Host.settle();
        service.destroy();
        service = Robolectric.buildService(ServiceMessage.class, new Intent(app, ServiceMessage.class)
                .putExtra("intent_add_firebase", true)).create().startCommand(0, 1);
        Host.settle();
        assertEquals(users.indexOf("4766600001"), users.lastIndexOf("4766600001"));
    }

    /** An MMS PDU: octets, strings (text-string, NUL-ended) and byte arrays, as given. */
    private static byte[] pdu(Object... fields) {
        // Integers are written as a single octet (low eight bits), strings as their bytes plus a
        // NUL, anything else as a byte array. Strings must be single-byte characters, since
        // length() is used as the byte count.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.write((Integer) field);
            } else if (field instanceof String) {
                out.write(((String) field).getBytes(), 0, ((String) field).length());
                out.write(0);
            } else {
                out.write((byte[]) field, 0, ((byte[]) field).length);
            }
        }
        return out.toByteArray();
    }

    /** A uintvar: seven bits an octet, high bit set on all but the last. */
    private static byte[] uintvar(int value) {
        // Covers values below 16384 in one or two octets; 300 gives 0x82 then 0x2C.
        return value < 0x80 ? new byte[]{(byte) value} : new byte[]{(byte) (0x80 | value >> 7), (byte) (value & 0x7F)};
    }

    /**
     * The phone's side of an incoming MMS: the WAP push of an m-notification-ind delivered to the default SMS app's
     * receiver; then the system's download, an m-retrieve-conf with a picture and a text written to the content uri
     * the app gave, and that download's PendingIntent sent with RESULT_OK.
     */
    private static void receiveMms(Application app, String sender, String location) throws Exception {
        // The leading length counts the 0x80 octet, the sender's characters and the NUL;
        // "+4733344455" has 11 characters, giving 13.
        byte[] from = pdu(sender.length() + 2, 0x80, sender);
        byte[] notification = pdu(0x8C, 0x82, 0x98, "T" + location.hashCode(), 0x8D, 0x92, 0x89, from, 0x8A, 0x80,
                0x8E, 0x01, 0x60, 0x88, 0x03, 0x81, 0x01, 0x3C, 0x83, location);
        // Parsing the hand-built bytes first makes a malformed notification fail here instead of
        // inside the app.
        assertTrue(new PduParser(notification, false).parse() instanceof NotificationInd);
        // The push targets the default SMS package, which Host.phone set to this app, and carries
        // the PDU in "data" and subscription 1.
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message")
                .putExtra("data", notification).putExtra("subscription", 1).setPackage(Telephony.Sms.getDefaultSmsPackage(app));
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo;
        // The receiver is looked up and set as the class name, so the broadcast is delivered
        // explicitly to the app's receiver.
        app.sendBroadcast(push.setClassName(receiver.packageName, receiver.name));
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        // Polls until the last download request matches this location, since an earlier loop
        // iteration leaves its own request recorded.
        Host.waitFor(() -> sms.getLastDownloadedMultimediaMessageParams() != null
                && location.equals(sms.getLastDownloadedMultimediaMessageParams().getLocationUrl()));
        ShadowSmsManager.DownloadMultimediaMessageParams download = sms.getLastDownloadedMultimediaMessageParams();
        byte[] picture = Files.readAllBytes(new File("stubs/phoneproviders/mms_photo.png").toPath());
        // Each part is written as header length, data length, header, then data: the image part
        // has a one-octet header, the text part four header octets and the four bytes of "Look".
        // The picture must stay under 16384 bytes for uintvar.
        byte[] imagePart = pdu(uintvar(1), uintvar(picture.length), 0xA0, picture);
        byte[] textPart = pdu(4, 4, 0x03, 0x83, 0x81, 0xEA, "Look".getBytes());
        byte[] conf = pdu(0x8C, 0x84, 0x98, "T" + location.hashCode(), 0x8D, 0x92, 0x85, 0x04, new byte[]{0x5F, 0, 0, 0},
                0x89, from, 0x97, "+4790000001", 0x84, 0xA3, 0x02, imagePart, textPart);
        assertTrue(new PduParser(conf, false).parse() instanceof RetrieveConf);
        // The retrieve-conf is written to the content uri the app gave, as the system's download
        // would write it.
        OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri());
        out.write(conf);
        out.close();
        // Clearing started services first lets the wait below see the service the app starts after
        // the download result.
        shadowOf(app).clearStartedServices();
        download.getDownloadedIntent().send(Activity.RESULT_OK);
        Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    }

    /**
     * An MMS pushed from an unknown number and one from a contact are downloaded into the inbox, stored in
     * Realm, put first on home, ring, and shown by ServiceMessage.
     */
    @Test
    public void incomingMmsIsDownloadedStoredAndShown() throws Exception {
        Application app = syncedPhone(false);
        // Registers the isms service so SmsManager calls made by the app get answers.
        Host.smsService();
        List<String> played = new ArrayList<>();
        // Records each media source played; exactly one per MMS means it rang once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Each pair is a number and the name expected on screen: the unknown number shows itself,
        // the saved contact shows its name.
        String[][] senders = {{"+4733344455", "+4733344455"}, {"+4791234567", "Anna Berg"}};
        for (String[] sender : senders) {
            played.clear();
            // nanoTime makes each location unique, letting receiveMms tell this download from the
            // previous one.
            receiveMms(app, sender[0], "http://mmsc/" + sender[0] + System.nanoTime());
            Cursor inbox = app.getContentResolver().query(Uri.parse("content://mms/inbox"), null, "m_type=132", null, "date DESC");
            assertTrue(inbox.moveToFirst());
            // The newest inbox row with m_type 132 must be this MMS; its id must match the started
            // service's key_sms_id and the Realm entry.
            long id = inbox.getLong(inbox.getColumnIndex("_id"));
            inbox.close();

            RealmController realm = new RealmController();
            long threadId = realm.getThreadIdWithNumber(sender[0]);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(id, started.getLongExtra("key_sms_id", -1));
            ItemMessage stored = realm.getItemContentMessage(id, -1);
            assertEquals(threadId, stored.realmGet$threadId());
            assertEquals(ItemMessage.IS_MMS_IMG, stored.realmGet$typeMMS());
            assertEquals("Look", stored.realmGet$body());
            // The stored picture bytes must be the whole stub file.
            assertEquals(new File("stubs/phoneproviders/mms_photo.png").length(), stored.realmGet$dataMMS().length);
            assertEquals(0, realm.itemThreadMessage(threadId).realmGet$read());
            realm.closeRealm();
            assertEquals(1, played.size());
            // The previous iteration's service is destroyed before one is built from the intent
            // the app started, and the newest popup is checked.
            if (service != null) service.destroy();
            service = Robolectric.buildService(ServiceMessage.class, started).create().startCommand(0, 1);
            List<View> popups = popups();
            assertEquals(sender[1], text(popups.get(popups.size() - 1), R.id.tvLayoutName));
            ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
            Host.settle();
            ListView list = home.get().findViewById(R.id.lvFragmentHome);
            // The first row after the list's headers must be the thread that just received the
            // MMS.
            assertEquals(sender[1], text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.tvHomeName));
            // Home is torn down so the next iteration builds a fresh one.
            home.pause().stop().destroy();
        }
    }

    /** The popup closes by its button and after 15 s, and does not show while the app is in front. */
    @Test
    public void popupClosesAndStaysAwayWhileAppInFront() throws Exception {
        Application app = chatPhone();
        send("4790011223", "One");
        // The close button removes the popup at once.
        popups().get(0).findViewById(R.id.imLayoutClose).performClick();
        assertEquals(0, popups().size());
        send("4790011223", "Two");
        // After 14 s the second popup is still up; one more second reaches 15 s and it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(1, popups().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, popups().size());
        // With the app marked as in front, a new message adds no popup.
        ShareController.init(app).putFlagActivityRun(true);
        send("4790011223", "Three");
        assertEquals(0, popups().size());
    }

    /** Pulling the popup down opens ActivityReply, which lists the thread over the blurred wallpaper and replies. */
    @Test
    public void pullingPopupOpensReplyThatSends() throws Exception {
        Application app = chatPhone();
        // The wallpaper path points at a stub image so ActivityReply has something to blur.
        ShareController.init(app).putUriWallpaper(new File("stubs/phoneproviders/anna.png").getAbsolutePath());
        // A pass node makes 4790011223 exist as a chat user; the reply later arrives in that
        // user's inbox_child.
        FirebaseDatabase.getInstance().getReference().child("user/4790011223/pass").setValue("kari");
        send("4790011223", "Call me");
        ScrollViewExt scroll = (ScrollViewExt) popups().get(0).findViewById(R.id.scroll);
        // Scrolling down and back to the top is the pull that starts ActivityReply and removes the
        // popup.
        scroll.scrollTo(0, 100);
        scroll.scrollTo(0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityReply.class.getName(), intent.getComponent().getClassName());
        Host.settle();
        assertEquals(0, popups().size());

        ActivityController<ActivityReply> replyController = Robolectric.buildActivity(ActivityReply.class, intent).setup();
        ActivityReply reply = replyController.get();
        Host.settle();
        assertTrue(((ImageView) reply.findViewById(R.id.im_wallpaper)).getDrawable() != null);
        ListView list = (ListView) reply.findViewById(R.id.lv_message_resent);
        // The newest message is the adapter's last item; sending must add exactly one.
        int count = list.getAdapter().getCount();
        assertEquals("Call me", ((ItemMessage) list.getAdapter().getItem(count - 1)).realmGet$body());
        ((EditText) reply.findViewById(R.id.edtTabText)).setText("On my way");
        reply.findViewById(R.id.im_sent).performClick();
        Host.settle();
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals(1, children("user/4790011223/inbox_child").size());

        // another thread's popup pulled while the reply screen is up: the screen shows that thread
        long ola = new RealmController().getThreadIdWithNumber("+4798765432");
        // newIntent delivers another thread id to the screen already up, and the list must switch
        // to that thread.
        replyController.newIntent(new Intent(app, ActivityReply.class).putExtra("key_thread_id", ola));
        Host.settle();
        assertEquals(ola, ((ItemMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).realmGet$threadId());

        // Without key_thread_id the reply screen finishes itself.
        ActivityReply noThread = Robolectric.buildActivity(ActivityReply.class).setup().get();
        Host.settle();
        assertTrue(noThread.isFinishing());
    }

    /** With home's ServiceMessage running, a changed contact renames its thread. */
    @Test
    public void contactChangeRenamesThread() throws Exception {
        Application app = syncedPhone(false);
        Robolectric.buildActivity(ActivityHome.class).setup();
        // Home starts ServiceMessage; building it from that started intent runs it as home would.
        service = Robolectric.buildService(ServiceMessage.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Kari Nilsen");
        Cursor cursor = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{"Kari Hansen"}, null);
        cursor.moveToFirst();
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)), values, null, null);
        cursor.close();
        // settle gives the service time to react to the contact update before the thread's name is
        // read from Realm.
        Host.settle();
        RealmController realm = new RealmController();
        assertEquals("Kari Nilsen", realm.itemThreadMessage(realm.getThreadIdWithNumber("+4790011223")).realmGet$name());
        realm.closeRealm();
    }
}
