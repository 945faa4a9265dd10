/*
 * Exercises the stamps menu of the colouring screen: showing and hiding it, switching categories,
 * paging through stamps, placing a stamp and keeping it across a restart. It also covers a
 * category locked by the online config that a rewarded ad unlocks for a configured number of days.
 * Menu state is read by sampling slot pixels on the row at Palette.YPOS, and dialog text is
 * compared by hashing a frame buffer region. Ads are driven through the static MobileAds.failLoads
 * switch and by swapping the manager's Share for proxies that drop or hold back the reward
 * callback. tearDown resets both the switch and the config property so they do not carry into
 * later tests.
 */
package com.jalrabex.princesscoloring;

import static com.jalrabex.princesscoloring.DrawingTest.WHITE;
import static com.jalrabex.princesscoloring.DrawingTest.at;
import static com.jalrabex.princesscoloring.DrawingTest.played;
import static com.jalrabex.princesscoloring.DrawingTest.pulses;
import static com.jalrabex.princesscoloring.DrawingTest.px;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ScreenUtils;
import com.google.android.gms.ads.MobileAds;
import com.jalrabex.princesscoloring.device.ConfigServer;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import com.jalrabex.princesscoloring.game.Share;
import com.jalrabex.princesscoloring.game.scenes.drawing.Palette;
import com.jalrabex.princesscoloring.game.utils.RewardedAdListener;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Stamps on the colouring screen: the menu, placing, the category locked by the online config. */
@RunWith(DeviceRunner.class)
public class StampsTest {
    static final String UNLOCK = "Entering screen: UnlockStampsScene";
    Device d;
    /**
     * Top of the menu row; every slot position is an offset from it.
     */
    int y;

    @After
    public void tearDown() {
        System.clearProperty("config.url");
        MobileAds.failLoads = false;
    }

    private void open() {
        d = DrawingTest.picture();
        y = Palette.YPOS;
    }

    /** Presses the stamps button and lets the menu slide. */
    private void stamps() {
        d.tap(555, 960);
        d.frames(25);
    }

    /** Taps menu slot i (categories or stamps) and lets the menus slide. */
    private void slot(int i) {
        // Slot i is centred at x = 141 + 80 * i, so slot 0 is at 141 and slot 5 at 541, all at y +
        // 43.
        d.tap(141 + 80 * i, y + 43);
        d.frames(25);
    }

    private int slotPixel(int i) {
        return d.pixel(141 + 80 * i, y + 43);
    }

    @Test
    public void stampGoesOnThePictureAndStaysWithTheDrawing() {
        open();
        int bar = slotPixel(1);
        // Before any stamp is placed the stamps button pulses as a hint, and the pulse stops once
        // one is placed.
        assertTrue("hint", pulses(d, 517, 960));
        stamps();
        int crowns = slotPixel(1);
        assertNotEquals(bar, crowns);
        stamps();
        assertEquals("second press hides", bar, slotPixel(1));
        stamps();
        // Slot 2 switches the menu to another category's stamps.
        slot(2);
        assertNotEquals("flowers' stamps", crowns, slotPixel(1));
        d.tap(267, y + 80);
        d.frames(25);
        assertEquals("close hides", bar, slotPixel(1));
        stamps();
        // The first tap on slot 0 opens a category and the second chooses its first stamp, whose
        // colour is kept in between; choosing hides the menu.
        slot(0);
        int heart = slotPixel(0);
        slot(0);
        assertEquals("chosen: hidden", bar, slotPixel(1));
        // A tap on the picture places the chosen stamp and plays only the drop sound.
        int[] p = at(300, 250, 1);
        d.tap(p[0], p[1]);
        assertEquals(heart, px(d, p));
        assertEquals(Arrays.asList("drop"), played);
        assertFalse(pulses(d, 517, 960));
        d.pause();
        d.restart();
        MenuTest.menu(d);
        // Continue reopens the saved drawing, and the stamp must still be in it.
        d.tap(355, 122);
        d.settle();
        p = at(300, 250, 1);
        assertEquals("kept after restart", heart, px(d, p));
        assertFalse(pulses(d, 517, 960));
        d.quit();
    }

    private int text() {
        // A hash of a 460 by 140 region, enough to tell the prompt, loading and result texts apart
        // without reading them.
        return Arrays.hashCode(ScreenUtils.getFrameBufferPixels(70, 380, 460, 140, false));
    }

