/*
 * Drives the game on a simulated Android device through start-up, the main menu, the category
 * screen and dialogs, checking ads, music, sounds, page turning, outgoing intents and which scene
 * is on top. Helpers read private state by reflection: the scene stack, the top scene's name and
 * the main menu's bubble manager, whose spawn timer and bubble lists are reset so rising bubbles
 * don't catch taps meant for buttons. area hashes a framebuffer rectangle so tests can compare
 * screen regions as single numbers. Coordinates are fixed screen positions of buttons in this
 * layout.
 */
package com.jalrabex.princesscoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.google.android.gms.ads.MobileAds;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import com.jalrabex.princesscoloring.game.scenes.MainMenu;
import com.jalrabex.princesscoloring.game.scenes.Scene;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Play, the main menu, the category screen and dialogs. */
@RunWith(DeviceRunner.class)
public class MenuTest {
    /**
     * IMG starts the log line for an opened image; tests append the image number and ".png".
     */
    static final String PKG = "com.jalrabex.princesscoloring", IMG = "Opening image: categories_images/princesses/princesses_image_";
    Device d;

    @After
    public void tearDown() {
        // failLoads is static, so resetting it keeps a failing-ads test from affecting later ones.
        MobileAds.failLoads = false;
    }

    /** Play, then the main menu with no bubble rising in the way of taps (tapBubble lets them rise). */
    static Device menu(Device d) {
        d.settle();
        // Play; settling on both sides lets the start screen and then the main menu come up before
        // bubbles are reset.
        d.tap(307, 145);
        d.settle();
        bubbles(d, Float.MAX_VALUE);
        return d;
    }

