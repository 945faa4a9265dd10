/*
 * Loads, shows, edits and saves one coloring picture. Loading has three steps: beforeLoading frees
 * the old image on the game thread, loadImage or loadProject reads lines, walls, colour layer and
 * stamps on the loading thread, and setImage makes textures and sets imageLoaded. Touches are
 * routed by where pointer 0 comes down. A tap on the picture places the chosen stamp or
 * flood-fills the colour layer and uploads it. resize fits the picture between palette and top
 * bar, zoom and offset move it, and renderPicture draws it offscreen for export.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.IntArray;
import com.jalrabex.princesscoloring.game.MyPixmap;
import com.jalrabex.princesscoloring.game.Share;
import com.jalrabex.princesscoloring.game.scenes.Button;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;
import com.jalrabex.princesscoloring.game.scenes.SimpleScene;

import java.util.ArrayList;
import java.util.HashMap;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * The colouring screen. The picture is a colour layer (a MyPixmap) under the line picture, with
 * placed stamps over both; a tap fills the region around it up to the lines.
 */
public class DrawingScene extends SimpleScene {
    /**
     * Touches at or above this y go to the top bar's buttons.
     */
    private static final int TOP_BAR_Y = 920;
    private static final int BLANK_WIDTH = 600;
    private static final int BLANK_HEIGHT = 800;
    /**
     * Upper bound for pinch zoom; the loupe and double tap only switch between 1 and 2.
     */
    private static final float MAX_ZOOM = 4;

    /**
     * Chosen when pointer 0 comes down and kept for the whole touch, so a drag that leaves the
     * palette still goes to the palette.
     */
    private enum Target {NONE, PICTURE, PALETTE, MENU, BAR}

    public boolean imageLoaded;
    private final SceneManager manager;
    private final Palette palette;
    private final StampsMenu stampsMenu;
    private final Button homeBtn, saveBtn, phoneBtn, shareBtn, loupeBtn, stampsBtn;
    /**
     * Builds a new pulse on each call, so each button gets an action of its own.
     */
    private final ActionBuilder hint = () -> forever(sequence(scaleTo(1.2f, 1.2f, 0.5f), scaleTo(1f, 1f, 0.5f)));

    // Written by the loading thread, turned into textures by setImage() on the game thread.
    private String imagePath = "";
    private Pixmap lines;
    /**
     * One flag per pixel, index y * width + x, true where the line picture stops a fill; null with
     * a blank page.
     */
    private boolean[] walls;
    private MyPixmap colors;
    /**
     * The projects/ folder this drawing was opened from or first saved to; null until then.
     */
    private FileHandle projectDir;
    /**
     * Placed stamps as {id, x, y}, the centre in picture pixels counted from the top-left.
     */
    private final ArrayList<int[]> stamps = new ArrayList<>();
    private Texture linesTexture, colorsTexture;
    /**
     * Pixel copies of pattern textures for fill, made on first use and kept until dispose.
     */
    private final HashMap<Texture, Pixmap> patternPixmaps = new HashMap<>();

    /**
     * At zoom 1 the picture has the area's size. offsetX and offsetY move its centre in world
     * units, and zoomStart holds the zoom at the start of the current pinch.
     */
    private float zoom = 1, zoomStart, offsetX, offsetY;
    private float areaX, areaY, areaW, areaH;
    private int selectedStamp = -1;
    private Target target = Target.NONE;
    /**
     * moved: pointer 0 went more than 10 units from where it came down; multi: a second pointer
     * came down; pinching: zoomStart is taken for this pinch.
     */
    private boolean moved, multi, pinching;
    private int downX, downY;
    private float[] downPicture;

