/*
 * Drives the game through a simulated device to check the newsletter unlock, reached either from a
 * locked category or from a locked image. Each test taps buttons, types codes into the dialog, and
 * compares sampled pixels, scene names and the stored preference. The helpers all act on the field
 * d, so each test must set it first. inkRows and inkRuns read the frame buffer to check that lines
 * of dialog text touch neither each other nor the buttons. They are static, so other tests can
 * reuse them.
 */
package com.jalrabex.princesscoloring;

import static com.jalrabex.princesscoloring.MenuTest.area;
import static com.jalrabex.princesscoloring.MenuTest.stack;
import static com.jalrabex.princesscoloring.MenuTest.menu;
import static com.jalrabex.princesscoloring.MenuTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ScreenUtils;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The newsletter unlock, from a locked category and from a locked image. */
@RunWith(DeviceRunner.class)
public class NewsletterTest {
    /**
     * Set by each test before any helper runs.
     */
    Device d;

    /**
     * Opens the unicorns category from the main menu, with 30 frames for it to appear, then taps
     * into the unlock scene, which must sit third on the scene stack.
     */
    void openUnicorns() {
        d.tap(575, 610);
        d.frames(30);
        d.tap(196, 760);
        assertEquals("UnlockNewsletterScene", top(d).getName());
        assertEquals(3, stack(d).size());
    }

    /**
     * Taps through to an image in the princesses category without asserting anything, so each
     * caller checks whether the unlock scene or the image itself came up.
     */
    void openLockedImage() {
        d.tap(196, 760);
        d.tap(567, 530);
        d.frames(30);
        d.tap(175, 745);
    }

    /** Rows y0..y1 of the dialogs' 460-wide text column, true where anything differs from the dialog at (40, y0). */
    static boolean[] inkRows(Device d, int y0, int y1) {
        // The reference colour is taken at x = 40, left of the column read from x = 70, so it
        // stays plain dialog background even on rows that hold text.
        int w = 460, background = d.pixel(40, y0);
        // Reads y1 - y0 + 1 rows of 460 pixels at four bytes each: for y0 = 320 and y1 = 410 that
        // is 91 rows and 41860 ints.
        ByteBuffer px = ByteBuffer.wrap(ScreenUtils.getFrameBufferPixels(70, y0, w, y1 - y0 + 1, false));
        boolean[] rows = new boolean[y1 - y0 + 1];
        // Pixel i lies in row i / w, so a row turns true as soon as any one of its pixels differs
        // from the reference.
        for (int i = 0; i < rows.length * w; i++) rows[i / w] |= px.getInt(i * 4) != background;
        return rows;
    }

    static int inkRuns(boolean[] rows) {
        int n = 0;
        // Counts the starts of runs of true rows, so {false, true, true, false, true} gives 2, one
        // for each separate band of ink.
        for (int i = 0; i < rows.length; i++) if (rows[i] && (i == 0 || !rows[i - 1])) n++;
        return n;
    }

    @Test
    public void lockedCategoryObtainAndRightCodeUnlockEverythingForGood() {
        d = menu(Device.start());
        openUnicorns();
        // Two frames let the unlock scene draw before the lock icon's colour is kept as the locked
        // reference.
        d.frames(2);
        int lockIcon = d.pixel(515, 722);
        // This button opens the newsletter page instead of the dialog, and BACK returns to the
        // unlock scene.
        d.tap(302, 352);
        assertEquals("file:///android_asset/newsletter.html", d.page());
        d.back();
        d.tap(302, 260);
        assertNotNull(d.dialog());
        // Spaces around the code must not stop it from being accepted.
        d.type("  PRINCESS123 ");
        d.ok();
        d.frames(2);
        assertNotEquals("accepted layout", lockIcon, d.pixel(515, 722));
        // Exactly two separate bands of ink must lie between rows 320 and 410.
        assertEquals("the title stands clear of the text below it", 2, inkRuns(inkRows(d, 320, 410)));
        assertTrue(d.manager().getPreferences().getBoolean("unlockedNewsletter"));
        // In the accepted layout the same button closes, popping both the unlock scene and the
        // category.
        d.tap(302, 260);
        assertEquals("close pops the unlock and the category", "Main menu", top(d).getName());
        assertEquals(1, stack(d).size());
        d.frames(30);
        // Sampled before a restart and compared after it, so the unlock must come back from
        // preferences.
        int noLock = d.pixel(90, 740);
        d.pause();
        d.restart();
        menu(d);
        d.tap(575, 610);
        d.frames(30);
        assertEquals(noLock, d.pixel(90, 740));
        // The tap that led to the unlock scene in openUnicorns now opens the category's image
        // selection.
        d.tap(196, 760);
        assertEquals("Select image in category unicorns", top(d).getName());
        d.back();
        d.tap(25, 610);
        d.frames(30);
        openLockedImage();
        assertTrue(Device.screens().contains("Opening image: categories_images/princesses/princesses_image_2.png"));
    }

    @Test
    public void wrongEmptyOrCancelledCodeChangesNothingAndLeavingPopsAsAsked() {
        d = menu(Device.start());
        openLockedImage();
        assertEquals("UnlockNewsletterScene", top(d).getName());
        d.frames(2);
        // The prompt's area value and the lock icon colour are the references for the steps that
        // follow.
        int prompt = area(0, 200, 600, 500), lockIcon = d.pixel(515, 722);
        d.tap(302, 260);
        d.cancel();
        d.frames(2);
        assertEquals(prompt, area(0, 200, 600, 500));
        d.tap(302, 260);
        d.type("PRINCESS12");
        d.ok();
        d.frames(2);
        int error = area(0, 200, 600, 500);
        assertNotEquals("error layout", prompt, error);
        // Rows 355 to 409 must hold exactly one band of ink with clear first and last rows, so the
        // error line touches neither button.
        boolean[] betweenButtons = inkRows(d, 355, 409);
        assertEquals("one line clear of both buttons", 1, inkRuns(betweenButtons));
        assertFalse(betweenButtons[0] || betweenButtons[betweenButtons.length - 1]);
        assertEquals(lockIcon, d.pixel(515, 722));
        // The error layout's button reopens the dialog, and an empty answer leaves the error
        // layout as it was.
        d.tap(302, 448);
        d.type("");
        d.ok();
        d.frames(2);
        assertEquals(error, area(0, 200, 600, 500));
        // A rejected or empty code writes no preference at all, not even false.
        assertFalse(d.manager().getPreferences().contains("unlockedNewsletter"));
        d.tap(71, 900);
        assertEquals("home pops one scene", "Select image in category princesses", top(d).getName());
        d.tap(175, 745);
        assertEquals("still locked", "UnlockNewsletterScene", top(d).getName());
        d.back();
        assertEquals("Select image in category princesses", top(d).getName());
        // From image selection, BACK reaches the menu, so openUnicorns can rebuild the three-scene
        // stack for the final BACK.
        d.back();
        openUnicorns();
        d.back();
        assertEquals("BACK pops the unlock and the category", "Main menu", top(d).getName());
    }
}
