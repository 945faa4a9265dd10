/*
 * Draws a row of five loading icons around (x, y) that fill in as progress rises. Icon i animates
 * once progress reaches i * 20 and otherwise shows the still first frame. The animation loops
 * through four atlas frames at 0.05 s each, with time advanced by the frame delta on each render
 * call.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class LoadingAnimWithProgress {

	private Animation<TextureAtlas.AtlasRegion> anim;
	private float time;
	private int x;
	private int y;
	private int progress = 0;
	private TextureAtlas.AtlasRegion[] frames;

	LoadingAnimWithProgress(int x, int y, TextureAtlas atlas) {
		this.x = x;
		this.y = y;

		frames = new TextureAtlas.AtlasRegion[4];
		for (int i = 0; i < 4; i++) {
			frames[i] = atlas.findRegion("loading_anim", i);
		}

		anim = new Animation<>(0.05f, frames);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void render(SpriteBatch batch) {
		time += Gdx.graphics.getDeltaTime();

		for (int i = 0; i < 5; i++) {
            if (progress < i * 20) {
                // Icons sit 52 apart from x - 130 to x + 78. With progress 45, icons 0 to 2
                // (thresholds 0, 20, 40) animate and icons 3 and 4 stay still.
                batch.draw(frames[0], x - 104 - 26 + i * 52, y);
            }
			else {
                batch.draw(anim.getKeyFrame(time, true), x - 104 - 26 + i * 52, y);
            }
		}

	}
}
