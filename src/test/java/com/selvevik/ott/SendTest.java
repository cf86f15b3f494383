package com.selvevik.ott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvevik.ott.custom.DialogRecorder;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private static final String ANNA = "+4791234567";
    private static final String SHOP = "+4745566778";
    private static final String ME = "+4790000001";
    private static final String NEW = "+4799988877";
    private Application app;

    /** A phone past its first sync, home up and ServiceMessage running; chat users are registered on the server. */
    private void boot(boolean online, String... chatUsers) throws Exception {
        app = Host.phone(true, online);
        for (String number : chatUsers) user(number).child("pass").setValue(number.equals(ME) ? Host.DEVICE_ID : "other");
        // The phone's network (Norway, NwN), from which the MMS library takes its APN, and its SMS service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("24205");
        Host.smsService();
        Host.pastFirstLaunch();
        Robolectric.buildActivity(ActivitySyncMessage.class).setup();
        Host.settle();
        Robolectric.buildActivity(ActivityHome.class).setup();
        Host.settle();
        Intent start = shadowOf(app).getNextStartedService();
        if (chatUsers.length > 0) {
            // As after registering ME: the stored user, and the service told to listen.
            ShareController.init(app).putUserFireBase(ME);
            start.putExtra("intent_add_firebase", true);
        }
        Robolectric.buildService(ServiceMessage.class, start).create().startCommand(0, 1);
        Host.settle();
    }

    private ActivityContent openThread(String number) {
        Intent intent = new Intent(app, ActivityContent.class).putExtra("key_thread_id", threadId(number));
        ActivityContent content = Robolectric.buildActivity(ActivityContent.class, intent).setup().get();
        Host.settle();
        return content;
    }

    private static long threadId(String number) {
        return new RealmController().getThreadIdWithNumber(number);
    }

    private static ItemThreadMessage thread(String number) {
        return new RealmController().itemThreadMessage(threadId(number));
    }

    /** The newest message of the thread in Realm. */
    private static ItemMessage newest(String number) {
        List<ItemMessage> list = new RealmController().getAllMessageWithThreadId(number);
        Host.settle();
        ItemMessage last = null;
        for (ItemMessage m : list) if (last == null || m.realmGet$date() >= last.realmGet$date()) last = m;
        return last;
    }

    /** Types, taps send, and waits for the sending thread's answer: a toast, or the box emptied. */
    private static void send(Activity activity, String text) throws InterruptedException {
        final EditText box = (EditText) activity.findViewById(R.id.edtTabText);
        final View image = activity.findViewById(R.id.rl_mms_image), paint = activity.findViewById(R.id.rl_mms_paint);
        ShadowToast.reset();
        box.setText(text);
        activity.findViewById(R.id.im_sent).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null
                || box.length() == 0 && image.getVisibility() == View.GONE && paint.getVisibility() == View.GONE);
    }

    /** Taps a view of a row of the gallery grid (row 0: the camera and gallery buttons). */
    private static void gallery(Activity activity, int row, int view) {
        activity.findViewById(R.id.im_tab_camera).performClick();
        Host.settle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_gallery);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(view).performClick();
    }

    private int count(String uri, String where) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static DatabaseReference user(String number) {
        return FirebaseDatabase.getInstance().getReference().child("user").child(number);
    }

    /** What the chat server holds in a user's inbox. */
    private static List<ItemMessageFireBase> inbox(String number) {
        final List<ItemMessageFireBase> list = new ArrayList<>();
        user(number).child("inbox_child").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) list.add(child.getValue(ItemMessageFireBase.class));
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        Host.settle();
        return list;
    }

    /**
     * An SMS goes to the outbox and SmsManager, is stored with its thread, and the sent result marks it 2 or 5;
     * offline, a chat user's number (server key without "+") still gets the SMS at the number as given.
     */
    @Test
    public void smsIsSentStoredAndMarkedSentOrFailed() throws Exception {
        boot(false, ANNA.substring(1));
        ActivityContent content = openThread(ANNA);
        send(content, "See you soon");
        ShadowSmsManager.TextSmsParams params = sms().getLastSentTextMessageParams();
        assertEquals(ANNA, params.getDestinationAddress());
        assertEquals("See you soon", params.getText());
        assertEquals(4, newest(ANNA).realmGet$type());
        assertEquals("See you soon", thread(ANNA).realmGet$body());

        params.getSentIntent().send(Activity.RESULT_OK);
        Host.settle();
        assertEquals(2, newest(ANNA).realmGet$type());
        assertEquals(1, count("content://sms/sent", "body='See you soon'"));

        send(content, "Second");
        sms().getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        Host.settle();
        assertEquals("Second", newest(ANNA).realmGet$body());
        assertEquals(5, newest(ANNA).realmGet$type());

        // Text in Unicode (70 characters a part) goes multipart past 70.
        StringBuilder unicode = new StringBuilder();
        while (unicode.length() < 100) unicode.append("Привет! ");
        send(content, unicode.toString());
        assertEquals(2, sms().getLastSentMultipartTextMessageParams().getParts().size());
    }

    /**
     * No recipient toasts; contacts filter as typed,
     * one recipient shows its thread, and a long text to two goes multipart to each and closes the screen.
     */
    @Test
    public void newMessageFindsRecipientsAndSendsLongTextToEach() throws Exception {
        boot(false);
        // A name typed and left before the contacts have loaded finds no number.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityNewMessage screen = Robolectric.buildActivity(ActivityNewMessage.class).setup().get();
        EditText to = (EditText) screen.findViewById(R.id.edtTabNewContact);
        to.requestFocus();
        to.setText("Anna Berg");
        screen.findViewById(R.id.edtTabText).requestFocus();
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.runAll();
        Host.settle();
        send(screen, "Hello");
        assertEquals("Enter number. Please.", ShadowToast.getTextOfLatestToast());

        ListView contacts = (ListView) screen.findViewById(R.id.listViewContact);
        to.requestFocus();
        to.setText("anna");
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.performItemClick(null, 0, 0);
        assertEquals("Anna Berg,", to.getText().toString());
        screen.findViewById(R.id.edtTabText).requestFocus();
        Host.settle();
        ListView thread = (ListView) screen.findViewById(R.id.listViewMessage);
        assertEquals(5, thread.getAdapter().getCount());
        // Empty entries between commas name nobody.
        to.requestFocus();
        to.setText(",Anna Berg,,");
        screen.findViewById(R.id.edtTabText).requestFocus();
        Host.settle();
        assertEquals(5, thread.getAdapter().getCount());
        // The shown thread's messages deleted meanwhile: the list empties.
        new RealmController().removeThreadMessage(threadId(ANNA));
        Host.settle();
        assertEquals(0, thread.getAdapter().getCount());
        // An unknown recipient shows no thread; an emptied field leaves no recipient.
        to.requestFocus();
        to.setText(NEW);
        screen.findViewById(R.id.edtTabText).requestFocus();
        assertNull(thread.getAdapter());
        to.requestFocus();
        to.setText("");
        screen.findViewById(R.id.edtTabText).requestFocus();
        send(screen, "Hello");
        assertEquals("Enter number. Please.", ShadowToast.getTextOfLatestToast());

        to.requestFocus();
        to.setText("Anna Berg," + SHOP);
        screen.findViewById(R.id.edtTabText).requestFocus();
        assertNull(thread.getAdapter());
        StringBuilder text = new StringBuilder();
        while (text.length() < 200) text.append("All good here. ");
        send(screen, text.toString());
        assertTrue(screen.isFinishing());
        Host.waitFor(() -> sms().getLastSentMultipartTextMessageParams() != null
                && SHOP.equals(sms().getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals(2, sms().getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals(2, count("content://sms/outbox", "body='" + text + "'"));
    }

    /** An empty box records a voice note; it needs mobile data (else a toast), then goes out as an audio MMS. */
    @Test
    public void voiceNoteNeedsMobileData() throws Exception {
        boot(false);
        ActivityContent content = openThread(ANNA);
        content.findViewById(R.id.im_sent).performClick();
        DialogRecorder recorder = (DialogRecorder) ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.btn_recorder).performClick();
        // The microphone's part: the recording lands in the recorder's file.
        FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(recorder, "path"));
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        out.close();
        recorder.findViewById(R.id.btn_recorder).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.rl_mms_image).getVisibility());

        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
        send(content, "");
        assertEquals("Not connection mobile data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("content://mms/outbox", null));

        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        send(content, "");
        assertEquals(1, count("content://mms/outbox", null));
        assertEquals(ItemMessage.IS_MMS_AUDIO, newest(ANNA).realmGet$typeMMS());
    }

    /**
     * A gallery picture goes out through the MMS library into the outbox and Realm, and so does a small
     * painting; an emoji, a big painting and a photo each become the attachment.
     */
    @Test
    public void picturesGoOutAsMms() throws Exception {
        boot(false);
        // A network (Telenor) with several APNs: the library asks which to use, on the main thread.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("24201");
        // No APN stored yet on this phone (the app keeps the last one read in a static, which outlives a test).
        com.selvevik.ott.setting.mms.Settings.get(app, true);
        ActivityContent content = openThread(ANNA);
        gallery(content, 1, R.id.im_item_gallery_top);
        assertEquals(View.VISIBLE, content.findViewById(R.id.rl_mms_image).getVisibility());
        send(content, "Look");
        assertEquals(1, count("content://mms/outbox", null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.settle();
        assertTrue(!com.selvevik.ott.setting.mms.Settings.get(app, true).getMmsc().isEmpty());
        // The system's MMS service reads the composed PDU through the library's provider.
        Uri pdu = sms().getLastSentMultimediaMessageParams().getContentUri();
        assertTrue(app.getContentResolver().openInputStream(pdu).read() >= 0);
        assertEquals(ItemMessage.IS_MMS_IMG, newest(ANNA).realmGet$typeMMS());
        assertEquals(1, thread(ANNA).realmGet$hasAttach());
        // The system's part once it has sent it: the row moves to the sent box, and the sent intent fires.
        ContentValues sent = new ContentValues();
        sent.put("msg_box", 2);
        app.getContentResolver().update(Uri.parse("content://mms/outbox"), sent, null, null);
        sms().getLastSentMultimediaMessageParams().getSentIntent().send();
        Host.settle();
        assertEquals(ItemMessage.SENT, newest(ANNA).realmGet$type());

        content.findViewById(R.id.im_tab_paint).performClick();
        Host.settle();
        View pad = content.findViewById(R.id.view_fragment_paint);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, 40, 0));
        content.findViewById(R.id.tv_paint_send).performClick();
        Host.waitFor(() -> content.findViewById(R.id.im_sent).isEnabled());
        send(content, "");
        assertEquals(1, count("content://mms/outbox", null));

        View preview = content.findViewById(R.id.rl_mms_image);
        content.findViewById(R.id.im_tab_emoji).performClick();
        Host.settle();
        ((GridView) content.findViewById(R.id.gv_emoji)).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, preview.getVisibility());

        content.findViewById(R.id.imTabTextClose).performClick();
        content.findViewById(R.id.im_tab_paint).performClick();
        Host.settle();
        content.findViewById(R.id.tv_paint_big).performClick();
        Intent big = shadowOf(content).getNextStartedActivityForResult().intent;
        assertEquals(ActivityBigPaint.class.getName(), big.getComponent().getClassName());
        File png = new File(app.getCacheDir(), "big.png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        shadowOf(content).receiveResult(big, Activity.RESULT_OK, new Intent().putExtra("data", png.getPath()));
        assertEquals(View.VISIBLE, preview.getVisibility());

        content.findViewById(R.id.imTabTextClose).performClick();
        gallery(content, 0, R.id.rl_header_camera);
        Intent camera = shadowOf(content).getNextStartedActivityForResult().intent;
        shadowOf(content).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    /**
     * To a registered number the message goes to its chat inbox, not as SMS, marked sent; a failed
     * upload marks it failed; a number without a thread gets a new one, the picture uploaded and linked.
     */
    @Test
    public void chatGoesThroughTheServerAndIsMarked() throws Exception {
        boot(true, ME, ANNA, NEW);
        ActivityContent content = openThread(ANNA);
        send(content, "Hei fra chat");
        assertEquals(0, count("content://sms", "body='Hei fra chat'"));
        assertEquals(ItemMessage.IS_FIRE_BASE, newest(ANNA).realmGet$typeMMS());
        assertEquals(2, newest(ANNA).realmGet$type());
        assertEquals("Hei fra chat", thread(ANNA).realmGet$body());
        ItemMessageFireBase delivered = inbox(ANNA).get(0);
        assertEquals("Hei fra chat", delivered.body);
        assertEquals(ME, delivered.sender);

        // The storage server refuses the upload: its folder can't be made.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", File.createTempFile("storage", ".down").getPath());
        try {
            gallery(content, 1, R.id.im_item_gallery_top);
            send(content, "Picture");
            assertEquals(5, newest(ANNA).realmGet$type());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        assertEquals(1, inbox(ANNA).size());

        ActivityNewMessage screen = Robolectric.buildActivity(ActivityNewMessage.class).setup().get();
        Host.settle();
        EditText to = (EditText) screen.findViewById(R.id.edtTabNewContact);
        to.requestFocus();
        to.setText(NEW);
        screen.findViewById(R.id.edtTabText).requestFocus();
        gallery(screen, 1, R.id.im_item_gallery_top);
        send(screen, "New here");
        assertTrue(screen.isFinishing());
        assertEquals("New here", thread(NEW).realmGet$body());
        assertEquals(thread(NEW).realmGet$threadId(), newest(NEW).realmGet$id());
        assertEquals(2, newest(NEW).realmGet$type());
        assertTrue(new File(Uri.parse(inbox(NEW).get(0).linkMMS).getPath()).length() > 0);
    }

    /** After a chat recipient, the next, plain number still gets an SMS (after the 20 s pause). */
    @Test
    public void plainNumberAfterChatRecipientGetsSms() throws Exception {
        boot(true, ME, ANNA);
        ActivityNewMessage screen = Robolectric.buildActivity(ActivityNewMessage.class).setup().get();
        Host.settle();
        EditText to = (EditText) screen.findViewById(R.id.edtTabNewContact);
        to.requestFocus();
        to.setText(ANNA + "," + SHOP);
        screen.findViewById(R.id.edtTabText).requestFocus();
        send(screen, "Both");
        assertEquals("Both", inbox(ANNA).get(0).body);
        Host.waitFor(() -> sms().getLastSentTextMessageParams() != null);
        assertEquals(SHOP, sms().getLastSentTextMessageParams().getDestinationAddress());
    }
}
