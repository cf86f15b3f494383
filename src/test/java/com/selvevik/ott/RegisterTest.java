/*
 * Robolectric tests drive the register screen the way the app reaches it, by following the intent
 * that home starts. setUp builds the app through Host.phone and empties the "user" node on
 * Firebase, so each test begins with no registered numbers. enterAndConfirm types a number, taps
 * register and accepts the dialog, and valueAt reads a path back from the database. assertGoesHome
 * checks the shared ending: ServiceMessage started with intent_add_firebase, home started, and the
 * register screen finishing. After each flow the stored user and flagLogin are read back through
 * ShareController.
 */
package com.selvevik.ott;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvevik.ott.application.MyApplication;
import com.selvevik.ott.service.ServiceMessage;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone(false, true);
        // Without this, numbers written by an earlier test would make a new number look already
        // registered.
        FirebaseDatabase.getInstance().getReference().child("user").removeValue();
    }

    /** Home, while flagLogin is set and online, opens the register screen, built like the app builds it. */
    private ActivityRegister openRegister() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Home starts register instead of staying up; reusing that exact intent gives the register
        // screen the same extras the app would give it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityRegister.class.getName(), next.getComponent().getClassName());
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, next).setup().get();
        Host.settle();
        return register;
    }

    private void enterAndConfirm(ActivityRegister register, String number) {
        ((EditText) register.findViewById(R.id.edt_num_register)).setText(number);
        register.findViewById(R.id.btn_register).performClick();
        // The register button only opens a confirm dialog; the number is checked and written only
        // after its OK button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Host.settle();
    }

    /** The service is started to listen on Firebase, then home opens. */
    private void assertGoesHome(ActivityRegister register) {
        Intent service = shadowOf(register).getNextStartedService();
        assertEquals(ServiceMessage.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("intent_add_firebase", false));
        assertEquals(ActivityHome.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    private static Object valueAt(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; it stays null when the path holds nothing, which the empty-node check in the
        // first test relies on.
        final Object[] value = {null};
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(path);
        reference.addValueEventListener(listener);
        // Settling here lets the listener receive its first snapshot before the value is returned.
        Host.settle();
        return value[0];
    }

    /** An empty number is refused; a new number (leading 0 dropped) is stored with this device's id. */
    @Test
    public void registersNewNumberAfterConfirm() {
        ActivityRegister register = openRegister();
        // The prefix shown is 47, and it is joined to the typed number to form the server key.
        assertEquals("47", ((TextView) register.findViewById(R.id.tv_zip_code)).getText().toString());
        assertEquals(View.GONE, register.findViewById(R.id.tv_not_sim).getVisibility());

        EditText number = register.findViewById(R.id.edt_num_register);
        register.findViewById(R.id.btn_register).performClick();
        // With the field empty, the click only sets an error on the field and writes nothing to
        // the server.
        assertEquals("error", String.valueOf(number.getError()));
        assertNull(valueAt("user"));

        // Worked example: "091234567" loses its leading 0 and gains the 47 prefix, giving the key
        // 4791234567 used below.
        enterAndConfirm(register, "091234567");
        assertEquals(Host.DEVICE_ID, valueAt("user/4791234567/pass"));
        ShareController shareController = ShareController.init(app);
        assertEquals("4791234567", shareController.getUserFireBase());
        // A successful registration also clears flagLogin, so home no longer sends the user back
        // here.
        assertFalse(shareController.getFlagLogin());
        assertGoesHome(register);
    }

    /** A number already registered logs in from the same device and is refused from another. */
    @Test
    public void existingNumberLogsInOnlyFromItsDevice() {
        DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("user");
        users.child("4790000001/pass").setValue(Host.DEVICE_ID);
        users.child("4790000002/pass").setValue("another-device");
        ActivityRegister refused = openRegister();
        // "90000002" becomes 4790000002, whose pass belongs to another device, so the login is
        // refused, no user is stored and the screen stays open.
        enterAndConfirm(refused, "90000002");
        assertEquals("This account already exists in other phones", ShadowToast.getTextOfLatestToast());
        assertEquals("", ShareController.init(app).getUserFireBase());
        assertFalse(refused.isFinishing());

        // The same screen is reused after the refusal; 4790000001 carries this device's id, so
        // this attempt logs in.
        enterAndConfirm(refused, "90000001");
        assertEquals("4790000001", ShareController.init(app).getUserFireBase());
        // Logging in must leave other users' entries as they were.
        assertEquals("another-device", valueAt("user/4790000002/pass"));
        assertGoesHome(refused);
        // After the login: a user taken off the server leaves the chat user list.
        Robolectric.buildService(ServiceMessage.class, new Intent(app, ServiceMessage.class)
                .putExtra("intent_add_firebase", true)).create().startCommand(0, 1);
        // The service is started as the app starts it after a login and then settled, so its
        // listener is attached before the user node is removed.
        Host.settle();
        users.child("4790000002").removeValue();
        Host.settle();
        assertFalse(((MyApplication) app).arrUser.contains("4790000002"));
    }

    /** With no SIM country the no-SIM text shows; Skip clears flagLogin and goes on. */
    @Test
    public void noSimShowsTextAndSkipGoesHome() {
        // An empty SIM country makes the screen treat the phone as having no SIM, so the number
        // form is hidden and only Skip remains.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("");
        ActivityRegister register = openRegister();
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_not_sim).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.ll_register_firebase).getVisibility());

        register.findViewById(R.id.btn_skip).performClick();
        assertFalse(ShareController.init(app).getFlagLogin());
        assertGoesHome(register);
    }
}
