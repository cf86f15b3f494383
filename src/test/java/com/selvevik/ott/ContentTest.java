/*
 * Robolectric tests of the conversation screen, reached the way a notification tap reaches it.
 * open() copies the phone's threads and messages into Realm and adds a failed SMS and a
 * still-sending voice note to OLA's thread. It then starts home with a key_thread_id extra and
 * builds the conversation activity from the intent home started, so every test begins on a fully
 * set-up thread. Helpers read rows and items straight from the list adapter and count provider
 * rows. Each test then follows one path: bubbles and drag, long-press copy and delete, drafts, the
 * info button and the MMS viewer.
 */
package com.selvevik.ott;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.ott.adapter.AdapterMessage;
import com.selvevik.ott.custom.TouchImageView;
import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.until.GetSMSInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Number of the thread that holds the picture MMS and gets the two extra messages; the draft
     * and info tests use a thread without them.
     */
    private static final String OLA = "+4798765432";
    /**
     * Bytes of the added voice note; the sound check reads them back from the file handed to the
     * player.
     */
    private static final byte[] VOICE = {1, 2, 3, 4};

    /** Synced phone; Ola's thread also gets a failed SMS and a voice note still sending. */
    private static ActivityController<ActivityContent> open(String number) throws Exception {
        Application app = Host.phone(true, false);
        RealmController realm = new RealmController();
        // Threads and messages are copied first so that the id lookup below finds the thread.
        for (ItemThreadMessage i : GetSMSInPhone.threadMessage(app, false)) realm.putThreadMessage(i);
        for (ItemMessage i : GetSMSInPhone.contentMessage(app)) realm.putMessage(i);
        long threadId = realm.getThreadIdWithNumber(number);
        // Only OLA's thread gets the extra rows, so in its list positions 3 and 4 are the failed
        // SMS and the voice note.
        if (number.equals(OLA)) {
            realm.putMessage(message(threadId, 50L, ItemMessage.FAILED, ItemMessage.IS_SMS, "Not sent", null));
            realm.putMessage(message(threadId, 51L, ItemMessage.OUTBOX, ItemMessage.IS_MMS_AUDIO, "", VOICE));
        }
        realm.closeRealm();
        Host.pastFirstLaunch();
        // A notification tap: home loads the theme, then opens the thread.
        Intent intent = new Intent(app, ActivityHome.class).putExtra("key_thread_id", threadId);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, intent).setup().get();
        Host.settle();
        // The conversation is built from the intent home actually started, so it gets the extras
        // home put on it rather than ones made by the test.
        ActivityController<ActivityContent> content = Robolectric.buildActivity(ActivityContent.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Host.settle();
        return content;
    }

    /**
     * Builds an unsaved message for the given thread; type and typeMMS choose the kind of bubble,
     * and body and data give its text or attachment.
     */
    private static ItemMessage message(long threadId, long id, int type, int typeMMS, String body, byte[] data) {
        ItemMessage m = new ItemMessage();
        m.realmSet$id(id);
        m.realmSet$threadId(threadId);
        // Dates sit a minute back and grow with the id: id 50 gets now − 59950 ms and id 51 gets
        // now − 59949 ms, so the voice note sorts just after the failed SMS.
        m.realmSet$date(System.currentTimeMillis() - 60000 + id);
        m.realmSet$type(type);
        m.realmSet$typeMMS(typeMMS);
        m.realmSet$body(body);
        m.realmSet$dataMMS(data);
        return m;
    }

    private static View row(ActivityContent content, int position) {
        ListView list = content.findViewById(R.id.lvContent);
        // A null convertView makes the adapter inflate and bind a fresh row, so each check sees
        // that position alone, whatever is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The message behind a list position, read from the adapter rather than from a row view.
     */
    private static ItemMessage item(ActivityContent content, int position) {
        return (ItemMessage) ((ListView) content.findViewById(R.id.lvContent)).getAdapter().getItem(position);
    }

    /**
     * Only for ids the row's layout has, since a null from findViewById would throw here; that is
     * why the Sending label on an inbox row is checked with assertNull instead.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts every row of a provider table across all threads; the delete test compares the counts
     * before and after.
     */
    private static int count(String uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(android.net.Uri.parse(uri), null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Sends one single-pointer event at height 10 with a down time of 0; only x varies because the
     * drag is horizontal.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    /** Oldest first, date headers, inbox/sent bubbles, error and Sending marks, MMS image and sound icon, drag. */
    @Test
    public void threadShowsMessagesOldestFirstAndDragRevealsTimes() throws Exception {
        ActivityContent content = open(OLA).get();
        assertEquals("Ola Nordmann", ((TextView) content.findViewById(R.id.tvTabContent)).getText().toString());
        // Oldest first: the seeded messages, then the failed SMS (id 50) and the voice note (id
        // 51, empty body).
        String[] bodies = {"Did you get home all right?", "Yes, thanks. The trip went fine.", "The view from the cabin", "Not sent", ""};
        for (int i = 0; i < bodies.length; i++) {
            assertEquals(bodies[i], item(content, i).realmGet$body());
        }
        // Row 0 opens a day and carries a date header, row 1 falls on the same day and has none,
        // and row 2 starts a new one.
        assertTrue(shown(row(content, 0), R.id.tv_item_message_date));
        assertEquals("20:05", ((TextView) row(content, 0).findViewById(R.id.tv_item_message_time)).getText().toString());
        assertFalse(shown(row(content, 1), R.id.tv_item_message_date));
        assertTrue(shown(row(content, 2), R.id.tv_item_message_date));
        // Sent rows carry the Sending label, inbox rows don't.
        assertNotNull(row(content, 0).findViewById(R.id.tv_sending));
        assertNull(row(content, 1).findViewById(R.id.tv_sending));
        // Row 2 is the picture MMS, so its image view must hold a drawable.
        ImageView picture = row(content, 2).findViewById(R.id.im_item_message_mms);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        // Row 3, the failed SMS, shows the error mark and not the Sending label.
        View failed = row(content, 3);
        assertTrue(shown(failed, R.id.im_send_false));
        assertFalse(shown(failed, R.id.tv_sending));
        // Row 4, the outbox voice note, shows the sound icon and Sending but no text bubble.
        View voice = row(content, 4);
        assertTrue(shown(voice, R.id.im_item_message_mms));
        assertTrue(shown(voice, R.id.tv_sending));
        assertFalse(shown(voice, R.id.tv_item_message_sms));

        // A leftward drag of 60 px moves the sent bubbles 30 px; a drag past text_date_move is ignored; release puts them back.
        View strip = content.findViewById(R.id.viewTouchContent);
        touch(strip, MotionEvent.ACTION_DOWN, 500);
        touch(strip, MotionEvent.ACTION_MOVE, 440);
        assertEquals(-30, shift(content));
        // This move is 2 × text_date_move + 4 px from the start; half of it is text_date_move + 2
        // px, so the shift stays at the earlier −30.
        touch(strip, MotionEvent.ACTION_MOVE, 500 - 2 * content.getResources().getDimension(R.dimen.text_date_move) - 4);
        assertEquals(-30, shift(content));
        // Release resets the margin to 0 whatever the x of the up event.
        touch(strip, MotionEvent.ACTION_UP, 440);
        assertEquals(0, shift(content));

        // A chat picture still downloading when its row is reused for another message stays off that row.
        RealmController realm = new RealmController();
        // Thread id −5 ties this chat message to no thread on screen, and its picture comes from
        // linkMMS, a local PNG file, rather than from stored bytes.
        ItemMessage link = message(-5, 52L, ItemMessage.INBOX, ItemMessage.IS_FIRE_BASE, "", null);
        link.realmSet$linkMMS(new File("stubs/phoneproviders/mms_photo.png").getAbsolutePath());
        link.realmSet$isImage(true);
        realm.putMessage(link);
        ArrayList<ItemMessage> items = new ArrayList<>();
        items.add(link);
        items.add(item(content, 1));
        // A separate adapter over just these two items, so the test controls which message each
        // getView binds.
        AdapterMessage adapter = new AdapterMessage(content, android.R.layout.simple_list_item_1, items);
        ListView list = content.findViewById(R.id.lvContent);
        // Binding position 0 to a new row starts loading the linked picture.
        View reused = adapter.getView(0, null, list);
        // The same row is reused for position 1, an SMS, before the load ends; this is the case
        // under test.
        adapter.getView(1, reused, list);
        // The load is done once Realm holds bytes for message 52, and only then could a late
        // result land on the reused row.
        Host.waitFor(() -> realm.getItemContentMessage(52L, ItemMessage.IS_FIRE_BASE).realmGet$dataMMS() != null);
        assertFalse(shown(reused, R.id.im_item_message_mms));
        // A fresh row for the picture message does show it once loaded, so the negative check
        // above is not just a failed load.
        View own = adapter.getView(0, null, list);
        Host.waitFor(() -> shown(own, R.id.im_item_message_mms));
        assertTrue(shown(own, R.id.im_item_message_mms));
    }

    private static int shift(ActivityContent content) {
        return ((ViewGroup.MarginLayoutParams) row(content, 0).findViewById(R.id.rl_item_message_change).getLayoutParams()).leftMargin;
    }

    /** Copy puts the body on the clipboard; Delete removes an SMS and an MMS from their providers and Realm. */
    @Test
    public void longPressCopiesAndDeletes() throws Exception {
        ActivityContent content = open(OLA).get();
        ListView list = content.findViewById(R.id.lvContent);
        // Provider totals taken before anything is deleted.
        int sms = count("content://sms"), mms = count("content://mms");
        // Calls the long-click listener directly with a null view and id 0; only the position
        // matters.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(shown(content.getWindow().getDecorView(), R.id.llCopyDelContent));
        content.findViewById(R.id.tvCopyContent).performClick();
        ClipboardManager clipboard = content.getSystemService(ClipboardManager.class);
        assertEquals("Did you get home all right?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copy also hides the copy/delete bar.
        assertFalse(shown(content.getWindow().getDecorView(), R.id.llCopyDelContent));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        content.findViewById(R.id.tvDelContent).performClick();
        Host.settle();
        // After the first delete the list shifts up, so position 1 is now the picture MMS and not
        // the reply.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        content.findViewById(R.id.tvDelContent).performClick();
        Host.settle();
        assertEquals(sms - 1, count("content://sms"));
        assertEquals(mms - 1, count("content://mms"));
        // Five rows less the two deleted leave three, with the former row 1 now first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Yes, thanks. The trip went fine.", item(content, 0).realmGet$body());
        RealmController realm = new RealmController();
        assertNull(realm.getItemContentMessage(1000L, -1));
        realm.closeRealm();
    }

    /** Text left in the box comes back on the next open, unlisted, and only once. */
    @Test
    public void draftIsSavedOnLeavingAndRestored() throws Exception {
        ActivityController<ActivityContent> first = open("+4791234567");
        // Message count before leaving, to show later that the draft is not added as a list row.
        int messages = ((ListView) first.get().findViewById(R.id.lvContent)).getAdapter().getCount();
        ((EditText) first.get().findViewById(R.id.edtTabText)).setText("See you at");
        // The draft is expected to be stored during this full teardown.
        first.pause().stop().destroy();
        Host.settle();

        // The same intent reopens the same thread.
        ActivityController<ActivityContent> second = Robolectric.buildActivity(ActivityContent.class, first.getIntent()).setup();
        Host.settle();
        EditText box = second.get().findViewById(R.id.edtTabText);
        assertEquals("See you at", box.getText().toString());
        assertEquals(messages, ((ListView) second.get().findViewById(R.id.lvContent)).getAdapter().getCount());
        // Clearing the box and leaving again must leave the third open empty, so the draft does
        // not come back twice.
        box.setText("");
        second.pause().stop().destroy();
        Host.settle();
        ActivityContent third = Robolectric.buildActivity(ActivityContent.class, first.getIntent()).setup().get();
        Host.settle();
        assertEquals("", ((EditText) third.findViewById(R.id.edtTabText)).getText().toString());
    }

    /** The info button opens the contact screen of this thread. */
    @Test
    public void infoButtonOpensInfo() throws Exception {
        ActivityContent content = open("+4791234567").get();
        content.findViewById(R.id.imTabContentInfo).performClick();
        Intent info = shadowOf(content).getNextStartedActivity();
        assertEquals(ActivityInfo.class.getName(), info.getComponent().getClassName());
        // The two defaults differ (−1 and −2), so the check fails if either intent lacks the
        // extra.
        assertEquals(content.getIntent().getLongExtra("key_thread_id", -1), info.getLongExtra("key_thread_id", -2));
        // The info screen must start from this intent without finishing itself.
        assertFalse(Robolectric.buildActivity(ActivityInfo.class, info).setup().get().isFinishing());
    }

    /** Tapping the picture shows it zoomable and saves it to Pictures; tapping the sound icon plays it; no id: error. */
    @Test
    public void tapOnMmsShowsImageOrPlaysSound() throws Exception {
        ActivityContent content = open(OLA).get();
        // Row 2 is the picture MMS.
        row(content, 2).findViewById(R.id.im_item_message_mms).performClick();
        ActivityShowMMS image = Robolectric.buildActivity(ActivityShowMMS.class, shadowOf(content).getNextStartedActivity()).setup().get();
        TouchImageView picture = image.findViewById(R.id.im_show_mms);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertFalse(shown(image.getWindow().getDecorView(), R.id.im_play));
        // Horizontal scale of the image matrix before the pinch.
        float before = scale(picture);
        long t = SystemClock.uptimeMillis();
        // The fingers move apart: their distance is 2√2 × spread, about 113 px at 40, 339 px at
        // 120 and 424 px at 150, so the picture should zoom in.
        picture.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 0));
        // POINTER_DOWN shifted by the pointer index marks the second finger, index 1, going down.
        picture.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40));
        picture.dispatchTouchEvent(pinch(t + 50, MotionEvent.ACTION_MOVE, 120));
        picture.dispatchTouchEvent(pinch(t + 100, MotionEvent.ACTION_MOVE, 150));
        assertTrue(scale(picture) > before);

        image.findViewById(R.id.im_save).performClick();
        // Exactly one file is expected in Pictures, and the latest toast must end with its name.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").list();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0]));

        List<DataSource> played = new ArrayList<>();
        // Records every data source given to a shadow media player; returning a MediaInfo lets
        // preparation succeed rather than fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Row 4 is the voice note, so this opens the viewer in sound mode.
        row(content, 4).findViewById(R.id.im_item_message_mms).performClick();
        ActivityShowMMS sound = Robolectric.buildActivity(ActivityShowMMS.class, shadowOf(content).getNextStartedActivity()).setup().get();
        assertFalse(shown(sound.getWindow().getDecorView(), R.id.im_show_mms));
        assertFalse(shown(sound.getWindow().getDecorView(), R.id.im_save));
        sound.findViewById(R.id.im_play).performClick();
        // audio_mms in the temporary folder is where playAudioFromByte writes bytes before playing
        // them, so the first source played must be that file and it must hold VOICE.
        File file = new File(System.getProperty("java.io.tmpdir"), "audio_mms");
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), played.get(0));
        assertArrayEquals(VOICE, Files.readAllBytes(file.toPath()));

        // With no extras on the intent, the viewer shows a load error and finishes.
        ActivityShowMMS none = Robolectric.buildActivity(ActivityShowMMS.class, new Intent(content, ActivityShowMMS.class)).setup().get();
        assertEquals("Load error", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Builds a two-finger event centred on (160, 200): finger 0 is offset by spread up and left,
     * finger 1 mirrored down and right, and ACTION_DOWN counts only finger 0.
     */
    private static MotionEvent pinch(long time, int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200 + (i == 0 ? -spread : spread);
        }
        int pointers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // Down and event times are equal, meta, button, device, edge, source and flags are 0, and
        // both precisions are 1.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale of the view's image matrix, which a zoom changes.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
