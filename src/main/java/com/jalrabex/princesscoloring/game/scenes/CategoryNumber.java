/*
 * Shows a page indicator: a sheet image with the current page number centred in its left half and
 * the total centred in its right half. Labels for every number from 1 to total are built and
 * measured up front, so setPage only switches which prebuilt label is drawn. page is a zero-based
 * index and must stay below total. Nothing is drawn when total is 1.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.princesscoloring.game.FontManager;

public class CategoryNumber {

    private TextureRegion sheet;
    private MyLabel[] labelLeft;
    private int[] widthLeft;
    private MyLabel labelRight;
    private final int total;
    private int page;
    private int widthRight;

    CategoryNumber(SceneManager manager, int page, int total) {
        sheet = manager.atlas.findRegion("category_nr");
        BitmapFont font = manager.fontManager.getFont(new FontManager.Font("arial_bold.ttf", 22));
        this.page = page;
        labelLeft = new MyLabel[total];
        widthLeft = new int[total];
        Color color = new Color(0x999999ff);
        for (int i = 0; i < total; i++) {
            labelLeft[i] = new MyLabel(font, ""+(i+1));
            labelLeft[i].setColor(color);
            widthLeft[i] = (int) new GlyphLayout(font, ""+(i+1)).width;
        }
        labelRight = new MyLabel(font, "" + total);
        labelRight.setColor(color);
        widthRight = (int) new GlyphLayout(font, "" + total).width;
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void render(SpriteBatch batch, float tx, float ty) {
        if (total == 1) return;
        batch.draw(sheet, tx, ty);
        // Centres the number in the sheet's left half and nudges it 8 pixels right; vertically
        // both numbers are centred in the sheet height less 20. Example: a 100-wide sheet and a
        // 12-wide label give x = tx + (50 - 12) / 2 + 8 = tx + 27.
        labelLeft[page].setPosition(tx + (sheet.getRegionWidth()/2 - widthLeft[page]) / 2  + 8,
                ty + (sheet.getRegionHeight() - labelLeft[page].getHeight() - 20) / 2);
        labelLeft[page].draw(batch, 1);
        labelRight.setPosition(tx + sheet.getRegionWidth()/2 +
                (sheet.getRegionWidth()/2 - widthRight) / 2, ty + (sheet.getRegionHeight() -
                labelRight.getHeight() - 20) / 2);
        labelRight.draw(batch, 1);
    }
}
