package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.google.firebase.database.FirebaseDatabase;
import com.selvevik.ott.store.sharedpreferences.ShareController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import phoneproviders.PhoneProvidersHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests (what Android and the phone do): permissions, SIM, default SMS app,
 * network, media info, and the phone's providers.
 */
public final class Host {
    public static final String DEVICE_ID = "356938035643809";

    private Host() {
    }

    /** A phone that has done its first launch: providers seeded, flags cleared, online or not. */
    public static Application phone(boolean seeded, boolean online) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("no");
        shadowOf(telephony).setDeviceId(DEVICE_ID);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        setOnline(online);
        // The Firebase stand-in's tree is static: each test starts with an empty server.
        FirebaseDatabase.getInstance().getReference().removeValue();
        if (seeded) {
            PhoneProvidersHost.installSeeded(app);
        } else {
            PhoneProvidersHost.install();
        }
        return app;
    }

    /** The phone's SMS service, which SmsManager asks for the subscription and the carrier's MMS settings (none). */
    public static void smsService() {
        final Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == Bundle.class ? new Bundle()
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
    }

    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Clears the first-launch flags, as after registration (skipped) and the first sync. */
    public static void pastFirstLaunch() {
        ShareController shareController = ShareController.init(RuntimeEnvironment.getApplication());
        shareController.putFlagLogin(false);
        shareController.putFlagSyncMessage(false);
    }

    /** Builds the activity that `from` started last, checking it is of the given type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper, its clock going on, until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        settle();
    }

    /** Runs the main looper while background work (AsyncTask, threads, Realm commits) finishes. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
