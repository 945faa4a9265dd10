/*
 * Passes each call straight to one libGDX Pixmap, which it makes from a size and format or from an
 * image file, or takes as given. getPixmap exposes the pixmap for texture drawing and PNG writing.
 * The wrapper owns the pixmap, so dispose frees its native memory, and neither may be used
 * afterwards.
 */
package com.jalrabex.princesscoloring.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

/** A libGDX Pixmap with colours passed as RGBA8888 ints. */
public class MyPixmap {
    private final Pixmap pixmap;

    public MyPixmap(int width, int height, Pixmap.Format format) {
        this(new Pixmap(width, height, format));
    }

    public MyPixmap(Pixmap pixmap) {
        this.pixmap = pixmap;
    }

    public MyPixmap(FileHandle file) {
        this(new Pixmap(file));
    }

    public Pixmap getPixmap() {
        return pixmap;
    }

    public int getWidth() {
        return pixmap.getWidth();
    }

    public int getHeight() {
        return pixmap.getHeight();
    }

    public void setColor(int rgba) {
        pixmap.setColor(rgba);
    }

    public void fill() {
        pixmap.fill();
    }

    public void drawPixel(int x, int y, int rgba) {
        pixmap.drawPixel(x, y, rgba);
    }

    public int getPixel(int x, int y) {
        return pixmap.getPixel(x, y);
    }

    /**
     * Scales the source rectangle into the destination rectangle; SavingManager shrinks pictures
     * to thumbnails with it.
     */
    public void drawPixmap(Pixmap src, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
        pixmap.drawPixmap(src, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight);
    }

    public void dispose() {
        pixmap.dispose();
    }
}
