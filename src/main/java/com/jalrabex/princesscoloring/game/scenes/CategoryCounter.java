/*
 * Draws a fixed number as a grey 20-point bold Arial label at whatever position the caller passes
 * each frame; the label text is set once, when the counter is constructed.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.jalrabex.princesscoloring.game.FontManager;

public class CategoryCounter {

    private MyLabel label;
    private int width;

    CategoryCounter(SceneManager manager, int total) {
        BitmapFont font = manager.fontManager.getFont(new FontManager.Font("arial_bold.ttf", 20));
        label = new MyLabel(font, "" + total);
        label.setColor(new Color(0xb9b9b9ff));
        width = (int) new GlyphLayout(font, "" + total).width;
    }

    public void render(SpriteBatch batch, float tx, float ty) {
        label.setPosition(tx, ty);
        label.draw(batch, 1);
    }
}
