/*
 * Runs the theme picker against a local theme server. The grid lists the built-in theme,
 * downloaded themes and the server's themes. A paid theme fails at billing, while a free one
 * downloads and, once confirmed, is stored and restarts home with it. The server runs only within
 * a test and is stopped after each one, so every test begins with no server answering.
 */
package com.selvevik.ott;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selvevik.ott.item.ItemTheme;
import com.selvevik.ott.store.sharedpreferences.ShareController;
import com.selvevik.ott.theme.ThemeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import themeserver.ThemeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private Application app;

    /**
     * Stopping after every test keeps the next one from finding a server still up, which the
     * time-out test depends on.
     */
    @After
    public void stopServer() {
        ThemeServer.stop();
    }

    private void startServer() throws Exception {
        // The port is taken from the app's own theme URL, so the server listens where the app
        // fetches from.
        ThemeServer.start(Uri.parse(app.getString(R.string.url_theme_online)).getPort());
    }

    /** Boots home past the first launch, so the current theme is loaded. */
    private ActivityHome home(boolean online) throws Exception {
        app = Host.phone(true, online);
        Host.pastFirstLaunch();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        Host.settle();
        return home;
    }

    private static ListAdapter grid(ActivityTheme theme) {
        return ((GridView) theme.findViewById(R.id.gvTheme)).getAdapter();
    }

    private static void tap(ActivityTheme theme, int position) {
        ((GridView) theme.findViewById(R.id.gvTheme)).performItemClick(null, position, 0);
        Host.settle();
    }

    /**
     * The grid lists the built-in and online themes; a paid one ends unpaid at billing, a free
     * one downloads and, confirmed, is stored and restarts home with it; offline the downloaded one is
     * listed beside the built-in one and a tap picks it.
     */
    @Test
    public void onlineThemeDownloadsAndHomeRestartsWithIt() throws Exception {
        ActivityHome home = home(true);
        startServer();
        home.findViewById(R.id.imTabSetting).performClick();
        ActivitySetting setting = Host.open(home, ActivitySetting.class);
        setting.findViewById(R.id.rlTheme).performClick();
        ActivityTheme theme = Host.open(setting, ActivityTheme.class);
        // Three entries: the built-in theme at 0 and two online themes, with theme_rose at 2.
        assertEquals(3, grid(theme).getCount());
        assertEquals("theme_rose", ((ItemTheme) grid(theme).getItem(2)).name);

        // theme_rose is paid, so the purchase ends with the error toast and nothing is written to
        // the themes folder, the parent of ThemeController.PATH.
        tap(theme, 2);
        assertEquals("Error Purchasing", ShadowToast.getTextOfLatestToast());
        File themes = new File(ThemeController.PATH).getParentFile();
        assertFalse(new File(themes, "theme_rose").exists());

        tap(theme, 1);
        // the downloaded theme is listed once, from the themes folder
        assertEquals(3, grid(theme).getCount());
        assertTrue(((ItemTheme) grid(theme).getItem(1)).hasPay);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(theme.isFinishing());
        assertEquals("theme_ocean", ShareController.init(app).getNameTheme());

        // Hands the theme screen's result to settings, then settings' result code to home, which
        // is how home learns to restart with the new theme.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(setting.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(setting).getResultCode(), null);
        Host.settle();
        // After the restart, PATH is the downloaded theme's folder with a trailing slash, and its
        // colours are loaded.
        assertEquals(new File(themes, "theme_ocean").getPath() + "/", ThemeController.PATH);
        assertEquals("#1E6FA8", ThemeController.themeMessage.homeScreen.titleHome.color_bg_header);

        Host.setOnline(false);
        theme = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // Offline only local themes are listed: the built-in one and the downloaded one.
        assertEquals(2, grid(theme).getCount());
        tap(theme, 0);
        assertTrue(theme.isFinishing());
        assertEquals("theme_default", ShareController.init(app).getNameTheme());
    }

    /** With no answer from the theme server a dialog offers to retry; retried, the list loads. */
    @Test
    public void noServerAnswerAsksToRetry() throws Exception {
        home(true);
        ActivityTheme theme = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        // No server has been started yet, so the request gets no answer and the time-out dialog
        // appears.
        Host.settle();
        Dialog timeOut = ShadowDialog.getLatestDialog();
        assertTrue(timeOut.isShowing());
        assertEquals("Time Out", ((TextView) timeOut.findViewById(R.id.tv_dialog_title)).getText().toString());

        startServer();
        timeOut.findViewById(R.id.tv_dialog_ok).performClick();
        Host.settle();
        assertEquals(3, grid(theme).getCount());

        // the themes folder gone (storage cleared): the built-in and online themes are listed
        File themes = new File(ThemeController.PATH).getParentFile();
        // Reverse order puts each file before the folder holding it, so every folder is already
        // empty when it is deleted.
        Files.walk(themes.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        theme = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Host.settle();
        // With no themes folder, the list still shows the built-in and online themes.
        assertEquals(3, grid(theme).getCount());
    }
}
