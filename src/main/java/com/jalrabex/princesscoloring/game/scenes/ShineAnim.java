/*
 * Cycles a sparkle among registered positions: render() adds frame time, moves to the next shine
 * every 4 seconds, and draws the current frame at 0.03 s per frame, showing frame 0 again once the
 * frames run out.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class ShineAnim {
	private static final float frameDuration = 0.03f;
	private static final float shineInterval = 4.0f;
	private float time;
	private int count = 0;
	
	private ArrayList<Shine> shines = new ArrayList<Shine>();
	
	public void addShine(Shine shine) {
		shines.add(shine);
	}
	
	public void render(SpriteBatch batch) {
		time += Gdx.graphics.getDeltaTime();
		// Needs at least one shine, or the modulo divides by zero. Example: time 4.1 advances by
		// one shine, leaving 0.1, which is frame 3.
		count = (count + (int) (time / shineInterval)) % shines.size();
		time %= shineInterval;
		int frame = (int) (time / frameDuration);
		
		Shine shine = shines.get(count);
		
		if(frame >= shine.frames.length) {
			frame = 0;
		}
		
		batch.draw(shine.frames[frame], shine.x, shine.y);
	}
	
	public static class Shine {
		int x;
		int y;
		TextureRegion[] frames;
		
		public Shine(int x, int y, TextureAtlas atlas, String name, int frameCount) {
			this.x = x;
			this.y = y;
			frames = new TextureRegion[frameCount];
			for (int i = 0; i < frameCount; i++) {
				// Uses the atlas's indexed regions 0 to frameCount - 1 under one name.
				frames[i] = atlas.findRegion(name, i);
			}
		}
		
	}
}
