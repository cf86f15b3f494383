/*
 * Robolectric test of a first launch with no sync done yet: home hands over to the sync screen,
 * which copies the phone's threads into Realm, clears the sync flag and returns to home.
 */
package com.selvevik.ott;

import android.app.Application;
import android.content.Intent;

import com.selvevik.ott.item.ItemThreadMessage;
import com.selvevik.ott.store.realm.RealmController;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /** Offline first launch goes to the sync, which copies every thread into Realm and opens home. */
    @Test
    public void firstSyncCopiesThreadsAndOpensHome() throws Exception {
        Application app = Host.phone(true, false);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Home starts the sync screen instead of showing threads.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivitySyncMessage.class.getName(), next.getComponent().getClassName());

        ActivitySyncMessage sync = Robolectric.buildActivity(ActivitySyncMessage.class, next).setup().get();
        Host.settle();
        assertEquals(ActivityHome.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        // The sync flag is off once the copy has run.
        assertFalse(ShareController.init(app).getFlagSyncMessage());
        RealmController realm = new RealmController();
        RealmResults<ItemThreadMessage> threads = realm.getAllThreadMessageNotSync();
        // Four threads, the same set the home tests list.
        assertEquals(4, threads.size());
        realm.closeRealm();
    }
}
