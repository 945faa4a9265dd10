/*
 * Checks how drawings are kept: the drawing in progress written on pause and offered again after a
 * restart, the desk of saved projects, and saving or sharing a picture with the storage permission
 * denied or allowed. Each test starts on the main menu, fills a blank page red where it needs a
 * drawing, and drives the screens by tapping and then settling. Results are read from the screen
 * log kept by Device, from sampled pixels, from files under the local projects folder, and from
 * the intents the device started.
 */
package com.jalrabex.princesscoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import com.jalrabex.princesscoloring.game.SavingManager;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The drawing in progress, the desk of saved drawings, saving to the phone and sharing. */
@RunWith(DeviceRunner.class)
public class SavingTest {
    /**
     * The colour that redPage expects where its tap fills the blank page, in the form Device.pixel
     * returns.
     */
    private static final int RED = 0xE53935FF;
    private Device d;

    private void menu() {
        d = MenuTest.menu(Device.start());
    }

    /** A blank page from the menu, filled red. */
    private void redPage() {
        // From the main menu this opens a blank page, and the second tap fills the area under it.
        d.tap(267, 192);
        d.settle();
        d.tap(300, 500);
        d.settle();
        assertEquals(RED, d.pixel(300, 500));
    }

    private void tapAndSettle(int x, int y) {
        d.tap(x, y);
        d.settle();
    }

    /**
     * The newest screen log entry, so each check of it must follow the tap that should have logged
     * it.
     */
    private String lastScreen() {
        return Device.screens().get(Device.screens().size() - 1);
    }

    private FileHandle[] projects() {
        return Gdx.files.local("projects/").list();
    }

    @Test
    public void pauseSavesCurrentDrawingThatContinueAndNoReopenAfterRestart() {
        menu();
        redPage();
        // Pausing alone writes the drawing in progress to current/.
        d.pause();
        assertTrue(Gdx.files.local("current/colors.png").exists());
        d.restart();
        MenuTest.menu(d);
        // After the restart, this menu button reopens that drawing from file.
        tapAndSettle(355, 122);
        assertEquals("Opening project from file", lastScreen());
        assertEquals(RED, d.pixel(300, 500));
        d.back();
        d.settle();
        // Starting a new page while a drawing is in progress asks first, and the button at (375,
        // 387) leads back to the red drawing.
        tapAndSettle(267, 192);
        assertEquals("Entering screen: Dialog overwrite_dialog", lastScreen());
        tapAndSettle(375, 387);
        assertEquals(RED, d.pixel(300, 500));
        d.quit();
    }

    @Test
    public void aDrawingStillLoadingIsNotSaved() {
        menu();
        // Once an image is marked as loading, save must write nothing, not even the current/
        // folder.
        d.manager().savingManager.loadingImage();
        d.manager().savingManager.save();
        assertFalse(Gdx.files.local("current/").exists());
        d.quit();
    }

    @Test
    public void saveButtonStoresANewDrawingThenTheOneItWasOpenedFrom() {
        menu();
        redPage();
        // The save button turns a new drawing into one project holding these five files.
        tapAndSettle(135, 960);
        assertEquals("Entering screen: Dialog saved_on_desk_dialog", lastScreen());
        assertEquals(1, projects().length);
        FileHandle saved = projects()[0];
        for (String name : new String[]{"colors.png", "image.txt", "stamps.txt", "picture.png", "thumbnail.png"})
            assertTrue(name, saved.child(name).exists());
        tapAndSettle(290, 387);
        d.back();
        d.settle();
        tapAndSettle(450, 192);
        tapAndSettle(165, 680);
        assertEquals("Opening project from file", lastScreen());
        // Saving a drawing that was opened from the desk writes over its project, so the count
        // stays at one.
        tapAndSettle(135, 960);
        assertEquals(1, projects().length);
        d.quit();
    }

    @Test
    public void deskOpensAndDeletesDrawingsAndReportsEmptyAndBrokenOnes() {
        menu();
        tapAndSettle(450, 192);
        assertEquals("Entering screen: Desk", lastScreen());
        // The colour shown where the empty desk has its notice, kept to tell a thumbnail apart
        // later.
        int empty = d.pixel(300, 540);
        d.back();
        d.settle();
        redPage();
        tapAndSettle(135, 960);
        tapAndSettle(290, 387);
        d.back();
        d.settle();
        // Four empty folders add broken projects next to the real one, five in all.
        for (int i = 1; i <= 4; i++) Gdx.files.local("projects/" + i).mkdirs();
        tapAndSettle(450, 192);
        assertNotEquals("thumbnail instead of no_saved_projects", empty, d.pixel(300, 540));
        // Read by reflection before any deletion, so the entries can still be checked after the
        // desk has closed.
        List<?> entries = (List<?>) MenuTest.field(MenuTest.top(d), "entries");
        // After paging on, deleting and confirming removes the only entry on the last page, taking
        // the count from 5 to 4.
        tapAndSettle(570, 555);
        tapAndSettle(245, 806);
        tapAndSettle(205, 387);
        assertEquals("the only one on the last page", 4, projects().length);
        tapAndSettle(245, 806);
        assertEquals("Entering screen: Dialog delete_project_dialog", lastScreen());
        // The next delete acts on the first page again, taking the count from 4 to 3.
        tapAndSettle(205, 387);
        assertEquals("the first page again", 3, projects().length);
        // Opening a broken entry reports it, and the project count then drops to 2.
        tapAndSettle(165, 680);
        assertEquals("Entering screen: Dialog no_project_open", lastScreen());
        assertEquals(2, projects().length);
        assertTrue("closing frees the thumbnails", ((SavingManager.Entry) entries.get(0)).thumbnail.getPixmap().isDisposed());
        d.quit();
    }

    @Test
    public void savingToThePhoneAsksPermissionAndReportsTheResult() {
        menu();
        redPage();
        tapAndSettle(225, 960);
        // Saving to the phone first asks for exactly one permission, and denying it reports that
        // nothing was saved.
        assertEquals(1, d.permissionRequest().length);
        d.deny();
        d.settle();
        assertEquals("Entering screen: Dialog image_not_saved_dialog", lastScreen());
        tapAndSettle(290, 387);
        tapAndSettle(225, 960);
        // Once allowed, the picture is written as drawing1.png in a Coloring folder under the
        // pictures directory.
        d.allow();
        d.settle();
        assertEquals("Entering screen: Dialog image_saved_dialog", lastScreen());
        List<File> pictures = Device.pictures();
        assertEquals(new File(Device.picturesDir(), "Coloring/drawing1.png"), pictures.get(0));
        d.quit();
    }

    @Test
    public void sharingWritesThePictureAndOpensTheChooserOrReportsDenial() {
        menu();
        redPage();
        tapAndSettle(135, 960);
        tapAndSettle(290, 387);
        d.back();
        d.settle();
        tapAndSettle(450, 192);
        // The share button on the desk entry reports failure when the permission is denied.
        tapAndSettle(270, 726);
        d.deny();
        d.settle();
        assertEquals("Entering screen: Dialog share_failed_dialog", lastScreen());
        tapAndSettle(290, 387);
        tapAndSettle(270, 726);
        // Once allowed, sharing writes tmp/drawing.png and starts a chooser wrapping an
        // ACTION_SEND intent.
        d.allow();
        d.settle();
        Intent chooser = d.startedIntents.get(d.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(Device.picturesDir(), "tmp/drawing.png").exists());
        d.quit();
    }
}
