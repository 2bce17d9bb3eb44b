/*
 * Starts SplashActivity and SplashActivityTV under Robolectric and checks what they store and
 * open. Online, against the local Server, they save the served cloud id, flags and promotion texts
 * and start MainActivity, even when the settings file lacks a key or lists no client ids. Offline,
 * the phone splash shows a toast, starts nothing and finishes about five seconds later. The server
 * is stopped after each test that started one.
 */
package com.selletor.music.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import standin.Launcher;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    AppSettings settings = new AppSettings();
    Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds and starts the given splash, waits until it finishes and returns the intent it
     * started, or null if it started none.
     */
    Intent launch(Class<? extends Activity> splashClass) throws Exception {
        Activity splash = Robolectric.buildActivity(splashClass).setup().get();
        Launcher.idleUntil(splash::isFinishing);
        // idleUntil stops quietly after its tries, so this assertion turns a splash that never
        // finishes into a failure.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void onlineStoresServerSettingsAndOpensMainScreen() throws Exception {
        server = Server.start(Server.SETTINGS, Server.CATALOGUE);
        Intent next = launch(SplashActivity.class);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is checked, leaving open which listed id the splash stored.
        assertTrue(settings.getCloudID(context).startsWith("stand-in-client-"));
        assertTrue(settings.getIsCloudEnabled(context));
        assertTrue(settings.getHasPromotion(context));
        assertEquals("Try our radio app", settings.getPromoTitle(context));
        assertEquals("Later", settings.getPromoNo(context));
        assertFalse(settings.getEnableAdmob(context));
    }

    @Test
    public void tvStartStoresServerSettingsAndOpensMainScreen() throws Exception {
        server = Server.start(Server.SETTINGS, Server.CATALOGUE);
        Intent next = launch(SplashActivityTV.class);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/promotion", settings.getPromoURL(context));
    }

    @Test
    public void settingsLackingAFieldKeepTheFieldsBeforeItAndStillOpenMainScreen() throws Exception {
        // Copies the stock settings without promotion_title into a temp file for the server to
        // serve.
        JSONObject json = new JSONObject(Files.readString(Server.SETTINGS));
        json.remove("promotion_title");
        Path partial = Files.createTempFile("settings", ".json");
        Files.writeString(partial, json.toString());
        server = Server.start(partial, Server.CATALOGUE);
        Intent next = launch(SplashActivity.class);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The URL still arrives, while the missing title reads back as ''.
        assertEquals("http://example.com/promotion", settings.getPromoURL(context));
        assertEquals("", settings.getPromoTitle(context));
        assertEquals("Yes", settings.getPromoYes(context));
        Files.delete(partial);
    }

    @Test
    public void emptyCloudIdListKeepsTheOtherSettingsAndStillOpensMainScreen() throws Exception {
        JSONObject json = new JSONObject(Files.readString(Server.SETTINGS));
        // An empty array replaces the client ids, leaving the splash none to choose.
        json.put("cloudid", new JSONArray());
        Path noIds = Files.createTempFile("settings", ".json");
        Files.writeString(noIds, json.toString());
        server = Server.start(noIds, Server.CATALOGUE);

        // Both splash classes run in turn against the same server and settings, and each must
        // still reach MainActivity.
        for (Class<? extends Activity> splashClass : List.of(SplashActivity.class, SplashActivityTV.class)) {
            Intent next = launch(splashClass);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
        // No id gives an empty stored cloud id, while the promotion title from the same file is
        // still stored.
        assertEquals("", settings.getCloudID(context));
        assertEquals("Try our radio app", settings.getPromoTitle(context));
        Files.delete(noIds);
    }

    @Test
    public void offlineShowsToastAndClosesAfterFiveSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        ConnectivityManager connectivity =
                (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before setup means onCreate already sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = controller.setup().get();

        assertEquals("You are not connected to Internet\nApp will Close.\nPlease Restart",
                ShadowToast.getTextOfLatestToast());
        // 4.9 s of device time leaves the splash open, and 0.2 s more, 5.1 s in all, finishes it,
        // so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        // Offline, the splash closes without starting MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
