/*
 * Robolectric tests that drive two screens through their real views and then check the intents,
 * preferences and files they leave behind. The contact test builds a seeded phone, syncs its
 * threads into Realm and opens ActivityInfo for threads found by number; it reads the silence
 * switch through the drawable resource it was set from. The paint test dispatches synthetic
 * strokes on the drawing pad and on the colour picker. It then reads the saved swatch choice from
 * ShareController and decodes the PNG whose path comes back in the activity's result.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rarepebble.colorpicker.ColorPickerView;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact info (ActivityInfo) and the big painting (ActivityBigPaint). */
@RunWith(RobolectricTestRunner.class)
public class InfoPaintTest {

    /**
     * The thread id travels in the "key_thread_id" extra, which is the only input this screen is
     * given here.
     */
    private static ActivityInfo info(long threadId) {
        return Robolectric.buildActivity(ActivityInfo.class, new Intent().putExtra("key_thread_id", threadId)).setup().get();
    }

    /**
     * Compares by resource id (switch_on or switch_off) rather than by pixels, using the resource
     * the shadow recorded for the current drawable.
     */
    private static int silentSwitch(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.im_silent)).getDrawable()).getCreatedFromResId();
    }

    /** Call, edit a saved contact or create one for a bare number, and the silence switch in the block list. */
    @Test
    public void contactInfoCallEditAndSilence() throws Exception {
        Application app = Host.phone(true, false);
        Host.pastFirstLaunch();
        // The sync screen fills Realm from the seeded providers and home runs its own start-up;
        // each settle lets their background work finish before Realm is queried below.
        Robolectric.buildActivity(ActivitySyncMessage.class).setup();
        Host.settle();
        Robolectric.buildActivity(ActivityHome.class).setup();
        Host.settle();
        RealmController realm = new RealmController();
        ShareController share = ShareController.init(app);
        // Stored in another format, the number still counts as silenced.
        share.putArrSmsBlock(new ArrayList<>(Arrays.asList("+47 912 34 567")));

        // The lookup uses the compact number while the block list holds the spaced form, so the
        // switch showing on below checks that both forms are matched.
        ActivityInfo anna = info(realm.getThreadIdWithNumber("+4791234567"));
        anna.findViewById(R.id.imFragmentContentCall).performClick();
        Intent call = shadowOf(anna).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The plus sign is percent-encoded in the call URI, while the create-contact URI below
        // keeps it raw.
        assertEquals("tel:%2B4791234567", call.getDataString());
        anna.findViewById(R.id.imFragmentContentInfo).performClick();
        Intent edit = shadowOf(anna).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, edit.getType());
        assertTrue(edit.getDataString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString()));

        assertEquals(R.drawable.switch_on, silentSwitch(anna));
        // The first click empties the list entirely, spaced entry included; the second stores the
        // number in compact form only.
        anna.findViewById(R.id.im_silent).performClick();
        assertEquals(Collections.emptyList(), share.getArrSmsBlock());
        assertEquals(R.drawable.switch_off, silentSwitch(anna));
        anna.findViewById(R.id.im_silent).performClick();
        assertEquals(Collections.singletonList("+4791234567"), share.getArrSmsBlock());
        // A newly built screen must read the silenced state from preferences, not from the old
        // screen's view.
        assertEquals(R.drawable.switch_on, silentSwitch(info(realm.getThreadIdWithNumber("+4791234567"))));

        // This number has a thread but no saved contact, so the info button turns into
        // show-or-create with force-create set.
        ActivityInfo stranger = info(realm.getThreadIdWithNumber("+4745566778"));
        assertEquals(R.drawable.switch_off, silentSwitch(stranger));
        stranger.findViewById(R.id.imFragmentContentInfo).performClick();
        Intent create = shadowOf(stranger).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, create.getAction());
        assertEquals("tel:+4745566778", create.getDataString());
        assertTrue(create.getBooleanExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, false));
        realm.closeRealm();
    }

    /**
     * A horizontal swipe along the middle row in three events 20 ms apart, from 20% to 80% of the
     * width; on a 500-pixel view x goes 100, 250, 400. The view must already be laid out, or width
     * and height are zero.
     */
    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
    }

    /**
     * A swatch picked and a colour chosen by long press are kept for the next painting; clear empties the pad;
     * send returns the path of a PNG of the drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bigPaintSwatchesPickerClearAndSend() throws Exception {
        Application app = Host.phone(false, false);
        ActivityBigPaint first = Robolectric.buildActivity(ActivityBigPaint.class).setup().get();
        View pad = first.findViewById(R.id.view_big_paint);
        stroke(pad);
        // One stroke is enough to show the send button; clear then hides itself, makes send
        // invisible and empties the pad's point list.
        assertEquals(View.VISIBLE, first.findViewById(R.id.im_paint_sent).getVisibility());
        first.findViewById(R.id.im_clear_paint).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.im_clear_paint).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.im_paint_sent).getVisibility());
        assertTrue(((com.selvevik.ott.custom.MyPaint) pad).getArrPointPaint().isEmpty());

        // A short click selects swatch 3, saved as index 2; the long press opens the picker preset
        // to that swatch's colour.
        first.findViewById(R.id.im_color_3).performClick();
        ColorPickerView picker = first.findViewById(R.id.colorPicker);
        first.findViewById(R.id.im_color_3).performLongClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_pick_color).getVisibility());
        assertEquals(Color.parseColor("#ff7e00"), picker.getColor());
        stroke(picker);
        // The stroke moved the picker away from the preset, so this is the colour that must be
        // saved to the swatch.
        int picked = picker.getColor();
        assertNotEquals(Color.parseColor("#ff7e00"), picked);
        first.findViewById(R.id.tv_done).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.rl_pick_color).getVisibility());
        // Cancel in the picker keeps the swatch as it was.
        first.findViewById(R.id.im_color_1).performLongClick();
        // Swatch 1 (index 0) is edited and then cancelled, so its saved colour must still be the
        // original one checked below.
        stroke(picker);
        first.findViewById(R.id.tv_cancel).performClick();
        first.finish();

        ShareController share = ShareController.init(app);
        assertEquals(2, share.getChooseColor());
        String[] colors = new com.google.gson.Gson().fromJson(share.getJsonArrColor(), String[].class);
        // Swatches are saved as a JSON array of hex strings; masking drops alpha and %06X pads and
        // uppercases, so 0xFF12AB34 becomes "#12AB34".
        assertEquals(String.format("#%06X", 0xFFFFFF & picked), colors[2]);
        assertEquals("#ed1b24", colors[0]);

        // An earlier drawing is replaced; a picture saved from an MMS stays.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // A name that is only a timestamp marks an earlier drawing, deleted on send; the "message"
        // prefix marks a picture from an MMS, which must survive.
        File earlier = new File(pictures, "1700000000000.png"), saved = new File(pictures, "message1700000000000.png");
        pictures.mkdirs();
        assertTrue(earlier.createNewFile() && saved.createNewFile());
        ActivityBigPaint second = Robolectric.buildActivity(ActivityBigPaint.class).setup().get();
        pad = second.findViewById(R.id.view_big_paint);
        stroke(pad);
        second.findViewById(R.id.im_paint_sent).performClick();
        assertFalse(earlier.exists());
        assertTrue(saved.exists());
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        Bitmap png = BitmapFactory.decodeFile(shadowOf(second).getResultIntent().getStringExtra("data"));
        // The pad's centre lies on the stroke, so it holds the picked colour with alpha forced
        // opaque, while the untouched corner stays transparent; real pixel values need the NATIVE
        // graphics mode set on this test.
        assertEquals(picked | 0xFF000000, png.getPixel(pad.getWidth() / 2, pad.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, png.getPixel(2, 2));

        // Pictures cannot be listed (here a file takes its name): the screen still closes.
        for (File file : pictures.listFiles()) file.delete();
        // Replacing the directory with a plain file of the same name makes listing fail; send must
        // still finish the screen.
        assertTrue(pictures.delete() && pictures.createNewFile());
        ActivityBigPaint third = Robolectric.buildActivity(ActivityBigPaint.class).setup().get();
        stroke(third.findViewById(R.id.view_big_paint));
        third.findViewById(R.id.im_paint_sent).performClick();
        assertTrue(third.isFinishing());
    }
}
