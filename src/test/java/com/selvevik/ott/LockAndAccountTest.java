/*
 * Robolectric tests of ActivitySetting's lock switch, reset row and chat account row, driven
 * through real views with activity results handed back by hand. openSetting must run first in each
 * test, because it builds the phone, fills the app and share fields the rest reads, and opens
 * settings from the intent home's settings tab starts. The lock flow starts ActivityLock for a
 * result, taps its keypad, then passes the lock's result code back to settings so the switch
 * redraws. The chat test starts ServiceMessage itself, and receive pushes a message through
 * FireBaseController and looks it up in Realm.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.ott.item.ItemMessage;
import com.selvevik.ott.item.ItemMessageFireBase;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.firebase.FireBaseController;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Passcode on and off, reset to defaults, chat login and logout (ActivitySetting). */
@RunWith(RobolectricTestRunner.class)
public class LockAndAccountTest {
    /**
     * Position i holds the keypad button for digit i, so type finds a key by c - '0'; for example
     * '7' maps to DIGITS[7].
     */
    private static final int[] DIGITS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6,
            R.id.tv_7, R.id.tv_8, R.id.tv_9};
    private Application app;
    private ShareController share;

    /** Home past its first launch (it loads the theme), then its settings button. */
    private ActivitySetting openSetting() throws Exception {
        // The app and share fields are only filled here, so tests may read them only after this
        // call.
        app = Host.phone(false, false);
        Host.pastFirstLaunch();
        share = ShareController.init(app);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.settle();
        home.findViewById(R.id.imTabSetting).performClick();
        // Settings is built from the intent home actually started, so any extras home adds reach
        // it.
        return Robolectric.buildActivity(ActivitySetting.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity lock, String code) {
        for (char c : code.toCharArray()) {
            lock.findViewById(DIGITS[c - '0']).performClick();
        }
        // Two seconds of main-looper time let anything the lock screen posts after a full code run
        // before the next code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int lockSwitch(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imEnableLock)).getDrawable()).getCreatedFromResId();
    }

    /** Types the codes into the lock screen that the switch opens, and hands its result back. */
    private ActivityLock lockFromSwitch(ActivitySetting setting, boolean expectLogin, String... codes) {
        setting.findViewById(R.id.imEnableLock).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        // The default is the opposite of the expected value, so a missing extra fails; key_login
        // is true when a passcode exists, meaning the switch is turning the lock off.
        assertEquals(expectLogin, started.intent.getBooleanExtra("key_login", !expectLogin));
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, started.intent).setup().get();
        for (String code : codes) {
            type(lock, code);
        }
        // Results are not delivered on their own here: the lock's result code is passed back with
        // no data, and settings updates its switch from it.
        shadowOf(setting).receiveResult(started.intent, shadowOf(lock).getResultCode(), null);
        return lock;
    }

    /** A new code is typed twice (a mismatch is refused), then the right code turns the lock off. */
    @Test
    public void passcodeOnTwiceThenOff() throws Exception {
        ActivitySetting setting = openSetting();
        // The first code is entered, the second differs and is refused with a toast, and the third
        // matches the first and finishes the lock screen with the passcode on.
        ActivityLock on = lockFromSwitch(setting, false, "1234", "1243", "1234");
        assertEquals("These passwords don't match.", ShadowToast.getTextOfLatestToast());
        assertTrue(on.isFinishing());
        assertTrue(share.isEnablePass());
        assertEquals("1234", share.getPassword());
        assertEquals(R.drawable.switch_on, lockSwitch(setting));

        // A wrong code keeps the lock screen open; leaving it so changes nothing.
        assertFalse(lockFromSwitch(setting, true, "9999").isFinishing());
        // With the lock screen left unfinished, the result handed back must not turn the passcode
        // off.
        assertTrue(share.isEnablePass());

        ActivityLock off = lockFromSwitch(setting, true, "1234");
        assertTrue(off.isFinishing());
        assertFalse(share.isEnablePass());
        // Turning the lock off also clears the stored password to an empty string.
        assertEquals("", share.getPassword());
        assertEquals(R.drawable.switch_off, lockSwitch(setting));
    }

    /** Reset puts theme, wallpaper, blur, alpha, sound and vibrate back; passcode and text size stay. */
    @Test
    public void resetToDefaults() throws Exception {
        ActivitySetting setting = openSetting();
        // Every value reset should restore is first moved off its default; text size and password
        // act as controls that must survive.
        share.putNameTheme("theme_ocean");
        share.putUriWallpaper("/sdcard/wall.png");
        share.putBlur(12);
        share.putAlpha(0.4f);
        share.putEnableSound(false);
        share.putEnableVibrate(false);
        share.putIdSound(R.raw.bang_bang);
        share.putTextSize(19);
        share.putPassword("4321");

        setting.findViewById(R.id.rlDefault).performClick();
        assertEquals("theme_default", share.getNameTheme());
        assertEquals("", share.getUriWallpaper());
        assertEquals(1, share.getBlur());
        // The defaults checked are blur 1, alpha 1, sound and vibrate on, and sound id 0.
        assertEquals(1f, share.getAlpha(), 0f);
        assertTrue(share.getEnableSound() && share.getEnableVibrate());
        assertEquals(0, share.getIdSound());
        assertEquals(19, share.getTextSize());
        assertEquals("4321", share.getPassword());
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Reset ends settings with RESULT_OK and no data intent.
        assertNull(shadowOf(setting).getResultIntent());
    }

    /** Signed out, the row opens registration; signed in, OK in the dialog stops the inbox and clears the user. */
    @Test
    public void chatLoginAndLogout() throws Exception {
        ActivitySetting setting = openSetting();
        // With no chat user stored, the row shows the login label.
        assertEquals(app.getString(R.string.login_iMessage), ((TextView) setting.findViewById(R.id.tv_fire_base)).getText().toString());
        setting.findViewById(R.id.rlFireBase).performClick();
        assertEquals(ActivityRegister.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // Going to registration finishes settings with key_result_finish set to true in its
        // result.
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("key_result_finish", false));

        String me = "4740302010";
        // The user is stored and ServiceMessage started with intent_add_firebase, as registration
        // does; receive then proves the inbox is being listened to.
        share.putUserFireBase(me);
        ServiceController<ServiceMessage> service = Robolectric.buildService(ServiceMessage.class,
                new Intent(app, ServiceMessage.class).putExtra("intent_add_firebase", true)).create().startCommand(0, 1);
        Host.settle();
        RealmController realm = new RealmController();
        assertNotNull(receive(realm, me, 1));

        // A new settings screen reads the now stored user and shows the logout label.
        setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals(app.getString(R.string.logout_iMessage), ((TextView) setting.findViewById(R.id.tv_fire_base)).getText().toString());
        // Clearing started services first means any service seen next came from the dialog.
        shadowOf(app).clearStartedServices();
        setting.findViewById(R.id.rlFireBase).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.rlFireBase).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(setting.isFinishing());
        Intent logout = shadowOf(app).getNextStartedService();
        assertTrue(logout.getBooleanExtra("intent_remove_firebase", false));
        // The logout intent is delivered by hand to the same service as start id 2; afterwards the
        // user is cleared and message 2 never reaches Realm.
        service.withIntent(logout).startCommand(0, 2);
        assertEquals("", share.getUserFireBase());
        assertNull(receive(realm, me, 2));
        realm.closeRealm();
    }

    /** Sends a chat message to the user's inbox as the app does; returns it once the app has stored it, else null. */
    private static ItemMessage receive(RealmController realm, String user, long id) {
        ItemMessageFireBase message = new ItemMessageFireBase();
        // Ids 1 and 2 are distinct, so the lookup after logout cannot find the first message.
        message.id = id;
        message.body = "Message " + id;
        message.sender = "4799887766";
        message.date = System.currentTimeMillis();
        // The message goes to the user's inbox_child node; settle lets the service's listener
        // store it before Realm is queried by id and IS_FIRE_BASE.
        FireBaseController.getFBController().upLoadData(user, "inbox_child", message, true, null);
        Host.settle();
        return realm.getItemContentMessage(id, ItemMessage.IS_FIRE_BASE);
    }
}
