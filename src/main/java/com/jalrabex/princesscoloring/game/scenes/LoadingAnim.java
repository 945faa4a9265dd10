/*
 * Draws a looping four-frame loading animation at 0.05 seconds per frame as a row of five copies,
 * all showing the same frame.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class LoadingAnim {
    private int x, y;
    private float time;
    private TextureAtlas.AtlasRegion[] frames;
    private Animation<TextureAtlas.AtlasRegion> anim;

    LoadingAnim(int x, int y, TextureAtlas textureAtlas) {
        this.x = x;
        this.y = y;
        frames = new TextureAtlas.AtlasRegion [4];
        for (int i = 0; i < 4; i++) {
            frames[i] = textureAtlas.findRegion("loading_anim", i);
        }
        anim = new Animation<>(0.05f, frames);
    }

    public void render(SpriteBatch batch) {
        time += Gdx.graphics.getDeltaTime();
        // Copies are 52 apart starting 130 left of x, so the row spans x - 130 to x + 130 when
        // each frame is 52 wide.
        for (int i = 0; i < 5; i++)
            batch.draw(anim.getKeyFrame(time, true), x - 104 -26 + i * 52, y);
    }
}
