/*
 * Blinking-eyes overlay at a fixed spot that alternates between a single and a double blink.
 * render adds the frame time and picks a frame at 24 per second from the current sequence, showing
 * frame 0 once the sequence has run out. After the sequence plus a 2 second pause, it resets time
 * and switches sequence.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class EyesAnim {
    private float time;
    private boolean animationOneBlink = true;
    private int x = 126, y = 536;
    private int[] blinkFrames = {1, 2, 3, 4, 2};
    /**
     * The fifteen 0 entries keep the eyes open for 15 / 24 ≈ 0.63 seconds between the two blinks.
     */
    private int[] doubleBlinkFrames = {1, 2, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 2};
    private static final float frameDuration = 1 / 24f;
    private static final float blinkInterval = 2;
    private TextureAtlas.AtlasRegion[] frames;

    EyesAnim(String language, TextureAtlas textureAtlas) {
        frames = new TextureAtlas.AtlasRegion[5];
        for (int i = 0; i < 5; i++) {
            frames[i] = textureAtlas.findRegion("eyes_anim", i);
        }
    }

    public void render(SpriteBatch batch) {
        time += Gdx.graphics.getDeltaTime();
        int frame = (int) (time / frameDuration);

        if (animationOneBlink) {
            if (frame > blinkFrames.length && time > blinkFrames.length * frameDuration + blinkInterval) {
                time = 0;
                animationOneBlink = false;
            }
            batch.draw(frame >= blinkFrames.length ? frames[0] : frames[blinkFrames[frame]], x, y);
        } else {
            if (frame > doubleBlinkFrames.length && time > doubleBlinkFrames.length * frameDuration + blinkInterval) {
                time = 0;
                animationOneBlink = true;
            }
            batch.draw(frame >= doubleBlinkFrames.length ? frames[0] : frames[doubleBlinkFrames[frame]], x, y);
        }
    }
}
