package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/** One screen or overlay on the SceneManager's stack; touch coordinates are in world units. */
public interface Scene {
    void resize();

    /**
     * pointer 0 is the first finger down.
     */
    void touchDown(int x, int y, int pointer);

    void touchUp(int x, int y, int pointer);

    void handleBackButton();

    void touchDragged(int x, int y, int pointer);

    /** The second argument is the y where the swipe began, not a velocity. */
    boolean fling(float velocityX, float velocityY);

    void render(SpriteBatch batch, ShapeRenderer shapeRenderer);

    void dispose();

    String getName();

    /** False lets the scenes beneath show through. */
    boolean isOpaque();

    /**
     * True for scenes that take more than one pointer, such as pinch zoom.
     */
    boolean isMultitouch();
}
