/*
 * Shows saved drawings as a paged gallery, four per page in a two-by-two grid. genThumbs bakes
 * each page's scaled thumbnails into one 600x1000 texture. render draws the background in window
 * pixels, then the easel, sheets and page textures in virtual units, sliding the pages by anim.
 * touchUp turns a tap into slot page * 4 + row * 2 + col to load, delete (after a yes/no Dialog),
 * save to disk or share that entry, and deleting rebuilds every page texture.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.princesscoloring.game.MyPixmap;
import com.jalrabex.princesscoloring.game.SavingManager;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.bubble.BubbleManager;

import java.util.ArrayList;

public class DeskScene extends SimpleScene {
    ArrayList<Texture> thumbs;
    ArrayList<SavingManager.Entry> entries;
    /**
     * Slide offset in page widths: nextPage adds 1 and prevPage subtracts 1. render draws the
     * pages shifted by anim * 600 while easing it back to 0.
     */
    float anim = 0;
    TextureRegion background, sheet, noProjects;
    private final TextureRegion easel, homeBtnHolder;
    Button homeBtn;
    TextureRegion nav_dot, nav_dot_empty;
    Button navNextBtn, navPrevBtn;
    SavingManager savingManager;
    SceneManager manager;
    int pages, page;

    DeskScene(SceneManager manager, BubbleManager bubbleManager) {
        background = manager.atlas.findRegion("background");
        sheet = manager.atlas.findRegion("menus/gallery_sheet");
        noProjects = manager.dialogAssets.findRegion("dialogs_" + manager.language + "/no_saved_projects");
        easel = manager.atlas.findRegion("menus/gallery_easel");
        homeBtnHolder = manager.atlas.findRegion("home_icon_btn_holder");
        savingManager = manager.savingManager;
        this.manager = manager;
        entries = savingManager.prepareEntries();
        genThumbs();

        nav_dot = manager.atlas.findRegion("nav_dot");
        nav_dot_empty = manager.atlas.findRegion("nav_dot_empty");

        navNextBtn = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        }
                .texture("nav_next")
                .setPos(547, 530)
                .setOffset(10)
                .dontPlayClick();

        navPrevBtn = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        }
                .texture("nav_prev")
                .setPos(17, 530)
                .setOffset(10)
                .dontPlayClick();

        homeBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.popScene();
            }
        }.setPos(76, 870).setDim(70, 60).texture("home_icon_btn");
        homeBtn.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 5, 2.5f, Interpolation.smoother), Actions.moveBy(0, -5, 2.5f, Interpolation.smoother))));

    }

    /**
     * Wraps from the last page to the first, so page 2 of 3 becomes (2 + 1) % 3 = 0. Needs pages >
     * 0, and callers only reach it when pages > 1.
     */
    private void nextPage() {
        page = (page + 1) % pages;
        anim++;
        manager.playSound(manager.sliderShortSound);
    }

    /**
     * Adds pages before taking the remainder so that page 0 of 3 wraps to (0 - 1 + 3) % 3 = 2
     * rather than -1.
     */
    private void prevPage() {
        page = ((page - 1) + pages) % pages;
        anim--;
        manager.playSound(manager.sliderShortSound);
    }

    //thumbnails with template
    private void genThumbs() {
        // Ceiling division: 5 entries give (5 + 3) / 4 = 2 pages, and 0 entries give 0 pages, so
        // no textures are made.
        pages = (entries.size() + 3) / 4;
        thumbs = new ArrayList<>();

        // One transparent canvas is cleared and copied into a new Texture for each page, then
        // disposed once at the end.
        MyPixmap template = new MyPixmap(600, 1000, Pixmap.Format.RGBA8888);
        template.setColor(0);
        for (int i = 0; i < pages; i++) {
            template.fill();
            for (int slot = i * 4; slot < (i + 1) * 4 && slot < entries.size(); slot++) {
                // Column and row within the page, with y growing downward in the pixmap; slot 5
                // gives column 1, row (5 % 4) / 2 = 0, drawn at x 87 + 246 = 333.
                int x = slot % 2;
                int y = slot % 4 / 2;


                //scale
                MyPixmap thumbnail = entries.get(slot).thumbnail;

                // Fits the drawing inside a 142x170 box while keeping its aspect: a 600x1000
                // drawing gets min(0.237, 0.17) = 0.17 and is drawn 102x170.
                float scale = Math.min(142f / thumbnail.getWidth(),  //check if portrait or landscape
                        170f / thumbnail.getHeight());
                template.drawPixmap(entries.get(slot).thumbnail.getPixmap(),
                        0,
                        0,
                        thumbnail.getWidth(),
                        thumbnail.getHeight(),
                        87 + x * (190 + 56), 231 + y * (236 + 69),
                        (int) (thumbnail.getWidth() * scale),  (int) (thumbnail.getHeight()* scale));
            }
            thumbs.add(new Texture(template.getPixmap()));
        }
        template.dispose();
    }

    /**
     * Every page texture is rebuilt because removing an entry shifts each later entry back one
     * slot, possibly onto another page.
     */
    private void delete(int slot) {
        entries.get(slot).dispose();
        savingManager.delete(entries.get(slot).directory);
        entries.remove(slot);
        for (Texture t : thumbs)
            t.dispose();
        thumbs.clear();
        genThumbs();
        // Deleting the only drawing of the last page moves back to the new last page.
        page = Math.min(page, Math.max(pages - 1, 0));
    }

    @Override
    public void touchUp(int x, int y, int pointer) {

        // Checks the four slots of the shown page and skips empty ones on a partly filled last
        // page. Each slot has four hit boxes: the 150x200 drawing loads it, the 55x55 box asks to
        // delete it, and two 60x58 boxes save it to disk and share it.
        for (int col = 0; col < 2; col++)
            for (int row = 0; row < 2; row++) {
                if (entries.size() > page * 4 + row * 2 + col) {
                    if (Utils.inRect(x, y, 90 + col * 246, 580 - row * 305, 150, 200)) {
                        savingManager.load(entries.get(page * 4 + row * 2 + col).directory);
                        manager.deleteScene(this);
                        manager.playButtonClick();
                    }

                    if (Utils.inRect(x, y, 218 + col * 246, 779 - row * 305, 55, 55)) {
                        // Copied into finals for the anonymous Dialog; the slot is computed when
                        // Yes is pressed, from the page shown at the time of the tap.
                        final int pageFinal = page;
                        final int rowFinal = row;
                        final int colFinal = col;
                        manager.addScene(new Dialog(manager, "delete_project_dialog") {
                            @Override
                            public void onNo() {
                                onClose();
                            }

                            @Override
                            public void onYes() {
                                delete(pageFinal * 4 + rowFinal * 2 + colFinal);
                                onClose();
                            }
                        }.setTypeYesOrNo());
                        manager.playButtonClick();
                    }

                    if (Utils.inRect(x, y, 240 + col * 246, 615 - row * 305, 60, 58)) {
                        savingManager.saveProjectOnDisk(entries.get(page * 4 + row * 2 + col).directory);
                        manager.playButtonClick();
                    }
                    if (Utils.inRect(x, y, 240 + col * 246, 697 - row * 305, 60, 58)) {
                        savingManager.shareOther(entries.get(page * 4 + row * 2 + col).directory);
                        manager.playButtonClick();
                    }
                }
            }
        // The page buttons, like their drawing in render, only work when there is more than one
        // page.
        if (pages > 1) {
            navNextBtn.handleClick(x, y);
            navPrevBtn.handleClick(x, y);
        }
        homeBtn.handleClick(x, y);
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        if (pages <= 1)
            return true;

        // velocityY is where the swipe began, in virtual units from the top. Only flings begun
        // between 140 and 830 change the page; any other fling is consumed without effect.
        if (velocityY < 140 || velocityY > 830)
            return true;

        // A leftward fling faster than 200 shows the next page and a rightward one the previous
        // page; slower flings do nothing.
        if (velocityX < -200)
            nextPage();
        if (velocityX > 200)
            prevPage();
        return true;
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // The background is drawn first with a window-pixel projection so that it can fill the
        // area outside the virtual viewport.
        batch.end();
        int fw = Gdx.graphics.getWidth();
        int fh = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, fw, fh);
        Matrix4 projection = batch.getProjectionMatrix().idt();
        projection.setToOrtho2D(0, 0, fw, fh);
        batch.getTransformMatrix().idt();
        batch.begin();
        float bgW = background.getRegionWidth();
        float bgH = background.getRegionHeight();
        // Scales the background to cover the window. When the window is wider than 600:1000 it
        // scales by fh / 1000, centres horizontally and drops by 135/1000 of the height. Otherwise
        // it scales by fw / 600, shifts left by 75/600 of the width and centres vertically. A
        // 1080x1920 window (ratio 0.5625) takes the second branch and scales by 1.8.
        if ((float) fw / fh > 0.6) {
            batch.draw(background, (fw - bgW * fh / 1000f) / 2f, fh * -135 / 1000f, bgW * fh / 1000f, bgH * fh / 1000f);
        } else {
            batch.draw(background, fw * -75 / 600f, (fh - bgH * fw / 600f) / 2f, bgW * fw / 600f, bgH * fw / 600f);

        }
        batch.end();

        manager.viewport.update(fw, fh, true);
        manager.viewport.apply();
        batch.setProjectionMatrix(manager.camera.projection);
        batch.setTransformMatrix(manager.camera.view);
        batch.begin();
        batch.draw(easel, (SceneManager.virtualScreenWidth - easel.getRegionWidth()) / 2f, 30);
        batch.draw(homeBtnHolder, 140, 852);
        homeBtn.render(batch);

        // With no entries thumbs is empty, so returning here also avoids thumbs.get(0) below.
        if (entries.isEmpty()) {
            batch.draw(noProjects, (600 - noProjects.getRegionWidth()) / 2, 500);
            return;
        }
