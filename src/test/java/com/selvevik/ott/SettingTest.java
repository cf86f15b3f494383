/*
 * Drives the settings screen and the screens it opens under Robolectric, checking what each
 * control stores through ShareController and what the screens show afterwards. Every test starts
 * from setting(), which boots home past its first launch and taps the settings tab. The helper
 * touch stands in for a finger, and shownResource reads which drawable an ImageView shows. Stored
 * values are read back through ShareController.init(app), so setting() must run first to set app.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevik.ott.item.ItemSound;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.UntilSoundAndImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Application app;
    /**
     * Kept so home stays referenced while the settings screen it opened is in use.
     */
    private ActivityHome home;

    /** Boots home past the first launch and opens its settings screen. */
    private ActivitySetting setting() throws Exception {
        app = Host.phone(true, false);
        Host.pastFirstLaunch();
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.settle();
        home.findViewById(R.id.imTabSetting).performClick();
        return Host.open(home, ActivitySetting.class);
    }

    /** A finger put down and lifted at (x, y) of the view. */
    private static void touch(View view, float x, float y) {
        // Both events share one down time, as one gesture needs, and the up follows 50 ms later at
        // the same point, so the view sees a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int shownResource(ImageView view) {
        // The shadow reports the resource id the drawable was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A picture picked from the gallery is stored as the wallpaper and home is rebuilt; a cancelled pick keeps it. */
    @Test
    public void galleryPictureBecomesWallpaper() throws Exception {
        ActivitySetting setting = setting();
        String before = ShareController.init(app).getUriWallpaper();
        setting.findViewById(R.id.rlBackground).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(before, ShareController.init(app).getUriWallpaper());

        // Takes the first image in the media provider: its id builds the content URI to pick, and
        // its DATA column is the file path the app is expected to store. The test needs at least
        // one image row.
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(cursor.moveToFirst());
        Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        String path = cursor.getString(1);
        cursor.close();
        setting.findViewById(R.id.rlBackground).performClick();
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The app stores the file path resolved from the picked URI, not the URI itself, then
        // finishes with RESULT_OK for its caller.
        assertEquals(path, ShareController.init(app).getUriWallpaper());
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // a picture the gallery no longer has: no row, no path
        setting.findViewById(R.id.rlBackground).performClick();
        // Id 999999 is meant to match no row, so the lookup finds no path and the stored wallpaper
        // ends empty.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
        assertEquals("", ShareController.init(app).getUriWallpaper());
    }

    /** Each bar shows on its tap, stores its value on release, hides 2 s later, and shows it again on reopening. */
    @Test
    public void blurAndAlphaBarsStoreTheirValues() throws Exception {
        ActivitySetting setting = setting();
        setting.findViewById(R.id.rlBlur).performClick();
        ActivityBlur blur = Host.open(setting, ActivityBlur.class);
        SeekBar seekBlur = blur.findViewById(R.id.seekBlur);
        SeekBar seekAlpha = blur.findViewById(R.id.seekAlpha);
        blur.findViewById(R.id.tv_blur).performClick();
        blur.findViewById(R.id.tv_alpha).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, seekBlur.getVisibility());
        // The bars are vertical with their maximum at the top. A tap at half height gives progress
        // 50, stored as blur 13. A tap at a quarter height gives progress 75, stored as alpha 0.75
        // and applied to the background image.
        touch(seekBlur, 10, seekBlur.getHeight() / 2f);
        touch(seekAlpha, 10, seekAlpha.getHeight() / 4f);
        ShareController shareController = ShareController.init(app);
        assertEquals(13, shareController.getBlur());
        assertEquals(0.75f, shareController.getAlpha(), 0.01f);
        assertEquals(0.75f, ((ImageView) blur.findViewById(R.id.imBackground)).getAlpha(), 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, seekBlur.getVisibility());
        assertEquals(View.GONE, seekAlpha.getVisibility());

        // A new activity reads the stored values back into the bars, so they reopen at 50 and 75.
        blur = Robolectric.buildActivity(ActivityBlur.class).setup().get();
        assertEquals(50, ((SeekBar) blur.findViewById(R.id.seekBlur)).getProgress());
        assertEquals(75, ((SeekBar) blur.findViewById(R.id.seekAlpha)).getProgress());

        // released where it stands, the blur bar keeps the stored blur, not the alpha bar's value
        shareController.putBlur(2);
        blur = Robolectric.buildActivity(ActivityBlur.class).setup().get();
        seekBlur = blur.findViewById(R.id.seekBlur);
        blur.findViewById(R.id.tv_blur).performClick();
        Host.settle();
        // Finds the y of the bar's current step on a 0–100 bar whose top is 100, then moves half a
        // step down into it. With progress 40 on a 200 px bar, (100.5 − 40) × 200 / 100 = 121. The
        // release leaves the progress as it is, so the stored blur must stay 2.
        touch(seekBlur, 10, (100.5f - seekBlur.getProgress()) * seekBlur.getHeight() / 100);
        assertEquals(2, shareController.getBlur());
    }

    /** The slider sets the preview and stores 13/15/17/19 sp when released. */
    @Test
    public void textSizeSliderStoresSize() throws Exception {
        ActivitySetting setting = setting();
        setting.findViewById(R.id.rlTextSize).performClick();
        ActivityText text = Host.open(setting, ActivityText.class);
        SeekBar seek = text.findViewById(R.id.seekSize);
        // Progress 0 to 3 maps to 13 + 2 × progress sp, that is 13, 15, 17 or 19, and the bar
        // opens at step 1.
        assertEquals(1, seek.getProgress());
        // A tap at the right edge moves the bar to step 3, which stores 13 + 2 × 3 = 19.
        touch(seek, seek.getWidth() - 1, seek.getHeight() / 2f);
        assertEquals(3, seek.getProgress());
        assertEquals(19, ShareController.init(app).getTextSize());
        // The preview size is in pixels, so 19 sp is converted with the display metrics and
        // compared within half a pixel.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, app.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) text.findViewById(R.id.tvTextSize)).getTextSize(), 0.5f);

        // 13 stored: a tap on the first step, where the bar already stands, keeps 13
        ShareController.init(app).putTextSize(13);
        seek = Robolectric.buildActivity(ActivityText.class).setup().get().findViewById(R.id.seekSize);
        // x 0 lands on step 0, the step for 13 sp, so the release must keep 13.
        touch(seek, 0, seek.getHeight() / 2f);
        assertEquals(13, ShareController.init(app).getTextSize());
    }

    /** A row's play button previews its sound until it ends; tapping the row chooses it. */
    @Test
    public void soundPreviewAndChoice() throws Exception {
        ActivitySetting setting = setting();
        setting.findViewById(R.id.rlSound).performClick();
        ActivitySound sound = Host.open(setting, ActivitySound.class);
        ListView list = sound.findViewById(R.id.lv_sound);
        // One row per sound. Row 1 stores R.raw.bird when chosen, and row 26 is Default.
        assertEquals(27, list.getAdapter().getCount());
        ImageView play = list.getChildAt(1).findViewById(R.id.imPlay);
        play.performClick();
        Host.settle();
        assertEquals(R.drawable.pause, shownResource((ImageView) list.getChildAt(1).findViewById(R.id.imPlay)));
        // The test expects the preview to have ended within two seconds, after which the row shows
        // the play icon again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
        assertEquals(R.drawable.play, shownResource((ImageView) list.getChildAt(1).findViewById(R.id.imPlay)));
        // the pause icon of the playing row stops it
        list.getChildAt(1).findViewById(R.id.imPlay).performClick();
        Host.settle();
        list.getChildAt(1).findViewById(R.id.imPlay).performClick();
        Host.settle();
        assertEquals(R.drawable.play, shownResource((ImageView) list.getChildAt(1).findViewById(R.id.imPlay)));
        assertFalse(((ItemSound) list.getAdapter().getItem(1)).isPlay());

        // Choosing a row stores its sound id and shows the check mark only on that row, not on row
        // 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Host.settle();
        assertEquals(R.raw.bird, ShareController.init(app).getIdSound());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imChooseSound).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imChooseSound).getVisibility());

        // the last row, "Default", previews the phone's notification sound
        list.getAdapter().getView(26, null, list).findViewById(R.id.imPlay).performClick();
        Host.settle();
        assertTrue(((ItemSound) list.getAdapter().getItem(26)).isPlay());
        // a phone with no notification sound set: nothing plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        list.getAdapter().getView(26, null, list).findViewById(R.id.imPlay).performClick();
        list.getAdapter().getView(26, null, list).findViewById(R.id.imPlay).performClick();
        Host.settle();
    }

    /** The switches turn the alert's sound and vibration off, and show the stored state. */
    @Test
    public void soundAndVibrateSwitches() throws Exception {
        ActivitySetting setting = setting();
        ImageView imSound = setting.findViewById(R.id.imEnableSound);
        assertEquals(R.drawable.switch_on, shownResource(imSound));
        imSound.performClick();
        setting.findViewById(R.id.rlVibrate).performClick();
        assertEquals(R.drawable.switch_off, shownResource(imSound));
        assertEquals(R.drawable.switch_off, shownResource((ImageView) setting.findViewById(R.id.imEnableVibrate)));
        ShareController shareController = ShareController.init(app);
        assertFalse(shareController.getEnableSound());
        assertFalse(shareController.getEnableVibrate());

        // With vibration off the alert leaves the vibrator idle. After the row turns vibration
        // back on, the same alert vibrates.
        UntilSoundAndImage.playSoundAndVirate(app, "+4790011223");
        assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
        setting.findViewById(R.id.rlVibrate).performClick();
        UntilSoundAndImage.playSoundAndVirate(app, "+4790011223");
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
    }
}
