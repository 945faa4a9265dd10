/*
 * Checks the welcome screen: asset loading and its animation, the language flag menu and its
 * stored choice, the privacy policy page and its links, and the recommended games. It also covers
 * BACK and the online config, which can mark the app discontinued and lock a stamps category. The
 * config is served by a ConfigServer whose address goes into the config.url system property before
 * the game starts. tearDown clears that property so it does not reach other tests. Links are
 * checked through the last intent the device recorded as started.
 */
package com.jalrabex.princesscoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.jalrabex.princesscoloring.device.ConfigServer;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import com.jalrabex.princesscoloring.game.scenes.WelcomeScene;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The welcome screen: loading, languages, privacy policy, recommended games, online config, BACK. */
@RunWith(DeviceRunner.class)
public class WelcomeTest {
    private Device d;

    @After
    public void tearDown() {
        System.clearProperty("config.url");
    }

    private Device start(String config) {
        // Set before Device.start so the started game uses it; null leaves config.url as the
        // caller set it.
        if (config != null) System.setProperty("config.url", new ConfigServer(config).url());
        d = Device.start();
        d.settle();
        return d;
    }

    private String lastData() {
        // Fails unless the last started intent is ACTION_VIEW, and returns that intent's address.
        Intent in = d.startedIntents.get(d.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        return in.getDataString();
    }

    @Test
    public void startLoadsAssetsAndShowsPlayFlagGamesAndPrivacy() {
        d = Device.start();
        // x = 300 - 130 + 4 * 52 + 20 = 398; sampled before settling, while loading still runs.
        int loadingSlot = d.pixel(300 - 130 + 4 * 52 + 20, 90);
        d.settle();
        assertTrue(Device.screens().contains("Entering screen: Preloader"));
        // A point taken as plain background; once loading is done, each of the next five points
        // must show something else.
        int background = d.pixel(580, 600);
        assertNotEquals(background, d.pixel(307, 145));
        assertNotEquals(background, d.pixel(77, 94));
        assertNotEquals(background, d.pixel(512, 200));
        assertNotEquals(background, d.pixel(512, 100));
        assertNotEquals(background, d.pixel(300, 15));
        assertNotEquals("the loading animation gives way to the play button", loadingSlot, d.pixel(300 - 130 + 4 * 52 + 20, 90));
    }

    @Test
    public void languageMenuChangesLanguageAndKeepsItAfterRestart() {
        start(null);
        assertEquals("en", d.manager().language);
        int enTitle = d.pixel(300, 840);
        int closed = d.pixel(77, 150);
        // The current flag opens a menu that shows the other flags below it, and tapping it again
        // closes the menu.
        d.tap(77, 86);
        d.frames(2);
        int open = d.pixel(77, 150);
        assertNotEquals("the other flags show", closed, open);
        d.tap(77, 86);
        d.frames(2);
        assertNotEquals("tapping the current flag closes the menu", open, d.pixel(77, 150));
        // Opening the menu and tapping the flag below switches to pl, which changes the title and
        // survives a restart.
        d.tap(77, 86);
        d.tap(77, 150);
        d.frames(2);
        assertEquals("pl", d.manager().language);
        assertNotEquals(enTitle, d.pixel(300, 840));
        d.pause();
        d.restart();
        d.settle();
        assertEquals("pl", d.manager().language);
        d.quit();
    }

    @Test
    public void privacyStripOpensPolicyPageWhoseExitLinkClosesIt() {
        start(null);
        d.tap(300, 10);
        assertEquals("file:///android_asset/privacy_policy_en.html", d.page());
        WebView view = d.pageView();
        // Links to other pages are handled inside the view: the client answers true and loads the
        // page there, while the page activity stays open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/privacy_policy_pl.html"));
        assertEquals("file:///android_asset/privacy_policy_pl.html", shadowOf(view).getLastLoadedUrl());
        assertFalse(d.pageActivity().isFinishing());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://exitactivity");
        assertTrue(d.pageActivity().isFinishing());
        d.quit();
    }

    @Test
    public void recommendedGamesOpenTheirLinks() {
        start(null);
        d.tap(512, 200);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game1", lastData());
        d.tap(512, 100);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game2", lastData());
        d.quit();
    }

    @Test
    public void discontinuedConfigShowsNoticeAndIgnoresOtherTaps() {
        // The config's category and day count end up in preferences, and the discontinued flag
        // blocks play.
        start("{\"app_discontinued\": true, \"app_discontinued_link\": \"https://example.com/new\","
                + " \"blocked_stamps_category\": \"crowns\", \"blocked_stamps_unlock_days\": 3}");
        assertEquals("crowns", d.manager().getPreferences().getString("blocked_stamps_category"));
        assertEquals(3, d.manager().getPreferences().getLong("blocked_stamps_unlock_days"));
        d.settle();
        d.tap(307, 145);
        d.settle();
        assertFalse("play is ignored", Device.screens().contains("Entering screen: Main menu"));
        // The notice's link opens the configured address, and the line at the top opens a mail
        // address.
        d.tap(300, 350);
        assertEquals("https://example.com/new", lastData());
        d.tap(300, 50);
        assertEquals("mailto:support@example.com", lastData());
        d.quit();
    }

    @Test
    public void discontinuedFlagArrivingAfterLoadingStillShowsNotice() throws Exception {
        start(null);
        Field flag = WelcomeScene.class.getDeclaredField("appDiscontinued");
        flag.setAccessible(true);
        // What a late answer of the config server does on the game thread.
        d.manager().getPreferences().putString("app_discontinued_link", "https://example.com/new").flush();
        flag.setBoolean(MenuTest.top(d), true);
        d.frames(2);
        d.tap(300, 350);
        assertEquals("https://example.com/new", lastData());
        d.quit();
        // The saved flag holds while loading; a late answer clears it.
        System.setProperty("config.url", "http://127.0.0.1:1/config.json");
        d = Device.start();
        // Set true on the fresh scene before settling and false after it; the recommended game
        // link then works, so no notice remains.
        flag.setBoolean(MenuTest.top(d), true);
        d.settle();
        flag.setBoolean(MenuTest.top(d), false);
        d.frames(2);
        d.tap(512, 200);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game1", lastData());
        d.quit();
    }

    @Test
    public void configWithoutDiscontinuedFlagOrWithoutServerChangesNothing() {
        // A config without app_discontinued is ignored as a whole, so not even the stamps category
        // is stored.
        start("{\"blocked_stamps_category\": \"crowns\"}");
        assertFalse(d.manager().getPreferences().contains("blocked_stamps_category"));
        d.quit();
        System.setProperty("config.url", "http://127.0.0.1:1/config.json");
        // With no server answering, play leads to the main menu as normal.
        start(null);
        d.tap(307, 145);
        d.settle();
        assertTrue(Device.screens().contains("Entering screen: Main menu"));
        d.quit();
    }

    @Test
    public void backOnWelcomeScreenExits() {
        start(null);
        // BACK on the welcome screen finishes the activity.
        d.back();
        d.frames(2);
        assertTrue(d.activity().isFinishing());
    }
}