    public DrawingScene(final SceneManager manager, TextureAtlas atlas, Share share) {
        this.manager = manager;
        palette = new Palette(manager);
        stampsMenu = new StampsMenu(manager, this);
        homeBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.popScene();
            }
        }.texture(atlas.findRegion("drawing/home")).setPos(10, 930);
        saveBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.savingManager.saveToDesk();
            }
        }.texture(atlas.findRegion("drawing/save")).setPos(100, 930);
        phoneBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.savingManager.savePicture(renderPicture());
            }
        }.texture(atlas.findRegion("drawing/phone")).setPos(190, 930);
        shareBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.savingManager.sharePicture(renderPicture());
            }
        }.texture(atlas.findRegion("drawing/share")).setPos(280, 930);
        loupeBtn = new Button(manager) {
            @Override
            public void onClick() {
                toggleZoom();
            }
        }.texture(atlas.findRegion("drawing/loupe")).setPos(440, 930);
        stampsBtn = new Button(manager) {
            @Override
            public void onClick() {
                stampsMenu.toggle();
            }
        }.texture(atlas.findRegion("drawing/stamps")).setPos(520, 930);
        // The hints stay until the loupe and the stamps have been used once.
        if (!manager.loupeUsed()) loupeBtn.addAction(hint.build());
        if (!manager.stampsUsed()) stampsBtn.addAction(hint.build());
    }

    public void beforeLoading() {
        imageLoaded = false;
        // Frees the previous image's textures and pixmaps before the loader fills the fields
        // again; loadProject appends stamps, so they are cleared too.
        disposeImage();
        stamps.clear();
        projectDir = null;
        selectedStamp = -1;
        stampsMenu.hide();
        palette.closeExtendedPalette();
    }

    /**
     * Reads the line picture on the loading thread; "" is a blank page.
     */
    public void loadImage(String image) {
        readLines(image);
        // The colour layer is made the size of the lines, so walls and colours share pixel
        // indices.
        colors = new MyPixmap(pictureWidth(), pictureHeight(), Pixmap.Format.RGBA8888);
    }

    /**
     * Reads a drawing written by writeProject on the loading thread; throws when it can't.
     */
    public void loadProject(FileHandle dir) {
        // The limit -1 keeps a trailing empty part, so a file ending in a newline after the path
        // gives an empty second part and no project folder.
        String[] info = dir.child("image.txt").readString().split("\n", -1);
        readLines(info[0]);
        colors = new MyPixmap(dir.child("colors.png"));
        // An empty file or blank lines give no stamps; a line that is not three integers makes
        // parseInt throw.
        for (String stamp : dir.child("stamps.txt").readString().split("\n")) {
            if (stamp.isEmpty()) continue;
            String[] values = stamp.split(" ");
            stamps.add(new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2])});
        }
        // writeProject stores a path relative to local storage, so Gdx.files.local finds the same
        // folder again.
        projectDir = info.length > 1 && !info[1].isEmpty() ? Gdx.files.local(info[1]) : null;
    }

    private void readLines(String image) {
        imagePath = image;
        // An empty path leaves lines and walls null, which the rest of the class treats as a blank
        // page.
        if (image.isEmpty()) return;
        lines = new Pixmap(Gdx.files.internal(image));
        int w = lines.getWidth();
        walls = new boolean[w * lines.getHeight()];
        for (int i = 0; i < walls.length; i++) {
            // The low byte of an RGBA8888 pixel is alpha, so pixels at least half opaque are
            // walls. For example, 0x000000FF is a wall and 0x00000000 is not.
            walls[i] = (lines.getPixel(i % w, i / w) & 0xff) >= 128;
        }
    }

    /**
     * Texture creation needs the GL context, hence the game thread. imageLoaded is set last, so
     * render and save see only a complete image.
     */
    public void setImage() {
        if (lines != null) linesTexture = new Texture(lines);
        colorsTexture = new Texture(colors.getPixmap());
        imageLoaded = true;
    }

    /**
     * Writes what loadProject reads: the colour layer, the line picture's path with the saved
     * drawing this one belongs to, and the placed stamps.
     */
    public void writeProject(FileHandle dir) {
        dir.mkdirs();
        PixmapIO.writePNG(dir.child("colors.png"), colors.getPixmap());
        // Two lines: the line picture's path, empty for a blank page, then the project folder's
        // path or nothing.
        dir.child("image.txt").writeString(imagePath + "\n" + (projectDir == null ? "" : projectDir.path()), false);
        StringBuilder text = new StringBuilder();
        for (int[] stamp : stamps) {
            text.append(stamp[0]).append(' ').append(stamp[1]).append(' ').append(stamp[2]).append('\n');
        }
        dir.child("stamps.txt").writeString(text.toString(), false);
    }

    public FileHandle getProjectDir() {
        return projectDir;
    }

    public void setProjectDir(FileHandle projectDir) {
        this.projectDir = projectDir;
    }

    /**
     * Renders what the screen shows of the picture (page, colours, lines and stamps) at its own
     * size.
     */
    public MyPixmap renderPicture() {
        int w = colors.getWidth();
        int h = colors.getHeight();
        // An offscreen buffer at the picture's own size, so the export keeps full resolution
        // whatever the zoom.
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, w, h, false);
        frameBuffer.begin();
        drawPicture(manager.beginRenderToPixmap(h), 0, 0, w, h);
        manager.endRenderToPixmap();
        MyPixmap picture = new MyPixmap(Pixmap.createFromFrameBuffer(0, 0, w, h));
        frameBuffer.end();
        frameBuffer.dispose();
        // Sets the 600 by 1000 viewport and the layout again for drawing on screen.
        resize();
        return picture;
    }

    private void drawPicture(SpriteBatch batch, float x, float y, float w, float h) {
        // Drawn in order, each over the last: white page, colours, lines, stamps.
        batch.draw(manager.getWhiteDot(), x, y, w, h);
        batch.draw(colorsTexture, x, y, w, h);
        if (linesTexture != null) batch.draw(linesTexture, x, y, w, h);
        float scale = w / colors.getWidth();
        for (int[] stamp : stamps) {
            TextureRegion region = manager.getStamp(stamp[0]);
            if (region == null) continue;
            float sw = region.getRegionWidth() * scale;
            float sh = region.getRegionHeight() * scale;
            // Stamp y counts from the top, so it is flipped, and half the size is taken off to
            // centre the stamp. At scale 0.75, an 80-pixel stamp at (100, 200) on an 800-high
            // picture is 60 wide and starts at x + 45, y + 420.
            batch.draw(region, x + stamp[1] * scale - sw / 2, y + h - stamp[2] * scale - sh / 2, sw, sh);
        }
    }

    private int pictureWidth() {
        return lines != null ? lines.getWidth() : BLANK_WIDTH;
    }

    private int pictureHeight() {
        return lines != null ? lines.getHeight() : BLANK_HEIGHT;
    }

    public void resetZoom() {
        zoom = 1;
        offsetX = 0;
        offsetY = 0;
    }

    @Override
    public void resize() {
        manager.setViewportDimensions(600, 1000);
        palette.resize(manager.adHeight);
        float bottom = Palette.YPOS + Palette.HEIGHT + 10;
        float top = TOP_BAR_Y - 10;
        float w = colors != null ? colors.getWidth() : BLANK_WIDTH;
        float h = colors != null ? colors.getHeight() : BLANK_HEIGHT;
        // The smaller ratio makes the whole picture fit. In a band 600 wide and 700 tall, a 600 by
        // 800 page gets min(1, 0.875) = 0.875: it becomes 525 by 700, centred with areaX 37.5.
        float scale = Math.min(SceneManager.virtualScreenWidth / w, (top - bottom) / h);
        areaW = w * scale;
        areaH = h * scale;
        areaX = (SceneManager.virtualScreenWidth - areaW) / 2;
        areaY = bottom + (top - bottom - areaH) / 2;
        clampOffset();
    }

    public void doubleTap() {
        if (target == Target.PICTURE) toggleZoom();
    }

    private void toggleZoom() {
        // Any zoom above 1, pinch included, goes back to 1, and 1 goes to 2; either way the
        // picture is centred again.
        zoom = zoom > 1 ? 1 : 2;
        offsetX = 0;
        offsetY = 0;
        manager.setLoupeUsed();
        loupeBtn.clearActions();
        loupeBtn.setScale(1);
    }

    public void pan(float deltaX, float deltaY) {
        // Pans only when zoomed in, on the picture and with one finger.
        if (target != Target.PICTURE || multi || zoom <= 1) return;
        // Pan deltas are screen pixels and become world units with the larger ratio. A 600 by 1000
        // world on a 1080 by 1920 screen gives max(0.556, 0.521) = 0.556.
        float worldPerPixel = Math.max(SceneManager.virtualScreenWidth / (float) Gdx.graphics.getWidth(),
                SceneManager.virtualScreenHeight / (float) Gdx.graphics.getHeight());
        offsetX += deltaX * worldPerPixel;
        // Screen y grows downward and world y upward, hence the minus.
        offsetY -= deltaY * worldPerPixel;
        clampOffset();
    }

    public void zoom(float initialDistance, float distance) {
        if (target != Target.PICTURE) return;
        if (!pinching) {
            pinching = true;
            // Taken once per pinch, so the zoom scales from its value when the pinch began; a new
            // second finger resets pinching.
            zoomStart = zoom;
        }
        // From zoom 2, a doubled finger distance gives 4, and a tripled one gives 6, which is held
        // at 4.
        zoom = Math.max(1, Math.min(MAX_ZOOM, zoomStart * distance / initialDistance));
        clampOffset();
    }

    private void clampOffset() {
        // At zoom z the picture is z times the area, so it may move (z - 1) / 2 of the area each
        // way. An area 500 wide moves 250 either side at zoom 2, and not at all at zoom 1.
        float maxX = areaW * (zoom - 1) / 2;
        float maxY = areaH * (zoom - 1) / 2;
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
    }

    /**
     * Choosing a stamp also ends the stamps button's hint.
     */
    void selectStamp(int id) {
        selectedStamp = id;
        stampsBtn.clearActions();
        stampsBtn.setScale(1);
    }

    /**
     * Picture pixel under a point of the screen, counted from the picture's top-left.
     */
    private float[] toPicture(int x, int y) {
        float w = areaW * zoom;
        float h = areaH * zoom;
        float left = areaX + areaW / 2 + offsetX - w / 2;
        // The same placement as render, solved for picture pixels, with top as the upper edge
        // since world y grows upward. With area (0, 100, 600, 800), zoom 1 and a 600 by 800
        // picture, (300, 500) maps to (300, 400).
        float top = areaY + areaH / 2 + offsetY + h / 2;
        return new float[]{(x - left) / w * colors.getWidth(), (top - y) / h * colors.getHeight()};
    }

    private void tapPicture(float[] point) {
        int x = (int) point[0];
        int y = (int) point[1];
        if (x < 0 || y < 0 || x >= colors.getWidth() || y >= colors.getHeight()) return;
        // A chosen stamp takes the tap instead of a fill and is placed once.
        if (selectedStamp >= 0) {
            stamps.add(new int[]{selectedStamp, x, y});
            selectedStamp = -1;
            manager.playSound(manager.dropSound);
        } else if (fill(x, y)) {
            // Uploads the changed colour layer into the existing texture instead of making a new
            // one.
            colorsTexture.draw(colors.getPixmap(), 0, 0);
            manager.playFillSound();
        }
    }

    /**
     * Fills the region around (x, y) that the lines enclose with the current colour or the tiled
     * pattern; a point on a line fills nothing.
     */
    private boolean fill(int x, int y) {
        int w = colors.getWidth();
        int h = colors.getHeight();
        // A tap on a line fills nothing, and no upload or sound follows.
        if (walls != null && walls[y * w + x]) return false;
        Texture patternTexture = palette.getPattern();
        Pixmap pattern = patternTexture == null ? null : patternPixmap(patternTexture);
        int color = palette.getColor();
        // done marks pixels once pushed, so each pixel is painted once; an explicit stack keeps
        // large regions off the call stack.
        boolean[] done = new boolean[w * h];
        IntArray stack = new IntArray();
        stack.add(y * w + x);
        done[y * w + x] = true;
        while (stack.size > 0) {
            int i = stack.pop();
            int px = i % w;
            int py = i / w;
            // Patterns tile from the picture's top-left, so neighbouring fills line up. With a
            // 64-wide pattern, pixel 130 takes column 2.
            colors.drawPixel(px, py, pattern == null ? color : pattern.getPixel(px % pattern.getWidth(), py % pattern.getHeight()));
            // Four neighbours, with -1 past an edge; without the px checks, i - 1 at px 0 would be
            // the last pixel of the row above. Because only edge neighbours are followed, a
            // diagonal line one pixel thick still stops the fill.
            int[] next = {px > 0 ? i - 1 : -1, px < w - 1 ? i + 1 : -1, py > 0 ? i - w : -1, py < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && !done[n] && (walls == null || !walls[n])) {
                    done[n] = true;
                    stack.add(n);
                }
            }
        }
        // True even when the region already had this colour.
        return true;
    }

    private Pixmap patternPixmap(Texture texture) {
        Pixmap pixmap = patternPixmaps.get(texture);
        if (pixmap == null) {
            TextureData data = texture.getTextureData();
            if (!data.isPrepared()) data.prepare();
            pixmap = data.consumePixmap();
            patternPixmaps.put(texture, pixmap);
        }
        return pixmap;
    }

    @Override
    public void touchDown(int x, int y, int pointer) {
        // A second finger marks the touch as multi, so it cannot end as a tap, and clears pinching
        // so the next zoom call takes a new zoomStart.
        if (pointer != 0) {
            multi = true;
            pinching = false;
            return;
        }
        multi = false;
        moved = false;
        downX = x;
        downY = y;
        // Order matters: an open extended palette takes every touch. Below the palette's top, the
        // palette takes the touch unless the stamps menu is shown, in which case the menu takes
        // that band.
        if (palette.isExtended() || (y < Palette.YPOS + Palette.HEIGHT && !stampsMenu.isShown())) {
            target = Target.PALETTE;
            palette.touchDown(x, y);
        } else if (y < Palette.YPOS + Palette.HEIGHT) {
            target = Target.MENU;
            stampsMenu.touchDown(x, y);
        } else if (y >= TOP_BAR_Y) {
            target = Target.BAR;
        } else {
            target = imageLoaded ? Target.PICTURE : Target.NONE;
            // The point is taken at touch down, so the second tap of a double tap, which changes
            // the zoom first, fills the same region as the first.
            if (imageLoaded) downPicture = toPicture(x, y);
        }
    }

    @Override
    public void touchDragged(int x, int y, int pointer) {
        if (pointer != 0) return;
        // More than 10 units on either axis and the touch is no longer a tap.
        if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) moved = true;
        if (target == Target.PALETTE) palette.touchDragged(x, y);
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        if (pointer != 0) return;
        Target up = target;
        // Reset before the handlers run, so each touch starts from NONE.
        target = Target.NONE;
        if (up == Target.PALETTE) {
            palette.touchUp(x, y);
            // Choosing a colour or a pattern puts a chosen stamp away.
            selectedStamp = -1;
        } else if (up == Target.MENU) {
            stampsMenu.touchUp(x, y);
        } else if (up == Target.BAR) {
            homeBtn.handleClick(x, y);
            saveBtn.handleClick(x, y);
            phoneBtn.handleClick(x, y);
            shareBtn.handleClick(x, y);
            loupeBtn.handleClick(x, y);
            stampsBtn.handleClick(x, y);
        } else if (up == Target.PICTURE && !moved && !multi) {
            tapPicture(downPicture);
        }
    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return stampsMenu.fling(velocityX, velocityY);
    }

    @Override
    public void handleBackButton() {
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        if (imageLoaded) {
            float w = areaW * zoom;
            float h = areaH * zoom;
            // Same centre and size as toPicture uses, so a tap lands on the pixel drawn under it.
            drawPicture(batch, areaX + areaW / 2 + offsetX - w / 2, areaY + areaH / 2 + offsetY - h / 2, w, h);
        }
        // The bar is drawn after the picture, so a zoomed picture passes under it; the tint is
        // reset afterwards.
        batch.setColor(0.93f, 0.9f, 0.97f, 1);
        batch.draw(manager.getWhiteDot(), 0, TOP_BAR_Y, SceneManager.virtualScreenWidth, SceneManager.virtualScreenHeight - TOP_BAR_Y);
        batch.setColor(Color.WHITE);
        homeBtn.render(batch);
        saveBtn.render(batch);
        phoneBtn.render(batch);
        shareBtn.render(batch);
        loupeBtn.render(batch);
        stampsBtn.render(batch);
        palette.render(batch, shapeRenderer);
        stampsMenu.render(batch);
    }

    private void disposeImage() {
        if (linesTexture != null) linesTexture.dispose();
        if (colorsTexture != null) colorsTexture.dispose();
        if (lines != null) lines.dispose();
        if (colors != null) colors.dispose();
        // Nulling the fields makes a second call free nothing twice and leaves the blank-page
        // state that pictureWidth and setImage check.
        linesTexture = null;
        colorsTexture = null;
        lines = null;
        walls = null;
        colors = null;
    }

    @Override
    public void dispose() {
        disposeImage();
        // Pattern pixmaps outlive each image and are freed only here.
        for (Pixmap pixmap : patternPixmaps.values()) pixmap.dispose();
        patternPixmaps.clear();
    }

    @Override
    public String getName() {
        return "Drawing";
    }

    @Override
    public boolean isMultitouch() {
        return true;
    }
}
