/*
 * Stores drawings in local storage, reopens them through SceneManager and exports pictures through
 * Share. save writes the open DrawingScene's state with writeProject, while loadCurrent and load
 * pass a folder to addDrawingScene, which reads it back. saveToDesk also writes picture.png and a
 * quarter-size thumbnail.png beside the state; the exports and the desk entries read these later.
 * loadingImage and imageLoaded bracket a load so that save writes nothing meanwhile. Saves and
 * failures are reported with an OK-only dialog.
 */
package com.jalrabex.princesscoloring.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalrabex.princesscoloring.game.scenes.Dialog;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;
import com.jalrabex.princesscoloring.game.scenes.drawing.DrawingScene;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps drawings in local files: current/ is the drawing in progress, projects/<time>/ the saved
 * drawings of the desk, each with its rendered picture and a thumbnail.
 */
public class SavingManager {
    private static final String CURRENT = "current/";
    private static final String PROJECTS = "projects/";
    private static final String PICTURES_FOLDER = "Coloring";
    private static final String PICTURE_NAME = "drawing";

    private final SceneManager manager;
    private boolean loading;

    public static class Entry {
        public MyPixmap thumbnail;
        public final FileHandle directory;

        Entry(FileHandle directory) {
            this.directory = directory;
            try {
                // Each Entry reads its thumbnail as it is made, and whoever holds the entries must
                // dispose each one.
                thumbnail = new MyPixmap(directory.child("thumbnail.png"));
            } catch (GdxRuntimeException e) {
                // A broken drawing still gets a place on the desk; opening it reports the error.
                thumbnail = new MyPixmap(150, 200, Pixmap.Format.RGBA8888);
            }
        }

        public void dispose() {
            thumbnail.dispose();
        }
    }

    public SavingManager(SceneManager manager) {
        this.manager = manager;
    }

    public void loadingImage() {
        loading = true;
    }

    public void imageLoaded() {
        loading = false;
    }

    /**
     * Writes the drawing in progress to current/, unless none is open or one is still loading.
     */
    public void save() {
        DrawingScene drawingScene = manager.drawingScene;
        // imageLoaded is false from beforeLoading until setImage, so a half-built drawing is never
        // written.
        if (loading || drawingScene == null || !drawingScene.imageLoaded) return;
        FileHandle current = Gdx.files.local(CURRENT);
        // Emptied first, so the folder holds only what writeProject writes now.
        current.deleteDirectory();
        drawingScene.writeProject(current);
    }

    /**
     * Brings back the drawing in progress: as it is in memory, else from current/.
     */
    public void loadCurrent() {
        // The scene in memory wins; current/ is read only when no image is loaded, and if neither
        // exists nothing opens.
        if (manager.drawingScene.imageLoaded) manager.addDrawingScene();
        else if (Gdx.files.local(CURRENT).exists()) manager.addDrawingScene(Gdx.files.local(CURRENT));
    }

    /**
     * The saved drawings, newest first.
     */
    public ArrayList<Entry> prepareEntries() {
        FileHandle[] directories = Gdx.files.local(PROJECTS).list();
        // Folder names are millisecond times from saveToDesk, compared as strings. Descending
        // order is therefore newest first, as long as all the names have the same number of
        // digits.
        Arrays.sort(directories, (a, b) -> b.name().compareTo(a.name()));
        ArrayList<Entry> entries = new ArrayList<>();
        for (FileHandle directory : directories) {
            if (directory.isDirectory()) entries.add(new Entry(directory));
        }
        return entries;
    }

    public void load(FileHandle directory) {
        manager.addDrawingScene(directory);
    }

    public void delete(FileHandle directory) {
        directory.deleteDirectory();
    }

    /**
     * Saves the open drawing on the desk, over the saved drawing it was opened from, else as a
     * new one.
     */
    public void saveToDesk() {
        DrawingScene drawingScene = manager.drawingScene;
        FileHandle directory = drawingScene.getProjectDir();
        // A first save gets a new folder named by the time. Setting it before writeProject records
        // it in image.txt, so later saves, even after reopening, overwrite this folder.
        if (directory == null) directory = Gdx.files.local(PROJECTS + TimeUtils.millis());
        drawingScene.setProjectDir(directory);
        drawingScene.writeProject(directory);
        MyPixmap picture = drawingScene.renderPicture();
        PixmapIO.writePNG(directory.child("picture.png"), picture.getPixmap());
        // A quarter of each side: a 600 by 800 blank page gives 150 by 200, the size of the
        // placeholder an unreadable thumbnail gets.
        int w = picture.getWidth() / 4;
        int h = picture.getHeight() / 4;
        MyPixmap thumbnail = new MyPixmap(w, h, Pixmap.Format.RGBA8888);
        thumbnail.drawPixmap(picture.getPixmap(), 0, 0, picture.getWidth(), picture.getHeight(), 0, 0, w, h);
        PixmapIO.writePNG(directory.child("thumbnail.png"), thumbnail.getPixmap());
        thumbnail.dispose();
        picture.dispose();
        showDialog("saved_on_desk_dialog");
    }

    public void saveProjectOnDisk(FileHandle directory) {
        // picture.png is written only by saveToDesk, so a folder without it has no picture to
        // export.
        if (directory.child("picture.png").exists()) savePicture(new MyPixmap(directory.child("picture.png")));
        else showDialog("image_not_saved_dialog");
    }

    public void shareOther(FileHandle directory) {
        if (directory.child("picture.png").exists()) sharePicture(new MyPixmap(directory.child("picture.png")));
        else showDialog("share_failed_dialog");
    }

    public void savePicture(final MyPixmap picture) {
        // The callback disposes the picture, so savePicture takes ownership of it. Only
        // Boolean.TRUE in args[0] counts as saved; anything else, null included, shows the failure
        // dialog.
        manager.share.saveFile(picture, args -> {
            picture.dispose();
            showDialog(Boolean.TRUE.equals(args[0]) ? "image_saved_dialog" : "image_not_saved_dialog");
        }, PICTURES_FOLDER, PICTURE_NAME);
    }

    public void sharePicture(final MyPixmap picture) {
        manager.share.shareOther(picture, PICTURE_NAME, manager.getString("fb_description"), args -> {
            picture.dispose();
            // A successful share shows nothing; only a failure is reported.
            if (!Boolean.TRUE.equals(args[0])) showDialog("share_failed_dialog");
        });
    }

    private void showDialog(String name) {
        manager.addScene(new Dialog(manager, name) {
            @Override
            public void onOk() {
                onClose();
            }
        }.setTypeOk());
    }
}
