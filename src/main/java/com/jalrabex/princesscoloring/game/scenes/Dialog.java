/*
 * Modal popup drawn over the scene below it (isOpaque is false), showing a text frame with one or
 * two button pills. The constructor looks up the text by the dialog name and centres the frame. A
 * caller must then call setTypeOk, setTypeYesOrNo or setTypeInstall to create the button labels
 * and set type before the dialog is rendered or touched. Callers override onOk, onYes or onNo,
 * which do nothing by default, and call onClose to remove the dialog.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.jalrabex.princesscoloring.game.FontManager;

public class Dialog extends SimpleScene {
    Type type;
    String name;
    TextureAtlas.AtlasRegion image;
    TextureAtlas.AtlasRegion btnLeft, btnRight, btnMiddle;
    TiledDrawable tiledDrawable;
    int x, y;
    BitmapFont dialogFont, buttonFont;
    MyLabel dialogText, btn1, btn2;
    int btn1width, btn2width;
    SceneManager sceneManager;
    /**
     * When false, taps on the close area and the buttons play no click sound.
     */
    boolean playClick = true;

    private enum Type {
        OK,
        YES_NO,
    }

    public Dialog(SceneManager manager, String dialogName) {
        sceneManager = manager;
        name = dialogName;
        image = sceneManager.atlas.findRegion("dialog_frame");
        btnLeft = sceneManager.atlas.findRegion("dialog_btn_left");
        btnRight = sceneManager.atlas.findRegion("dialog_btn_right");
        btnMiddle = sceneManager.atlas.findRegion("dialog_btn_middle");
        // getTexture returns the whole atlas page, so the repeat wrap applies to every region
        // packed on that page.
        btnMiddle.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        tiledDrawable = new TiledDrawable(btnMiddle);

        // Centring with the width reduced by 30 places the frame 15 units right of true centre.
        x = (SceneManager.virtualScreenWidth - image.packedWidth + 30) / 2;
        y = (SceneManager.virtualScreenHeight - image.packedHeight) / 2;
        dialogFont = sceneManager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
        buttonFont = sceneManager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
        dialogText = new MyLabel(dialogFont, sceneManager.getString(dialogName));
        dialogText.setColor(new Color(0x2B7BA2FF));
        dialogText.setWidth(340);
        // The text is 340 wide, starts 15 in from the frame edge and is vertically centred on y +
        // 180.
        dialogText.setPosition(x + 15, y + 80 + 100 - dialogText.getHeight() / 2); //center
    }



    /**
     * Centres the label on x + 185; btn1width keeps the measured text width for the hit test and
     * the pill size.
     */
    public Dialog setTypeOk() {
        type = Type.OK;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("ok"));
        btn1.setColor(Color.WHITE);
        GlyphLayout layoutString = new GlyphLayout(buttonFont, sceneManager.getString("ok"));
        btn1width = (int) layoutString.width;
        btn1.setPosition(x + 185 - layoutString.width / 2, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2);
        return this;
    }

    public Dialog setTypeYesOrNo() {
        type = Type.YES_NO;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("yes"));
        btn2 = new MyLabel(buttonFont, sceneManager.getString("no"));
        btn1.setColor(Color.WHITE);
        btn2.setColor(Color.WHITE);
        GlyphLayout layout1String = new GlyphLayout(buttonFont, sceneManager.getString("yes"));
        GlyphLayout layout2String = new GlyphLayout(buttonFont, sceneManager.getString("no"));
        btn1width = (int) layout1String.width;
        btn2width = (int) layout2String.width;
        // Yes is centred on x + 100 and No on x + 270, both vertically centred on the middle
        // piece, whose bottom sits at y + 35.
        btn1.setPosition(x + 100 - layout1String.width / 2, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2);
        btn2.setPosition(x + 270 - layout2String.width / 2, y + 35 + btnMiddle.getRegionHeight() / 2 - btn2.getHeight() / 2);
        return this;
    }

    /**
     * Uses Type.OK, so a tap on the install button calls onOk.
     */
    public Dialog setTypeInstall() {
        type = Type.OK;
        btn1 = new MyLabel(buttonFont, sceneManager.getString("install"));
        btn1.setColor(Color.WHITE);
        GlyphLayout layoutString = new GlyphLayout(buttonFont, sceneManager.getString("install"));
        btn1width = (int) layoutString.width;
        btn1.setPosition(x + 185 - layoutString.width / 2, y + 35 + btnMiddle.getRegionHeight() / 2 - btn1.getHeight() / 2);
        return this;
    }

    public Dialog dontPlayClick() {
        playClick = false;
        return this;
    }

    public void onOk() {

    }

    public void onYes() {

    }

    public void onNo() {

    }

    public void onClose() {
        sceneManager.deleteScene(this);
    }


    @Override
    public void touchUp(int mx, int my, int pointer) {
        // A tap in the 100x100 close area, from x + 335 to x + 435 and y + 250 to y + 350, closes
        // the dialog and returns without testing the buttons.
        if (mx > x + 335 && mx < x + 435 && my < y + 350 && my > y + 250) {
            onClose();
            if (playClick)
                sceneManager.playButtonClick();
            return;
        }
        if (type == Type.OK) {
            // The hit area runs from the label's left edge minus the left cap width to its right
            // edge plus the right cap width, and over the cap height above y + 35.
            if (mx > btn1.getX() - btnLeft.getRegionWidth() && mx < btn1.getX() + btn1width + btnRight.getRegionWidth()) {
                if (my > y + 35 && my < y + 35 + btnRight.getRegionHeight()) {
                    onOk();
                    if (playClick)
                        sceneManager.playButtonClick();
                }
            }
        } else if (type == Type.YES_NO) {
            if (mx > btn1.getX() - btnLeft.getRegionWidth() && mx < btn1.getX() + btn1width + btnRight.getRegionWidth()) {
                if (my > y + 35 && my < y + 35 + btnRight.getRegionHeight()) {
                    onYes();
                    if (playClick)
                        sceneManager.playButtonClick();
                    // Returning here keeps a single tap from reaching both buttons.
                    return;
                }
            }
            if (mx > btn2.getX() - btnLeft.getRegionWidth() && mx < btn2.getX() + btn1width + btnRight.getRegionWidth()) {
                if (my > y + 35 && my < y + 35 + btnRight.getRegionHeight()) {
                    onNo();
                    if (playClick)
                        sceneManager.playButtonClick();
                }
            }
        }

    }

    @Override
    public void handleBackButton() {
        sceneManager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        batch.draw(image, x, y);

        dialogText.draw(batch, 1);

        // Pill width is the text width plus 10, with a minimum of 60, so a 40-wide label gets 60.
        // In the yes/no case both pills take this width from the first label.
        int textw = Math.max(btn1width + 10, 60);

        if (type == Type.OK) {
            // The middle piece spans textw + 4 from 2 units left of the left cap's inner edge, so
            // it overlaps each cap by 2. The caps sit on either side of the label centre
            // btn1.getX() + btn1width / 2.
            batch.draw(btnMiddle, btn1.getX() + btn1width / 2 - textw / 2 - 2, y + 35, textw + 4, btnMiddle.getRegionHeight());
            batch.draw(btnLeft, btn1.getX() + btn1width / 2 - textw / 2 - btnLeft.getRegionWidth(), y + 35);
            batch.draw(btnRight, btn1.getX() + btn1width / 2 + textw / 2, y + 35);

            btn1.draw(batch, 1);
        } else {
            batch.draw(btnMiddle, btn1.getX() + btn1width / 2 - textw / 2 - 2, y + 35, textw + 4, btnMiddle.getRegionHeight());
            batch.draw(btnLeft, btn1.getX() + btn1width / 2 - textw / 2 - btnLeft.getRegionWidth(), y + 35);
            batch.draw(btnRight, btn1.getX() + btn1width / 2 + textw / 2, y + 35);

            batch.draw(btnMiddle, btn2.getX() + btn2width / 2 - textw / 2 - 2, y + 35, textw + 4, btnMiddle.getRegionHeight());
            batch.draw(btnLeft, btn2.getX() + btn2width / 2 - textw / 2 - btnLeft.getRegionWidth(), y + 35);
            batch.draw(btnRight, btn2.getX() + btn2width / 2 + textw / 2, y + 35);

            btn1.draw(batch, 1);
            btn2.draw(batch, 1);
        }
    }

    @Override
    public String getName() {
        return "Dialog " + name;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }
}