    @Test
    public void lockedCategoryOpensAfterRewardedAd() {
        // The served config blocks crowns with a negative day count, so an unlock here lasts for
        // good.
        System.setProperty("config.url", new ConfigServer(
                "{\"app_discontinued\":false,\"app_discontinued_link\":\"\",\"blocked_stamps_category\":\"crowns\",\"blocked_stamps_unlock_days\":-1}").url());
        // Loads fail at first, so that the loading and failure texts can be seen.
        MobileAds.failLoads = true;
        open();
        stamps();
        int lock = d.pixel(209, y + 31), crown = d.pixel(235, y + 31);
        slot(1);
        assertTrue(Device.screens().contains(UNLOCK));
        int prompt = text();
        assertFalse("the line under WATCH stays clear of it", NewsletterTest.inkRows(d, 264, 264)[0]);
        // Tapping watch shows a loading text at once, and two frames later a third text replaces
        // it.
        d.tap(300, 310);
        int loading = text();
        assertNotEquals(prompt, loading);
        d.frames(2);
        assertNotEquals(prompt, text());
        assertNotEquals(loading, text());
        d.back();
        assertEquals("BACK: still locked", lock, d.pixel(209, y + 31));
        slot(1);
        MobileAds.failLoads = false;
        Share share = d.manager().share;
        // With loads working, this proxy forwards every call but hands showRewardedAd a listener
        // that never receives onRewarded, so the ad closes without a reward.
        d.manager().share = (Share) Proxy.newProxyInstance(Share.class.getClassLoader(), new Class<?>[]{Share.class}, (o, m, a) ->
                m.invoke(share, m.getName().equals("showRewardedAd") ? new Object[]{noReward((RewardedAdListener) a[0])} : a));
        d.tap(300, 310);
        assertEquals(loading, text());
        d.frames(3);
        assertEquals("closed without reward: the prompt again", prompt, text());
        // With the real Share back, the close button leaves the category locked.
        d.manager().share = share;
        d.tap(524, 731);
        d.frames(2);
        assertEquals("close: still locked", lock, d.pixel(209, y + 31));
        slot(1);
        // Now the ad rewards, and 25 frames later the crowns' stamps fill the menu.
        d.tap(300, 310);
        d.frames(25);
        assertEquals("the category opens", crown, d.pixel(159, y + 31));
        // Hiding and then showing the menu again draws the slot without its lock.
        stamps();
        stamps();
        assertNotEquals("unlocked", lock, d.pixel(209, y + 31));
        Preferences p = d.manager().getPreferences();
        // Removing the stored unlock time locks the category again.
        p.remove("stamps_unlocked_crowns");
        p.flush();
        slot(1);
        RewardedAdListener[] later = new RewardedAdListener[1];
        // This proxy keeps the listener without showing an ad, so the reward can be fired after
        // the unlock scene has closed.
        d.manager().share = (Share) Proxy.newProxyInstance(Share.class.getClassLoader(), new Class<?>[]{Share.class}, (o, m, a) ->
                m.getName().equals("showRewardedAd") ? later[0] = (RewardedAdListener) a[0] : m.invoke(share, a));
        d.tap(300, 310);
        d.tap(524, 731);
        d.frames(2);
        int picture = text();
        later[0].onRewarded();
        d.frames(25);
        assertEquals("a reward after closing leaves the colouring screen", picture, text());
        d.quit();
    }

    /**
     * Wraps l so that onRewarded is swallowed and returns null, while every other call reaches l.
     */
    static RewardedAdListener noReward(RewardedAdListener l) {
        return (RewardedAdListener) Proxy.newProxyInstance(RewardedAdListener.class.getClassLoader(),
                new Class<?>[]{RewardedAdListener.class}, (o, m, a) -> m.getName().equals("onRewarded") ? null : m.invoke(l, a));
    }

    @Test
    public void unlockLastsTheConfiguredDaysAndBelowZeroForGood() {
        open();
        Preferences p = d.manager().getPreferences();
        // Set directly in preferences rather than through the config server.
        p.putString("blocked_stamps_category", "crowns");
        p.flush();
        stamps();
        long day = 86400000L, now = System.currentTimeMillis();
        // Sampled while no unlock time is stored, so this is the locked look.
        int locked = d.pixel(209, y + 31);
        // Each case holds the allowed days, the unlock time and 1 if still locked. One day after
        // two days is locked. One day after half a day is open, and so are three days after two.
        // -1 stays open even after 400 days.
        long[][] cases = {{1, now - 2 * day, 1}, {1, now - day / 2, 0}, {3, now - 2 * day, 0}, {-1, now - 400 * day, 0}};
        for (long[] c : cases) {
            p.putLong("blocked_stamps_unlock_days", c[0]);
            p.putLong("stamps_unlocked_crowns", c[1]);
            p.flush();
            // One frame redraws the menu with the new values before the lock pixel is compared.
            d.frames(1);
            assertEquals(Arrays.toString(c), c[2] == 1, locked == d.pixel(209, y + 31));
        }
        d.quit();
    }

    @Test
    public void heartsPageOnByArrowAndFlingAndTheNextTapChooses() {
        open();
        stamps();
        slot(0);
        int[] hearts = new int[6];
        for (int i = 0; i < 6; i++) hearts[i] = slotPixel(i);
        // The right arrow pages by one stamp, so stamp 2 moves into slot 0 and stamp 7 into the
        // last slot.
        d.tap(587, y + 43);
        d.frames(25);
        assertEquals("stamp 2 first", hearts[1], slotPixel(0));
        assertEquals("stamp 7 (yellow) last", 0xFDD835FF, d.pixel(141 + 80 * 5, y + 43));
        d.tap(92, y + 43);
        d.frames(25);
        assertEquals(hearts[0], slotPixel(0));
        // A quick 300-pixel drag in three steps pages on by one, just as the arrow does.
        d.drag(500, y + 43, 200, y + 43, 3);
        d.frames(25);
        assertEquals("a fling pages on", hearts[1], slotPixel(0));
        // This slot tap chooses its stamp rather than being taken as part of the fling.
        slot(0);
        int[] p = at(300, 250, 1);
        d.tap(p[0], p[1]);
        assertEquals("the first tap after it chooses", hearts[1], px(d, p));
        d.quit();
    }
}