    static void bubbles(Device d, float timeToSpawn) {
        // Every MainMenu in the stack is reset, not only the top one, and both bubble layers are
        // emptied.
        for (Object scene : stack(d)) {
            if (!(scene instanceof MainMenu)) continue;
            Object bubbles = field(scene, "bubbleManager");
            try {
                Field f = bubbles.getClass().getDeclaredField("timeToSpawn");
                f.setAccessible(true);
                f.setFloat(bubbles, timeToSpawn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ((List<?>) field(bubbles, "topLayerBubbles")).clear();
            ((List<?>) field(bubbles, "bottomLayerBubbles")).clear();
        }
    }

    Device menu() {
        return d = menu(Device.start());
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones; any lookup failure becomes an IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<?> stack(Device d) {
        // Field.get hands back the manager's own list, so it shows later pushes and pops.
        return (List<?>) field(d.manager(), "sceneStack");
    }

    static Scene top(Device d) {
        return (Scene) stack(d).get(stack(d).size() - 1);
    }

    static int area(int x, int y, int w, int h) {
        // Equal hashes stand for an unchanged region, different ones for a change.
        return Arrays.hashCode(ScreenUtils.getFrameBufferPixels(x, y, w, h, false));
    }

    Music music() {
        return d.manager().assetManager.get("background_music.mp3", Music.class);
    }

    Intent lastIntent() {
        // startedIntents holds started activities in order; the last is the latest.
        return d.startedIntents.get(d.startedIntents.size() - 1);
    }

    @Test
    public void playShowsAdThenMenuBannerAndMusicAndNoSecondAdWithinGap() {
        d = Device.start();
        d.settle();
        AndroidShare share = d.activity().share;
        // Held before Play; once the menu is up a different object must be held, showing the ad
        // was used up.
        Object ad = share.interstitialAd.get();
        assertEquals(View.GONE, d.activity().adView.getVisibility());
        menu(d);
        assertNotSame("the ready interstitial is shown and used up", ad, share.interstitialAd.get());
        assertEquals("Main menu", top(d).getName());
        assertEquals(View.VISIBLE, d.activity().adView.getVisibility());
        assertTrue(music().isPlaying());
        Object next = share.interstitialAd.get();
        boolean[] ran = {false};
        // A second showAd right away must run its callback without using the new interstitial.
        share.showAd(args -> ran[0] = true);
        d.frames(1);
        assertTrue("goes on at once", ran[0]);
        assertSame("no ad within seconds_between_ads", next, share.interstitialAd.get());
    }

    @Test
    public void withoutAdsPlayGoesOnInGameFrameAndArrowsAndFlingTurnPages() {
        // Every ad load fails from here, so Play must go on with no interstitial.
        MobileAds.failLoads = true;
        d = Device.start();
        d.settle();
        d.tap(307, 145);
        // Running only the main looper must not reach the main menu; it appears after settle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the menu is changed on the game thread only", Device.screens().contains("Entering screen: Main menu"));
        d.settle();
        bubbles(d, Float.MAX_VALUE);
        assertEquals("Main menu", top(d).getName());
        assertFalse(d.manager().adLoaded);
        int page1 = area(268, 895, 120, 50);
        // The right arrow; the hashed area at (268, 895) holds the page number.
        d.tap(575, 610);
        d.frames(30);
        int page2 = area(268, 895, 120, 50);
        assertNotEquals("the arrow turns without a banner", page1, page2);
        // A short right-to-left drag acts as a fling and turns the page.
        d.drag(450, 500, 150, 500, 3);
        d.frames(30);
        assertNotEquals(page2, area(268, 895, 120, 50));
    }

    @Test
    public void failedSoundsShowMusicNotLoadedAndBubblesStillPop() {
        d = Device.start();
        // A null media info for every source makes media players fail, bringing up the
        // music_not_loaded dialog.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
        menu(d);
        assertEquals("Dialog music_not_loaded", top(d).getName());
        // The dialog's OK button.
        d.tap(290, 387);
        assertEquals("Main menu", top(d).getName());
        Sprite b = tapBubble();
        d.frames(30);
        assertFalse("popped", bubbles().contains(b));
    }

    /** Bubbles of the top layer wholly on screen. */
    List<Sprite> bubbles() {
        List<Sprite> out = new ArrayList<>();
        for (Object b : (List<?>) field(field(top(d), "bubbleManager"), "topLayerBubbles")) {
            Sprite s = (Sprite) field(b, "sprite");
            if (s.getX() > 0 && s.getX() < 500) out.add(s);
        }
        return out;
    }

    Sprite tapBubble() {
        // Spawns afresh until one is wholly on screen: two bubbles elsewhere hold the cap for seconds.
        d.until(() -> {
            // Each round, if no bubble qualifies, the lists are emptied and the spawn timer set to
            // 0; the wait gives up at the 2000 limit.
            if (bubbles().isEmpty()) bubbles(d, 0);
            return !bubbles().isEmpty();
        }, 2000);
        Sprite b = bubbles().get(0);
        // Taps the sprite's centre.
        d.tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
        return b;
    }

    @Test
    public void bubblePopsWithSoundAndBackExits() {
        // A fixed seed makes MathUtils.random values repeat from run to run.
        MathUtils.random.setSeed(3);
        d = Device.start();
        d.settle();
        int[] pops = {0};
        Sound[] sounds = d.manager().getBubbleSound();
        for (int i = 0; i < sounds.length; i++) {
            // The increment sits in the condition so every play is counted; it is always above 0
            // after, so play returns 1L. Other long-returning methods get 0L and the rest null,
            // with no real sound behind them.
            sounds[i] = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                    (p, m, a) -> m.getName().equals("play") && ++pops[0] > 0 ? 1L : m.getReturnType() == long.class ? 0L : null);
        }
        menu(d);
        Sprite b = tapBubble();
        assertEquals(1, pops[0]);
        d.frames(30);
        assertFalse(bubbles().contains(b));
        d.back();
        d.frames(2);
        // BACK on the main menu finishes the activity.
        assertTrue("BACK exits", d.activity().isFinishing());
    }

    @Test
    public void categoriesInPagesWithLockAndArrowsAndFlingTurnThem() {
        menu();
        // Page-indicator pixels (280, 327) and (318, 327) differ on page one; lockSpot samples
        // where a lock appears on the next page.
        int filled = d.pixel(280, 327), lockSpot = d.pixel(90, 740), number = area(268, 895, 120, 50);
        assertNotEquals(filled, d.pixel(318, 327));
        d.tap(575, 610);
        d.frames(30);
        assertEquals("dots follow", filled, d.pixel(318, 327));
        assertNotEquals("number follows", number, area(268, 895, 120, 50));
        assertNotEquals("unicorns has a lock", lockSpot, d.pixel(90, 740));
        d.tap(575, 610);
        d.frames(30);
        // Two right-arrow taps come back to the first page.
        assertEquals("wraps round", filled, d.pixel(280, 327));
        d.tap(25, 610);
        d.frames(30);
        assertEquals(filled, d.pixel(318, 327));
        // After the left arrow reached page two, a drag to the right returns to page one.
        d.drag(150, 500, 450, 500, 3);
        d.frames(30);
        assertEquals(filled, d.pixel(280, 327));
        assertEquals(lockSpot, d.pixel(90, 740));
    }

    @Test
    public void musicAndSoundTogglesChangeIconsAndAreKept() {
        menu();
        // Music icon at (485, 945), sound icon at (540, 945), each 50 pixels square; (510, 970)
        // and (565, 970) are their centres.
        int musicOn = area(485, 945, 50, 50), soundOn = area(540, 945, 50, 50);
        d.tap(510, 970);
        d.tap(565, 970);
        d.frames(2);
        int musicOff = area(485, 945, 50, 50), soundOff = area(540, 945, 50, 50);
        assertNotEquals(musicOn, musicOff);
        assertNotEquals(soundOn, soundOff);
        assertFalse(music().isPlaying());
        // Pause and restart the same device, then check both settings were kept and applied.
        d.pause();
        d.restart();
        menu(d);
        assertEquals(musicOff, area(485, 945, 50, 50));
        assertEquals(soundOff, area(540, 945, 50, 50));
        assertFalse(music().isPlaying());
        d.tap(510, 970);
        d.frames(2);
        assertEquals(musicOn, area(485, 945, 50, 50));
        assertTrue(music().isPlaying());
    }

    @Test
    public void promoOpensCategoryAndRateOpensStoreOrWebPage() {
        menu();
        d.tap(125, 190);
        assertEquals("Select image in category castles", top(d).getName());
        d.back();
        // Rate; with no resolver set the market URI is sent.
        d.tap(158, 920);
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        assertEquals("market://details?id=" + PKG, lastIntent().getDataString());
        String web = "http://play.google.com/store/apps/details?id=" + PKG;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, Robolectric throws when no activity resolves an intent, and
        // only the web URL has a browser, so the market intent fails and the web page is opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.tap(158, 920);
        assertEquals(web, lastIntent().getDataString());
    }

    @Test
    public void shareSendsLinkOrShowsNoInternetDialogInCurrentLanguage() {
        menu();
        // Share: an ACTION_SEND text intent wrapped in a chooser.
        d.tap(540, 127);
        assertEquals(Intent.ACTION_CHOOSER, lastIntent().getAction());
        Intent send = lastIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Color beautiful princesses with me! https://play.google.com/store/apps/details?id=" + PKG,
                send.getStringExtra(Intent.EXTRA_TEXT));
        int intents = d.startedIntents.size();
        // No active network: share must show a dialog and start nothing.
        shadowOf(d.activity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        d.tap(540, 127);
        assertEquals("Dialog no_internet_dialog", top(d).getName());
        assertEquals(intents, d.startedIntents.size());
        d.frames(2);
        // Fingerprint of the English dialog, taken after two frames.
        int en = area(120, 420, 340, 180);
        d.tap(290, 387);
        assertEquals("OK closes", "Main menu", top(d).getName());
        d.tap(540, 127);
        d.tap(490, 620);
        assertEquals("close box closes", "Main menu", top(d).getName());
        d.tap(540, 127);
        d.back();
        assertEquals("BACK closes", "Main menu", top(d).getName());
        assertFalse(d.activity().isFinishing());
        d.quit();
        // On a fresh device, (77, 86) then (77, 150) before Play switch the language, so the same
        // dialog must look different.
        d = Device.start();
        d.settle();
        d.tap(77, 86);
        d.tap(77, 150);
        menu(d);
        d.tap(540, 127);
        d.frames(2);
        assertNotEquals(en, area(120, 420, 340, 180));
    }

    @Test
    public void categoryShowsLastImageFirstInPagesAndHomeAndBackReturn() {
        menu();
        d.tap(196, 760);
        assertEquals("Select image in category princesses", top(d).getName());
        d.tap(175, 745);
        assertTrue("last image first", Device.screens().contains(IMG + "8.png"));
        // Four scenes deep, the drawing at index 2 under the scene above it.
        assertEquals(4, stack(d).size());
        assertEquals("loading over the drawing", "Drawing", ((Scene) stack(d).get(2)).getName());
        d.settle();
        assertEquals("Drawing", top(d).getName());
        d.back();
        d.frames(30);
        int number = area(268, 895, 120, 50), filled = d.pixel(281, 203);
        assertNotEquals(filled, d.pixel(321, 203));
        // (567, 530) turns the image page; the dot at (321, 203) then lights.
        d.tap(567, 530);
        d.frames(30);
        assertNotEquals(number, area(268, 895, 120, 50));
        assertEquals(filled, d.pixel(321, 203));
        d.drag(450, 500, 150, 500, 3);
        d.frames(30);
        // The fling after one arrow turn brings back the first page's number.
        assertEquals("a fling turns the page back round", number, area(268, 895, 120, 50));
        // Home on the category screen.
        d.tap(111, 900);
        assertEquals("Main menu", top(d).getName());
        d.tap(196, 760);
        d.back();
        assertEquals("Main menu", top(d).getName());
    }

    @Test
    public void overwriteDialogAsksWhenDrawingIsCurrent() {
        menu();
        d.tap(196, 760);
        d.tap(175, 745);
        d.settle();
        int image8 = area(0, 200, 600, 700);
        d.back();
        // (415, 745) picks image 7 while picture 8 is the current drawing.
        d.tap(415, 745);
        assertEquals("Dialog overwrite_dialog", top(d).getName());
        // (375, 387) answers no; (205, 387) below answers yes.
        d.tap(375, 387);
        d.settle();
        assertEquals("no reopens the current drawing", "Drawing", top(d).getName());
        assertFalse(Device.screens().contains(IMG + "7.png"));
        assertEquals(image8, area(0, 200, 600, 700));
        d.back();
        d.tap(415, 745);
        d.tap(205, 387);
        d.settle();
        assertTrue("yes opens the chosen image", Device.screens().contains(IMG + "7.png"));
        assertNotEquals(image8, area(0, 200, 600, 700));
        d.pause();
        // After a restart, picking picture 8 still asks, and no opens it from the saved project
        // file, as the log line shows.
        d.restart();
        menu(d);
        d.tap(196, 760);
        d.tap(175, 745);
        assertEquals("a drawing kept in current/ is offered back", "Dialog overwrite_dialog", top(d).getName());
        d.tap(375, 387);
        d.settle();
        assertTrue(Device.screens().contains("Opening project from file"));
        assertEquals("Drawing", top(d).getName());
    }
}
