/*
 * Category image picker: lays out the category's thumbnails six per page, in two columns and three
 * rows on an easel, and opens the chosen picture in the drawing scene. Thumbnails appear in
 * reverse order, so the highest-numbered image fills the first slot of page 0; touchUp and render
 * share that mapping. Paging through buttons or swipes changes page at once and shifts anim by one
 * page, and render then eases anim back to zero to produce the slide. Images listed as blocked in
 * config show a lock and open an unlock scene instead, until the newsletter preference is set.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.bubble.BubbleManager;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ChooseImageScene extends SimpleScene {
    String category;
    TextureAtlas.AtlasRegion background;
    /**
     * One backing sheet per slot, all taken from the same atlas region.
     */
    TextureAtlas.AtlasRegion[] frames;
    Thumb[] thumbnails;
    /**
     * Indexed by image number minus one; true shows the lock and sends a tap to the unlock scene.
     */
    boolean[] blocked;
    SceneManager manager;
    Button navPrevBtn, navNextBtn, homeBtn;
    TextureAtlas.AtlasRegion nav_dot, nav_dot_empty;
    /**
     * Slide offset in pages still to animate: nextPage adds one, prevPage subtracts one, and
     * render eases it back to zero. Each unit shifts the grid by 600 virtual pixels.
     */
    float anim = 0;
    int page;
    int pages;
    CategoryNumber number;
    TextureAtlas.AtlasRegion lockImage;
    /**
     * Kept in a field so nextPage can remove this exact action.
     */
    private Action blinkingAction;
    private final TextureRegion easel;
    private final TextureRegion homeBtnHolder;

    @SneakyThrows
    ChooseImageScene(final SceneManager manager, String category, BubbleManager bubbleManager) {
        this.manager = manager;
        this.category = category;
        background = manager.atlas.findRegion("background");
        nav_dot = manager.atlas.findRegion("nav_dot");
        nav_dot_empty = manager.atlas.findRegion("nav_dot_empty");
        easel = manager.atlas.findRegion("menus/gallery_easel");
        homeBtnHolder = manager.atlas.findRegion("home_icon_btn_holder");
        navNextBtn = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        }.texture("nav_next").setPos(547, 500).setOffset(10).dontPlayClick();
        navPrevBtn = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        }.texture("nav_prev").setPos(13, 500).setOffset(10).dontPlayClick();

        homeBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.popScene();
            }
        }.setPos(76, 870).setDim(70, 60).texture("home_icon_btn");
        // Bobs the home button 5 pixels up and back, in a 5-second cycle that repeats forever.
        homeBtn.addAction(forever(sequence(
                moveBy(0, 5, 2.5f, Interpolation.smoother),
                moveBy(0, -5, 2.5f, Interpolation.smoother)
        )));

        // The number of PNG files in the category folder sets the length of frames, blocked and
        // thumbnails; touchUp opens files named category_image_N.png, with N starting at 1.
        int counter = Gdx.files.internal("categories_images/" + category).list("png").length;
        frames = new TextureAtlas.AtlasRegion[counter];

        blocked = new boolean[counter];

        JSONObject config = new JSONObject(Gdx.files.internal("config.json").readString());
        JSONArray blockedImages = config.getJSONArray("blocked_images");

        for (int i = 0; i < counter; i++) {
            frames[i] = manager.atlas.findRegion("menus/category_sheet");

            // Locks apply only while the newsletter is not unlocked. An image is blocked if any
            // config entry equals category_image_N, where N is one-based.
            if (!manager.prefs.getBoolean("unlockedNewsletter", false)) {
                for (int j = 0; j < blockedImages.length(); j++) {
                    blocked[i] |= blockedImages.getString(j).equals(category+"_image_"+(i+1));
                }
            }

        }

        thumbnails = new Thumb[counter];
        for (int i =0; i < thumbnails.length; i++) {
            // Each thumbnail gets two pins chosen at random from pin1 to pin12, so the pins change
            // each time the scene is built.
            thumbnails[i] = new Thumb(
                    manager.thumbnailsAtlas.findRegion(category + "_thumbnail_" + (i+1)),
                    manager.atlas.findRegion("menus/pin"+MathUtils.random(1, 12)),
                    manager.atlas.findRegion("menus/pin"+MathUtils.random(1, 12)));
        }
        // Ceiling division by six: 7 images give (7 + 5) / 6 = 2 pages, and 6 give 1.
        pages = (thumbnails.length + 5) / 6;

        // The page count is passed as the indicator's total, so it shows the current page against
        // the number of pages.
        number = new CategoryNumber(manager, page, pages);

        lockImage = manager.atlas.findRegion("lock");
        // Blinks the next button: after the initial delay it grows to 1.2 and back over one
        // second, then repeats after every blink delay.
        blinkingAction = sequence(delay(config.getInt("image_menu_initial_blink_delay")),
                scaleTo(1.2f, 1.2f, 0.5f),
                scaleTo(1, 1, 0.5f),
                forever(sequence(delay(config.getInt("image_menu_blink_delay")),
                        scaleTo(1.2f, 1.2f, 0.5f),
                        scaleTo(1, 1, 0.5f))
                )
        );
        navNextBtn.addAction(blinkingAction);
    }

    private void nextPage() {
        // Wraps from the last page to the first. anim += 1 starts the new page one page-width to
        // the right of its resting place, so it slides in leftwards.
        page = (page + 1) % pages;
        anim += 1;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);

        // The first forward page turn ends the blinking hint for good and snaps the scale back to
        // 1 in case it was mid-grow.
        navNextBtn.removeAction(blinkingAction);
        navNextBtn.addAction(scaleTo(1, 1));
    }

    private void prevPage() {
        // Adding pages before the modulo keeps the result non-negative: from page 0 with 3 pages,
        // (0 - 1 + 3) % 3 = 2.
        page = (page - 1 + pages) % pages;
        anim -= 1;
        manager.playSound(manager.sliderShortSound);
        number.setPage(page);
    }

    public class Thumb {
        private final TextureRegion thumbnailRegion;
        private final TextureRegion pin1region;
        private final TextureRegion pin2region;
        public int packedWidth;
        private final int packedHeight;

        public Thumb(TextureAtlas.AtlasRegion thumbnailRegion,
              TextureRegion pin1region, TextureRegion pin2region) {
            this.thumbnailRegion = thumbnailRegion;
            this.pin1region = pin1region;
            this.pin2region = pin2region;
            // The packed size is used to centre the thumbnail inside its 210-pixel cell.
            packedWidth = thumbnailRegion.packedWidth;
            packedHeight = thumbnailRegion.packedHeight;
        }

        public void draw(SpriteBatch batch, float posX, float posY) {
            batch.draw(thumbnailRegion, posX, posY);
            batch.draw(pin1region, posX - 10, posY + 140);
            batch.draw(pin2region, posX + 140, posY + 140);
        }
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        // Hit cells are 210-pixel squares in columns 240 apart from x 70 and rows 210 apart from y
        // 640, with j = 0 as the top row; only the current page is tested.
        int l = thumbnails.length;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                if (Utils.inRect(x, y, 70f + i * 240f, 640f - j * 210f, 210f, 210f)) {
                    // The image number is l minus the slot index, mirroring render's reversed
                    // order. Example: with 8 images on page 1, slot 6 maps to image 2 and slot 8
                    // to image 0. Empty slots like that one are skipped only because no such file
                    // exists.
                    if (Gdx.files.internal("categories_images/" + category
                            + "/" + category + "_image_"
                            + (l - (page * 6 + j * 2 + i)) + ".png").exists()) {
                        FileHandle currentFiles = Gdx.files.local("current/");
                        // Minus one because image numbers are one-based.
                        if (blocked[l - (page * 6 + j * 2 + i) - 1]) {
                            manager.addScene(new UnlockNewsletterScene(manager, 36, 870, 1));
                        } else if (currentFiles.exists() || manager.drawingScene.imageLoaded) {
                            // Copies of the loop indices, so the anonymous dialog can capture
                            // them.
                            final int x_ = i;
                            final int y_ = j;
                            manager.addScene(new Dialog(manager, "overwrite_dialog") {
                                @Override
                                public void onYes() {
                                    onClose();
                                    manager.addDrawingScene("categories_images/" + category + "/" +
                                            category + "_image_"
                                            + (l - (page * 6 + y_ * 2 + x_)) + ".png");
                                }

                                @Override
                                public void onNo() {
                                    onClose();
                                    manager.savingManager.loadCurrent();
                                }
                            }.setTypeYesOrNo());
                        } else {
                            manager.addDrawingScene("categories_images/" + category + "/" + category +
                                    "_image_" + (l - (page * 6 + j * 2 + i)) +
                                    ".png");
                        }
                        // Plays for every tap on an existing image, locked ones included, since it
                        // follows all three branches.
                        manager.playButtonClick();
                    }
                }
            }
        }
        // The page buttons respond only when render draws them, that is, with more than one page.
        if (pages > 1) {
            navNextBtn.handleClick(x, y);
            navPrevBtn.handleClick(x, y);
        }
        homeBtn.handleClick(x, y);
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        if (pages == 1) return true;
        // velocityY is where the swipe began, in virtual units from the top; flings begun outside
        // 140..830, the images' area, are ignored.
        if (velocityY < 140 || velocityY > 830) return true;
        // A horizontal speed beyond 200 turns the page: a leftward swipe (negative) goes forward
        // and a rightward one goes back; slower flings do nothing.
        if (velocityX < -200) {
            nextPage();
        }
        if (velocityX > 200) {
            prevPage();
        }
        return true;
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch spriteBatch, ShapeRenderer shapeRenderer) {
        // The background is drawn in raw window pixels, so the batch is ended and its matrices are
        // reset to the full window before the virtual viewport is restored below.
        spriteBatch.end();
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, w, h);
        spriteBatch.getProjectionMatrix()
                .idt().setToOrtho2D(0, 0, w, h);
        spriteBatch.getTransformMatrix().idt();
        spriteBatch.begin();
        float bgW = background.getRegionWidth();
        float bgH = background.getRegionHeight();
        // A screen wider than 0.6 of its height scales the background to the screen height,
        // centres it horizontally and shifts it down by 13.5% of the height. Narrower screens
        // scale it to the width instead: 1080x1920 gives 0.5625, so the scale is 1080 / 600 = 1.8.
        if (1f * w / h > .6) {
            spriteBatch.draw(background, (w - bgW * h / 1000) / 2,
                    h * -135f / 1000, bgW * h / 1000, bgH * h / 1000);
        } else {
            spriteBatch.draw(background, -75f * w / 600, (h - bgH * w / 600) / 2,
                    bgW * w / 600, bgH * w / 600);
        }
        spriteBatch.end();

        // Switches back to the 600x1000 virtual coordinates that all the layout numbers below use.
        manager.viewport.update(w, h, true);
        manager.viewport.apply();
        spriteBatch.setProjectionMatrix(manager.camera.projection);
        spriteBatch.setTransformMatrix(manager.camera.view);
        spriteBatch.begin();

        spriteBatch.draw(easel, (SceneManager.virtualScreenWidth - easel.getRegionWidth())/2f, 30);

        int l = thumbnails.length;
        for (int p = 0; p < pages; p++) {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    // Slot 0 is the top-left cell, 1 the top-right, 2 the middle-left. Each page
                    // sits 600 times (p - page + anim) to the right, so at rest only the current
                    // page is on screen.
                    int frame = p * 6 + j * 2 + i;
                    if (frame < l) {
                        spriteBatch.draw(frames[frame],
                                80 + i * 235 +
                                        (p - page + anim) * 600, 640 - j * 210);
                        // Centres the thumbnail in the 210-pixel cell by its packed size, 10
                        // pixels lower than the sheet.
                        thumbnails[l - frame - 1].draw(spriteBatch, 80 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                                (p - page + anim) * 600, 630 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2);
                        if (blocked[l - frame - 1])
                            spriteBatch.draw(lockImage, 70 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                                    (p - page + anim) * 600 - 38,
                                    720 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2 - 23);
                    }
                }
            }
        }

        // first page drawn again after the last one, for wrap-around sliding
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // Needed when prevPage wraps from page 0 to the last page: with page = pages - 1
                // and anim = -1, this copy starts at offset 0, where page 0 was, and slides out to
                // the right.
                int frame = j * 2 + i;
                if (frame < l) {
                    spriteBatch.draw(frames[frame],
                            80 + i * 235 +
                                    (pages - page + anim) * 600, 640 - j * 210);
                    thumbnails[l - frame - 1].draw(spriteBatch, 80 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                            (pages - page + anim) * 600, 630 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2);
                    if (blocked[l - frame - 1])
                        spriteBatch.draw(lockImage, 70 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                                (pages - page + anim) * 600 - 38,
                                720 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2 - 23);
                }
            }
        }

        // last page drawn again before the first one, for wrap-around sliding
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                // Needed when nextPage wraps from the last page to page 0: with page 0 and anim =
                // 1, this copy starts at offset 0 and slides out to the left while page 0 enters
                // from the right.
                int frame = (pages - 1) * 6 + j * 2 + i;
                if (frame < l) {
                    spriteBatch.draw(frames[frame],
                            80 + i * 235 +
                                    (-1 - page + anim) * 600, 640 - j * 210);
                    thumbnails[l - frame - 1].draw(spriteBatch, 80 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                            (-1 - page + anim) * 600, 630 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2);
                    if (blocked[l - frame - 1])
                        spriteBatch.draw(lockImage, 70 + i * 235 + (210 - thumbnails[l - frame - 1].packedWidth) / 2 +
                                (-1 - page + anim) * 600 - 38,
                                720 - j * 210 + (210 - thumbnails[l - frame - 1].packedHeight) / 2 - 23);
                }
            }
        }


        // Eases anim toward zero by six pages per second, clamped so it stops exactly at zero. At
        // 60 fps each frame removes 0.1, so a one-page slide takes about ten frames.
        if (anim < -0.001)
            anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
        else if (anim > 0.001)
            anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);

        if (pages > 1) {
            navPrevBtn.render(spriteBatch);
            navNextBtn.render(spriteBatch);
            for (int i = 0; i < pages; i++) {
                if (i == page) {
                    // The dot row is centred on x = 300: dots 23 wide with 15-pixel gaps, 38
                    // apart. With 3 pages the row spans 99 pixels, so the first dot starts at 300
                    // - 34.5 - 15 = 250.5. The filled dot sits 1.5 pixels lower than the empty
                    // ones.
                    spriteBatch.draw(nav_dot, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + i * 38, 188.5f);
                } else {
                    spriteBatch.draw(nav_dot_empty, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + i * 38, 190);
                }
            }
        }
        number.render(spriteBatch, 268, 895);

        // The holder is drawn first so the bobbing home button lies on top of it.
        spriteBatch.draw(homeBtnHolder, 140, 852);
        homeBtn.render(spriteBatch);
    }

    @Override
    public void resize() {
        // Sets the 600x1000 virtual size that render uses. It also clears every lock once the
        // newsletter preference is set, so locks applied at construction are lifted on the next
        // resize after unlocking.
        manager.setViewportDimensions(600, 1000);
        if (manager.prefs.getBoolean("unlockedNewsletter", false)) {
            for (int i = 0; i < blocked.length; i++) {
                blocked[i] = false;
            }
        }
    }

    @Override
    public String getName() {
        return "Select image in category " + category;
    }
}
