/*
 * Gives every Scene callback a default that does nothing, so subclasses override only the input,
 * drawing and lifecycle hooks they need; fling reports the gesture as not consumed, and the scene
 * reports itself as opaque and single-touch.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class SimpleScene implements Scene {
    @Override
    public void resize() {

    }

    @Override
    public void touchDown(int x, int y, int pointer) {

    }

    @Override
    public void touchUp(int x, int y, int pointer) {

    }

    @Override
    public void handleBackButton() {

    }

    @Override
    public void touchDragged(int x, int y, int pointer) {

    }

    @Override
    public boolean fling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {

    }

    @Override
    public void dispose() {

    }

    /**
     * Returns null, so a subclass that needs an identifiable name must override this.
     */
    @Override
    public String getName() {
        return null;
    }

    /**
     * The translucent dialog subclasses below override this to return false.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public boolean isMultitouch() {
        return false;
    }
}
