/*
 * Draws the bottom bar of colour swatches, pattern swatches, a custom-colour swatch and a
 * more-colours button, and turns taps on it into one selected index that getColor and getPattern
 * read for the brush. Swatches are picked only on touchUp; while the big palette is open, every
 * touch goes to BigPalette instead and its colour is copied back as the custom colour. resize
 * moves the bar and the big palette together through the shared static YPOS. render draws a frame
 * round whatever selected encodes and, when open, a veil with the big palette above the bar.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

/**
 * The palette bar at the bottom of the colouring screen: colour swatches, the patterns and a
 * button that opens the big palette over the bar.
 */
public class Palette {
    /**
     * Where the palette bar sits; it moves up by the banner's height.
     */
    public static int YPOS = 0;
    /**
     * Two rows of 46-pixel swatches fit inside: the lower at YPOS + 6, the upper at YPOS + 58.
     */
    static final int HEIGHT = 110;

    /**
     * RGBA8888, so red is the high byte and alpha the low byte; the array order is the
     * left-to-right order of the upper row.
     */
    private static final int[] COLORS = {0xE53935FF, 0xFB8C00FF, 0xFDD835FF, 0x43A047FF, 0x00ACC1FF,
            0x1E88E5FF, 0x8E24AAFF, 0xF06292FF, 0x6D4C41FF};
    private static final int SWATCH_STEP = 56;
    private static final int SWATCH_SIZE = 46;
    /**
     * Column of the more-colours button (upper row) and the custom swatch (lower row); the ninth
     * colour swatch ends at swatchX(8) + 46 = 506, left of it.
     */
    private static final int MORE_X = 530;

    private final SceneManager manager;
    private final BigPalette bigPalette;
    private final TextureRegion swatch, swatchFrame, moreColors;
    private final Color tint = new Color();
    private boolean extended;
    /**
     * Swatch index: 0..8 colours, COLORS.length the colour picked in the big palette, above that
     * a pattern.
     */
    private int selected = 0;
    /**
     * Shown on the custom swatch and returned by getColor whenever selected is COLORS.length or
     * higher.
     */
    private int customColor = 0xFFFFFFFF;

    Palette(SceneManager manager) {
        this.manager = manager;
        swatch = manager.atlas.findRegion("drawing/swatch");
        swatchFrame = manager.atlas.findRegion("drawing/swatch_frame");
        moreColors = manager.atlas.findRegion("drawing/more_colors");
        bigPalette = new BigPalette(manager, this);
    }

    void resize(int ypos) {
        YPOS = ypos;
        bigPalette.setYPOS(ypos);
    }

    boolean isExtended() {
        return extended;
    }

    public void closeExtendedPalette() {
        extended = false;
    }

    /**
     * The current colour as RGBA8888.
     */
    int getColor() {
        // The custom index and every pattern index alike return customColor.
        return selected < COLORS.length ? COLORS[selected] : customColor;
    }

    /**
     * The chosen pattern texture, or null when a plain colour is chosen.
     */
    Texture getPattern() {
        // Example: selected 11 gives patterns[11 - 9 - 1] = patterns[1]; selected 9, the custom
        // slot, returns null like the plain colours.
        return selected > COLORS.length ? manager.patterns[selected - COLORS.length - 1] : null;
    }

    void touchDown(int x, int y) {
        if (extended) {
            bigPalette.touchDown(x, y);
            takeBigPaletteColor();
        }
    }

    void touchDragged(int x, int y) {
        if (extended) {
            bigPalette.touchDrag(x, y);
            takeBigPaletteColor();
        }
    }

