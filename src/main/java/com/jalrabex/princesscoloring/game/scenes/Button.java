/*
 * A clickable textured sprite, configured through chained setters that each return the same
 * button. A subclass overrides onClick to supply the action. handleClick tests a touch against the
 * bounds grown by offset on every side, runs onClick, then plays the manager's click sound unless
 * dontPlayClick was called. render advances attached actions by the frame delta before drawing, so
 * animations added by callers move and scale the button.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.princesscoloring.game.Utils;

public class Button extends MySprite {

    public SceneManager manager;
    private TextureRegion butTexture;
    private int offset;
    private boolean playClick = true;

    public Button(SceneManager sm) {manager = sm;}

    public Button setPos(int x, int y) { setPosition(x, y); return this; }
    public Button setPosX(int x) { setX(x); return this; }
    public Button setPosY(int y) { setY(y); return this; }
    public Button setDim(int w, int h) { setSize(w, h); return this; }
    /**
     * Sizes the button to the region's pixel size, so a texture call made after setDim replaces
     * any size given earlier.
     */
    private void setDim() { setSize(butTexture.getRegionWidth(), butTexture.getRegionHeight());}
    public Button texture(String path) { butTexture = manager.atlas.findRegion(path); setDim(); return this; }
    public Button texture(TextureRegion t) { butTexture = t; setDim(); return this; }
    public Button setOffset(int offset) { this.offset = offset; return this;}
    public Button dontPlayClick() {playClick = false; return this;}
    public void onClick() {}
    public boolean handleClick(int x, int y) {
        // Example: a 50x40 button at (100,200) with offset 10 accepts touches in the 70x60 box
        // starting at (90,190).
        if (Utils.inRect(x, y, (int)getX() - offset, (int)getY() - offset, (int)getWidth() + offset*2, (int)getHeight() + offset*2)) {
            onClick();
            if (playClick) manager.playButtonClick();
            return true;
        }
        return false;
    }

    @Override
    public void render(SpriteBatch batch) {
        // Actions advance only here, so a button that is not rendered does not animate.
        act(Gdx.graphics.getDeltaTime());
        batch.setColor(getColor());
        // The origin is the button's centre, so scale and rotation pivot around its middle.
        batch.draw(butTexture, getX(), getY(), getWidth()/2, getHeight()/2, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        // Resets the tint to opaque white so later draws in the batch are not tinted by this
        // button's colour.
        batch.setColor(1,1,1,1);
    }
}