// navigation


        if (pages > 1) {
            navNextBtn.render(batch);
            navPrevBtn.render(batch);
        }


        // Dots are 38 apart and centred on x = 300; for 3 pages they start at 300 - 34.5 - 15 =
        // 250.5. The current page's filled dot is drawn 3 left and 3 down.
        for (int x = 0; x < pages && pages > 1; x++) {
            if (x == page) {
                batch.draw(nav_dot, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + x * 38 - 3, 187);
            } else {
                batch.draw(nav_dot_empty, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + x * 38, 190);
            }
        }

        // Draws sheets for the previous, current and next page, wrapped by modulo, so neighbours
        // show during a slide; only slots that hold an entry get a sheet.
        for (int i = -1; i < 2; i++) {
            for (int col = 0; col < 2; col++)
                for (int row = 0; row < 2; row++) {
                    if (entries.size() > ((page + i + pages) % pages) * 4 + row * 2 + col) {
                        batch.draw(sheet, 65 + col * 246 + anim * 600 + i * 600, 560 - row * 305);
                    }
                }
        }

        for (int i = 0; i < pages; i++) {
            batch.draw(thumbs.get(i), i * 600 - page * 600 + anim * 600, 0);
        }

        // Copies of the first page after the last, and of the last page before the first, cover
        // wrap-around slides. Going from page 2 of 3 to page 0 with anim = 1 puts the last page at
        // 0 and page 0 at 600, and both slide left.
        batch.draw(thumbs.get(0), pages * 600 - page * 600 + anim * 600, 0);
        batch.draw(thumbs.get(pages - 1), -600 - page * 600 + anim * 600, 0);


        // Eases anim toward 0 at 6 page widths per second without overshooting, so one slide lasts
        // about 1/6 second.
        if (anim < -0.001) {
            anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
        } else if (anim > 0.001) {
            anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);
        }
    }

    @Override
    public void dispose() {
        for (Texture t : thumbs)
            t.dispose();
        for (SavingManager.Entry entry : entries)
            entry.dispose();
    }

    @Override
    public String getName() {
        return "Desk";
    }
}