    void touchUp(int x, int y) {
        if (extended) {
            bigPalette.touchUp(x, y);
            takeBigPaletteColor();
            return;
        }
        // The loop doesn't break, but colour rectangles never overlap, so at most one matches; a
        // tap at x 315 falls in swatchX(5) = 292..338 and picks 0x1E88E5FF.
        for (int i = 0; i < COLORS.length; i++) {
            if (Utils.inRect(x, y, swatchX(i), YPOS + 58, SWATCH_SIZE, SWATCH_SIZE)) {
                selected = i;
                manager.playSound(manager.pickerSound);
            }
        }
        if (Utils.inRect(x, y, MORE_X, YPOS + 58, SWATCH_SIZE, SWATCH_SIZE)) {
            // The big palette starts at the colour now in use.
            bigPalette.setCurrentColor(getColor());
            // From here on touches go to the big palette and render draws it.
            extended = true;
            manager.playButtonClick();
        }
        if (Utils.inRect(x, y, MORE_X, YPOS + 6, SWATCH_SIZE, SWATCH_SIZE)) {
            // The custom swatch sits in the pattern row at MORE_X; picking it brings back the last
            // big-palette colour.
            selected = COLORS.length;
            manager.playSound(manager.pickerSound);
        }
        // Pattern i maps to COLORS.length + 1 + i, skipping the custom slot.
        for (int i = 0; i < manager.patterns.length; i++) {
            if (Utils.inRect(x, y, swatchX(i), YPOS + 6, SWATCH_SIZE, SWATCH_SIZE)) {
                selected = COLORS.length + 1 + i;
                manager.playSound(manager.bucketSound);
            }
        }
    }

    private void takeBigPaletteColor() {
        // When extended is false nothing is copied, so a touch arriving after the big palette
        // closed keeps the current choice; otherwise any touch in it switches the brush to the
        // custom slot.
        if (!extended) return;
        customColor = bigPalette.getCurrentColor();
        selected = COLORS.length;
    }

    private static int swatchX(int i) {
        return 12 + i * SWATCH_STEP;
    }

    void render(SpriteBatch batch, ShapeRenderer renderer) {
        batch.setColor(0.93f, 0.9f, 0.97f, 1);
        // A stretched white dot, tinted lavender, paints the background across the full virtual
        // width.
        batch.draw(manager.getWhiteDot(), 0, YPOS, SceneManager.virtualScreenWidth, HEIGHT);
        for (int i = 0; i < COLORS.length; i++) {
            // One reused Color tints every swatch, so render allocates none per frame.
            batch.setColor(tint.set(COLORS[i]));
            batch.draw(swatch, swatchX(i), YPOS + 58, SWATCH_SIZE, SWATCH_SIZE);
        }
        batch.setColor(tint.set(customColor));
        batch.draw(swatch, MORE_X, YPOS + 6, SWATCH_SIZE, SWATCH_SIZE);
        // Resets the tint so the button, pattern textures and frame keep their own colours.
        batch.setColor(Color.WHITE);
        batch.draw(moreColors, MORE_X, YPOS + 58, SWATCH_SIZE, SWATCH_SIZE);
        for (int i = 0; i < manager.patterns.length; i++) {
            batch.draw(manager.patterns[i], swatchX(i), YPOS + 6, SWATCH_SIZE, SWATCH_SIZE);
        }
        // Same encoding as getPattern: selected 11 puts the frame at swatchX(1) = 68 in the lower
        // row.
        int frameX = selected < COLORS.length ? swatchX(selected) : selected == COLORS.length ? MORE_X : swatchX(selected - COLORS.length - 1);
        int frameY = selected < COLORS.length ? YPOS + 58 : YPOS + 6;
        // A 4-pixel border on each side makes the frame 54 pixels square.
        batch.draw(swatchFrame, frameX - 4, frameY - 4, SWATCH_SIZE + 8, SWATCH_SIZE + 8);
        if (extended) {
            batch.setColor(1, 1, 1, 0.9f);
            // A 90%-opaque white veil over the 400 pixels above the bar sits under the big
            // palette.
            batch.draw(manager.getWhiteDot(), 0, YPOS + HEIGHT, SceneManager.virtualScreenWidth, 400);
            batch.setColor(Color.WHITE);
            bigPalette.render(batch, renderer);
        }
    }
}
