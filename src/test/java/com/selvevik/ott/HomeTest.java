/*
 * Robolectric tests of the thread list on the home screen. openHome() marks the first launch done,
 * fills Realm with AsyncTaskGetMessage as the first sync would, and then opens home. The fields
 * keep the application and controller so that a test can read the provider and send new intents to
 * the same home. Helpers build rows from the adapter, find laid-out rows for taps and swipes, and
 * answer the confirm dialog. The tests cover the list and its live updates, search, edit-mode and
 * swipe deletes, the ways a thread opens, and the passcode lock.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.ott.asynctask.AsyncTaskGetMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.until.GetSMSInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * PARCEL is a bare number, shown as the row's name because no name is listed for it.
     */
    private static final String KARI = "Kari Hansen", ANNA = "Anna Berg", OLA = "Ola Nordmann", PARCEL = "+4745566778";
    /**
     * Set by openHome; providerThreads reads through app, and the open-thread test sends new
     * intents through controller.
     */
    private Application app;
    private ActivityController<ActivityHome> controller;

    /** A phone past its first launch: the seeded threads copied into Realm as the first sync does, then home. */
    private ActivityHome openHome() throws Exception {
        app = Host.phone(true, false);
        Host.pastFirstLaunch();
        // The callback is empty; the copy must finish before home is built so that the first load
        // sees every thread.
        new AsyncTaskGetMessage(app, () -> { }).execute();
        Host.settle();
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        Host.settle();
        return controller.get();
    }

    private static ListView list(Activity home) {
        return home.findViewById(R.id.lvFragmentHome);
    }

    /** The rows as the list draws them, the header row with the search box left out. */
    private static List<View> rows(Activity home) {
        ListView list = list(home);
        List<View> rows = new ArrayList<>();
        // Starts after the header views so the search row is skipped, and a null convertView gives
        // a fresh row per position.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(Activity home) {
        List<String> names = new ArrayList<>();
        for (View row : rows(home)) {
            names.add(text(row, R.id.tvHomeName));
        }
        return names;
    }

    /**
     * Looks only at rows laid out as children and skips the header, which has no name view; taps
     * and swipes need these real views and their coordinates.
     */
    private static View onScreen(Activity home, String name) {
        ListView list = list(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvHomeName) != null && text(list.getChildAt(i), R.id.tvHomeName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not on screen");
    }

    private static void tap(Activity home, String name) {
        View row = onScreen(home, name);
        // The adapter position counts the header, so it is taken from the view rather than from
        // the name's index in rows().
        int position = list(home).getPositionForView(row);
        list(home).performItemClick(row, position, list(home).getItemIdAtPosition(position));
    }

    private static void confirm(boolean ok) {
        // Answers the dialog opened last with OK or Cancel.
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.tv_dialog_ok : R.id.tv_dialog_cancel).performClick();
        Host.settle();
    }

    private static long threadId(String number) {
        RealmController realm = new RealmController();
        long id = realm.getThreadIdWithNumber(number);
        realm.closeRealm();
        return id;
    }

    /**
     * Counts threads in the phone's provider rather than in Realm, to see whether a delete reached
     * it.
     */
    private int providerThreads() {
        return GetSMSInPhone.threadMessage(app, false).size();
    }

    /** Newest first, name or number, MMS snippet, unread dot, attach icon, dates; live on Realm changes. */
    @Test
    public void threadListShowsThreadsAndFollowsRealm() throws Exception {
        ActivityHome home = openHome();
        // Newest first, with PARCEL last.
        assertEquals(Arrays.asList(KARI, ANNA, OLA, PARCEL), names(home));
        List<View> rows = rows(home);
        assertEquals("It is about the meeting tomorrow.", text(rows.get(0), R.id.tvHomeContent));
        assertEquals("<This is message MMS>", text(rows.get(2), R.id.tvHomeContent));
        // Per-row expectations: unread dots on rows 0 and 2, and the attach icon only on row 2,
        // the thread whose snippet is the MMS placeholder.
        int[] unread = {View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        int[] attach = {View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(unread[i], rows.get(i).findViewById(R.id.imHomeNewMessage).getVisibility());
            assertEquals(attach[i], rows.get(i).findViewById(R.id.imHomeAttach).getVisibility());
        }
        RealmController realm = new RealmController();
        long parcelDate = realm.itemThreadMessage(threadId(PARCEL)).realmGet$date();
        // Older threads show their date as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(parcelDate), text(rows.get(3), R.id.tvHomeDate));

        // Dating PARCEL's thread now moves it to the top with the date shown as Today, and the
        // list follows the Realm change without being reopened.
        realm.updateThreadMessage(threadId(PARCEL), "Parcel picked up", System.currentTimeMillis(), 1);
        realm.closeRealm();
        Host.settle();
        assertEquals(Arrays.asList(PARCEL, KARI, ANNA, OLA), names(home));
        assertEquals("Today", text(rows(home).get(0), R.id.tvHomeDate));
        assertEquals("Parcel picked up", text(rows(home).get(0), R.id.tvHomeContent));
    }

    /** The search box keeps threads whose name or number starts with the text, any case, as the list now stands. */
    @Test
    public void searchFiltersByNameOrNumberPrefix() throws Exception {
        ActivityHome home = openHome();
        RealmController realm = new RealmController();
        // Removes OLA's thread from Realm only; search works on the list as it now stands, so
        // "ola" later finds nothing.
        realm.removeThreadMessage(threadId("+4798765432"));
        realm.closeRealm();
        Host.settle();
        EditText search = list(home).findViewById(R.id.edtFragmentHomeSearch);
        // The text matches the start of ANNA's name in any case, and not a match further inside
        // another name.
        search.setText("AN");
        assertEquals(Arrays.asList(ANNA), names(home));
        search.setText("+47455");
        assertEquals(Arrays.asList(PARCEL), names(home));
        search.setText("ola");
        assertEquals(0, rows(home).size());
        // "berg" occurs only after the start of ANNA's name, so no row is kept.
        search.setText("berg");
        assertEquals(0, rows(home).size());
        // Empty text brings back the three remaining threads.
        search.setText("");
        assertEquals(Arrays.asList(KARI, ANNA, PARCEL), names(home));
    }

    /** Rows are marked by taps or Select All; cancel clears the marks, confirming deletes the marked threads. */
    @Test
    public void editModeDeletesMarkedThreads() throws Exception {
        ActivityHome home = openHome();
        View edit = home.findViewById(R.id.tvTabEdit), delete = home.findViewById(R.id.tvHomeDel);
        edit.performClick();
        // Edit mode shows the delete bar and a mark box on each row and hides the unread dot,
        // while Delete stays gone until a row is marked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlHomeDel).getVisibility());
        assertEquals(View.VISIBLE, rows(home).get(0).findViewById(R.id.imHomeDelMessage).getVisibility());
        assertEquals(View.INVISIBLE, rows(home).get(0).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        tap(home, ANNA);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A second tap unmarks the row, and no tap in edit mode opens a thread.
        tap(home, ANNA);
        assertEquals(View.GONE, delete.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Select All then Cancel deletes nothing and ends edit mode.
        home.findViewById(R.id.tvHomeAll).performClick();
        delete.performClick();
        confirm(false);
        assertEquals(4, names(home).size());
        assertEquals(View.GONE, home.findViewById(R.id.rlHomeDel).getVisibility());
        assertEquals(View.GONE, rows(home).get(0).findViewById(R.id.imHomeDelMessage).getVisibility());

        // Two threads marked and confirmed: four less two leave two in the list and in the
        // provider, and the tab reads Edit again.
        edit.performClick();
        tap(home, ANNA);
        tap(home, OLA);
        delete.performClick();
        confirm(true);
        assertEquals(Arrays.asList(KARI, PARCEL), names(home));
        assertEquals(2, providerThreads());
        assertEquals("Edit", text(home.getWindow().getDecorView(), R.id.tvTabEdit));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes the row left, taps its Delete and confirms. */
    private static void swipeDelete(ActivityHome home, String name) {
        ListView list = list(home);
        View row = onScreen(home, name);
        // Touches run along the row's vertical middle, measured from its right edge.
        float y = row.getTop() + row.getHeight() / 2f, right = row.getRight();
        touch(list, MotionEvent.ACTION_DOWN, right - 20, y);
        // A 200 px leftward drag across the row.
        touch(list, MotionEvent.ACTION_MOVE, right - 220, y);
        touch(list, MotionEvent.ACTION_UP, right - 220, y);
        // Taps 5 px inside the right edge, where the revealed Delete is expected.
        touch(list, MotionEvent.ACTION_DOWN, right - 5, y);
        touch(list, MotionEvent.ACTION_UP, right - 5, y);
        confirm(true);
    }

    /** A left swipe on a row shows Delete; confirming deletes that one thread (Realm only as the default SMS app). */
    @Test
    public void swipeDeletesOneThread() throws Exception {
        ActivityHome home = openHome();
        // With another app as default, deleting OLA takes it out of the provider (4 to 3) while
        // its row stays.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        swipeDelete(home, OLA);
        assertEquals(3, providerThreads());
        assertEquals(Arrays.asList(KARI, ANNA, OLA, PARCEL), names(home));

        // As the default SMS app, deleting ANNA removes it from the list and from the provider (3
        // to 2) and starts no activity.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        swipeDelete(home, ANNA);
        assertEquals(Arrays.asList(KARI, OLA, PARCEL), names(home));
        assertEquals(2, providerThreads());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The last started activity must be the conversation screen for this thread id.
     */
    private static void assertOpens(Activity home, long threadId) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityContent.class.getName(), next.getComponent().getClassName());
        assertEquals(threadId, next.getLongExtra("key_thread_id", -1));
    }

    /** A row tap, a notification's key_thread_id and SENDTO smsto: of a known number open the thread; it is read. */
    @Test
    public void threadOpensByTapNotificationOrSendTo() throws Exception {
        ActivityHome home = openHome();
        long ola = threadId("+4798765432");
        tap(home, OLA);
        assertOpens(home, ola);
        Host.settle();
        // Opening OLA's thread clears its unread dot, and no MMS of that thread is left unread in
        // the provider.
        assertEquals(View.INVISIBLE, rows(home).get(2).findViewById(R.id.imHomeNewMessage).getVisibility());
        Cursor unread = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, "thread_id=? AND read=0",
                new String[]{String.valueOf(ola)}, null);
        assertEquals(0, unread.getCount());
        unread.close();

        long kari = threadId("+4790011223");
        // newIntent reaches the running home the way a notification would, and the extra opens
        // that thread directly.
        controller.newIntent(new Intent(app, ActivityHome.class).putExtra("key_thread_id", kari));
        assertOpens(home, kari);
        // SENDTO with a smsto: number opens that number's existing thread; the parsed form below
        // names a number with no thread and opens nothing.
        controller.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "+4791234567", null)));
        assertOpens(home, threadId("+4791234567"));
        controller.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+4711111111")));
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.settle();
        // Opening through the notification also marked row 0 as read.
        assertEquals(View.INVISIBLE, rows(home).get(0).findViewById(R.id.imHomeNewMessage).getVisibility());
    }

    /** With the passcode on, the lock opens over home; a wrong code shakes, the right one opens, back closes home. */
    @Test
    public void passcodeGuardsHome() throws Exception {
        ShareController shareController = ShareController.init(RuntimeEnvironment.getApplication());
        // Passcode settings are stored before home is built, so the lock is requested when home
        // starts.
        shareController.putEnablePass(true);
        shareController.putPassword("2580");
        ActivityHome home = openHome();
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivityLock.class.getName(), forResult.intent.getComponent().getClassName());
        assertTrue(forResult.intent.getBooleanExtra("key_login", false));

        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, forResult.intent).setup().get();
        // Four presses of 1 make a wrong code, then the stored code follows.
        int[] digits = {R.id.tv_1, R.id.tv_1, R.id.tv_1, R.id.tv_1, R.id.tv_2, R.id.tv_5, R.id.tv_8, R.id.tv_0};
        for (int i = 0; i < 4; i++) {
            lock.findViewById(digits[i]).performClick();
        }
        TextView pass = lock.findViewById(R.id.tv_pass);
        // A wrong code starts an animation on the code display, and once it ends the display is
        // reset to four empty places.
        assertNotNull(pass.getAnimation());
        Host.settle();
        assertEquals(" _  _  _  _ ", pass.getText().toString());
        assertFalse(lock.isFinishing());
        for (int i = 4; i < 8; i++) {
            lock.findViewById(digits[i]).performClick();
        }
        Host.settle();
        assertTrue(lock.isFinishing());
        // The right code finishes the lock with RESULT_OK, and passing that result to home keeps
        // home open.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());

        ActivityLock again = Robolectric.buildActivity(ActivityLock.class, forResult.intent).setup().get();
        // Back on the lock yields a result that, passed on to home, makes home finish.
        again.onBackPressed();
        shadowOf(home).receiveResult(forResult.intent, shadowOf(again).getResultCode(), null);
        assertTrue(home.isFinishing());
    }
}
