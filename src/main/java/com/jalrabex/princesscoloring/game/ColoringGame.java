/*
 * Passes the libGDX lifecycle on to a SceneManager made in create(); resume does nothing. The
 * manager is null before create(), so resize, render, pause and dispose rely on libGDX calling
 * create first. Code on other threads must check getSceneManager for null, as the launcher's ad
 * callback does.
 */
package com.jalrabex.princesscoloring.game;

import com.badlogic.gdx.ApplicationListener;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

public class ColoringGame implements ApplicationListener {
    private final Share share;
    private SceneManager sceneManager;

    public ColoringGame(Share share) {
        this.share = share;
    }

    /** Null until create() has run on the game thread. */
    public SceneManager getSceneManager() {
        return sceneManager;
    }

    @Override
    public void create() {
        sceneManager = new SceneManager(share);
    }

    @Override
    public void resize(int width, int height) {
        sceneManager.resize(width, height);
    }

    @Override
    public void render() {
        sceneManager.render();
    }

    @Override
    public void pause() {
        sceneManager.pause();
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        sceneManager.dispose();
    }
}
