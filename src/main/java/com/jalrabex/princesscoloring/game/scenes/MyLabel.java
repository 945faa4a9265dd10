package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.jalrabex.princesscoloring.game.Callback;
import com.jalrabex.princesscoloring.game.Utils;

/**
 * Left-aligned text whose bottom-left is (x, y). After setWidth it wraps at that width; before,
 * it is one line and as wide as its text. The height is always the laid-out text's height, from the
 * tallest glyph above the capitals down to what the last line draws below its baseline.
 */
public class MyLabel extends Actor {
    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final Color tint = new Color();
    private String text;
    private boolean wrap;
    private Callback callback;

    public MyLabel(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        layoutText();
    }

    @Override
    public void setWidth(float width) {
        // Once set, wrapping stays on for the label's lifetime.
        wrap = true;
        super.setWidth(width);
        layoutText();
    }

    private void layoutText() {
        // Laid out in white so markup colours are kept and the actor's colour tints the whole text.
        layout.setText(font, text, Color.WHITE, getWidth(), Align.left, wrap);
        // Without wrapping the width follows the text, and the width passed to setText breaks
        // nothing.
        if (!wrap) super.setWidth(layout.width);
        // getDescent() is negative, so subtracting it adds the room below the last baseline.
        setHeight(font.getAscent() + layout.height - font.getDescent());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** True when (x, y) is inside the label; the callback, if any, is called then. */
    public boolean handleClick(int x, int y) {
        if (!Utils.inRect(x, y, getX(), getY(), getWidth(), getHeight())) return false;
        // The callback gets no arguments.
        if (callback != null) callback.call();
        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Actions advance once per draw.
        act(Gdx.graphics.getDeltaTime());
        Color color = getColor();
        BitmapFontCache cache = font.getCache();
        // The cache places text from the top of the first line, so it starts an ascent below the
        // label's top.
        cache.setText(layout, getX(), getY() + getHeight() - font.getAscent());
        // One Color is reused for the tint, sparing an allocation per frame; parentAlpha fades the
        // text with its parent.
        cache.tint(tint.set(color.r, color.g, color.b, color.a * parentAlpha));
        cache.draw(batch);
    }
}
