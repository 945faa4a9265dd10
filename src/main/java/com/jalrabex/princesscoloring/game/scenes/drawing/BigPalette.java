/*
 * Draws an extended HSV colour picker: a 514 by 305 field where x sets hue and height sets
 * saturation, beside a narrow bar showing the value range for that hue and saturation. Touches go
 * through touchDown, touchDrag and touchUp. touchDown picks from padded hit areas whether the
 * field (RIGHT) or the bar (LEFT) captures the gesture; later calls keep updating that one until
 * touchUp resets the state to NONE. Every cursor move repaints and reuploads the bar, and
 * getCurrentColor samples the bar at the bar position. The close button is first placed for YPOS 0
 * and follows later setYPOS calls.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.jalrabex.princesscoloring.game.MyPixmap;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.Button;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

public class BigPalette {
    private static final int PALETTE_WIDTH = 514;
    private static final int PALETTE_HEIGHT = 305;

    private int YPOS;

    private static final int paletteOffsetX = 76;
    private static final int paletteOffsetY = 129;
    private static final int barOffsetX = 12;
    private static final int barOffsetY = 129;
    private static final int PALETTE_BAR_WIDTH = 40;

    private MyPixmap bigPalette;
    private Texture paletteTexture;

    private MyPixmap barPixmap;
    private Texture barTexture;

    private int posx;
    private int posy;
    private int bary;

    private State state;

    private Button closeBtn;

    private TextureRegion paletteFrame, palettePicker, barFrame, barPicker;


    enum State{
        NONE, RIGHT, LEFT
    }

    public BigPalette(SceneManager manager, Palette palette) {
        state = State.NONE;
        bigPalette = new MyPixmap(PALETTE_WIDTH, PALETTE_HEIGHT, Pixmap.Format.RGBA8888);
        // Pixmap row 0 is the top, so saturation runs from 1 at the top row to 1/305 at the
        // bottom, while hue climbs from 0 to 360 left to right.
        for(int y = 0; y < PALETTE_HEIGHT; y++){
            for(int x = 0; x < PALETTE_WIDTH; x++){
                double h = x * 360.0/PALETTE_WIDTH;
                double s = (PALETTE_HEIGHT - y) * 1.0 / PALETTE_HEIGHT;
                bigPalette.drawPixel(x,y, Utils.HSV2RGB(h,s,1));
            }
        }
        paletteTexture = new Texture(bigPalette.getPixmap());

        barPixmap = new MyPixmap(PALETTE_BAR_WIDTH,PALETTE_HEIGHT, Pixmap.Format.RGBA8888);
        barTexture = new Texture(barPixmap.getPixmap());
        // Fills the bar for the starting cursor at 0,0, which has zero saturation and so gives a
        // grey ramp.
        updateBar();

        TextureAtlas atlas = manager.atlas;

        paletteFrame = atlas.findRegion("palette_frame_right");
        palettePicker = atlas.findRegion("palette_picker_right");
        barFrame = atlas.findRegion("palette_frame_left");
        barPicker = atlas.findRegion("palette_frame_left_selector");

        // Placed while YPOS is still 0; setYPOS later moves it to YPOS + 444.
        closeBtn = new Button(manager){
            @Override
            public void onClick() {
                palette.closeExtendedPalette();
            }
        }.texture(atlas.findRegion("close_palette"))
        .setPos(542, YPOS+paletteOffsetY + PALETTE_HEIGHT + 10);
    }

    public void setYPOS(int YPOS) {
        this.YPOS = YPOS;

        closeBtn.setPosY(YPOS + paletteOffsetY + PALETTE_HEIGHT + 10);
    }

    public void render(SpriteBatch batch, ShapeRenderer renderer) {
        int w = palettePicker.getRegionWidth()/2;
        int h = palettePicker.getRegionHeight()/2;

        batch.draw(paletteTexture, paletteOffsetX, paletteOffsetY+ YPOS);
        batch.draw(paletteFrame, paletteOffsetX-8, paletteOffsetY-9+ YPOS);
        batch.draw(palettePicker, posx+paletteOffsetX-w, posy+paletteOffsetY-h+ YPOS);

        batch.draw(barTexture, barOffsetX, barOffsetY+ YPOS);
        batch.draw(barFrame, barOffsetX-7,barOffsetY-9+ YPOS);

        // Centres the bar picker vertically on bary, since the -9 and +9 cancel: its y is 129
        // minus half its height plus bary plus YPOS.
        batch.draw(barPicker, barOffsetX-10,barOffsetY-9+9- barPicker.getRegionHeight()/2 + bary+ YPOS);

        closeBtn.render(batch);
    }

    public void touchDown(int x, int y) {

        moveCursor(x,y);

        // The bar is tried only when the field did not capture the touch.
        if(state == State.NONE)
            moveBar(x, y);

        closeBtn.handleClick(x, y);
    }

    public void touchUp(int x, int y) {

        if(state == State.RIGHT) moveCursor(x,y);
        if(state == State.LEFT) moveBar(x, y);

        state = State.NONE;
    }

    public void touchDrag(int x, int y) {
        if(state == State.RIGHT) moveCursor(x,y);
        if(state == State.LEFT) moveBar(x, y);
    }

    private void moveCursor(int ox, int oy) {
        int w = palettePicker.getRegionWidth()/2;
        int h = palettePicker.getRegionHeight()/2;

        // Tests the touch shifted right and up by half the picker size, which is where render
        // centres the picker, and pads the field by 20 on each side.
        if(Utils.inRect(ox+w, oy+h, paletteOffsetX - 20, paletteOffsetY - 20 + YPOS,
                PALETTE_WIDTH + 40, PALETTE_HEIGHT + 40)){
            state = State.RIGHT;
        }

        if(state == State.RIGHT){
            // Clamps to 0..514 and 0..305 inclusive, so at the far edges hue reaches 360 and
            // saturation reaches 1.
            posx = Math.min(PALETTE_WIDTH,Math.max(0, ox - paletteOffsetX+w));
            posy = Math.min(PALETTE_HEIGHT, Math.max(0,oy - paletteOffsetY- YPOS +h));
        }

        // Repaints the bar even when the touch missed the field.
        updateBar();
    }

    private void moveBar(int ox, int y) {

        if(state == State.LEFT)
            bary = Math.min(PALETTE_HEIGHT - 1,Math.max(0, y - barOffsetY- YPOS));

        // The padded hit area spans x from -8 to 92 and y from 109 to 474 above YPOS, e.g. y =
        // YPOS + 200 gives bary 71.
        if(ox >= barOffsetX - 20 && ox <= barOffsetX + PALETTE_BAR_WIDTH + 40) {
            if ( y >= barOffsetY - 20 + YPOS&&  y <= barOffsetY  + PALETTE_HEIGHT+40  + YPOS) {
                state = State.LEFT;

                bary = Math.min(PALETTE_HEIGHT - 1,Math.max(0, y - barOffsetY - YPOS));
            }

        }
    }

    private void updateBar() {
        for(int y = 0; y < PALETTE_HEIGHT; y++){
            int c = Utils.HSV2RGB(posx * 360.0 / PALETTE_WIDTH,
                    posy * 1.0 / PALETTE_HEIGHT,
                    (PALETTE_HEIGHT - y) * 1.0 / PALETTE_HEIGHT);
            for(int x = 0; x < PALETTE_BAR_WIDTH; x++){
                barPixmap.drawPixel(x,y, c);
            }
        }
        // Uploads the pixmap into the existing texture instead of creating a new one.
        barTexture.draw(barPixmap.getPixmap(), 0, 0);
    }

    public int getCurrentColor() {
        // Reads the bar from the bottom: bary 0 and 1 read the last row, 304.
        return barPixmap.getPixel(0,Math.min(PALETTE_HEIGHT - 1, PALETTE_HEIGHT - bary));
    }

    public void setCurrentColor(int c) {
        Vector3 hsv = Utils.RGB2HSV(c);
        // Inverse of the field and bar mapping, e.g. hue 180 gives posx 257; the bar is
        // redrawn to match.
        posx = (int)(PALETTE_WIDTH * (hsv.x / 360));
        posy = (int) (PALETTE_HEIGHT * hsv.y);
        bary = (int) (PALETTE_HEIGHT * hsv.z);
        updateBar();
    }
}
