/*
 * Animates one decorative bubble through the states 0 to 3: spawning, floating, popping and
 * removed. The owner calls draw once per frame, and each call runs the state animation first. It
 * then moves the sprite up by speedY and turns it by rotationSpeed, so both speeds are per frame
 * rather than per second. A click inside the bubble, or rising near the top of the screen, starts
 * the pop. When the pop finishes, the bubble sets the removal flag that the owner polls.
 */
package com.jalrabex.princesscoloring.game.scenes.bubble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

class Bubble {
    private static final float SPAWNING_TIME = 0.5f;
    private static final float POPPING_TIME = 0.25f;
    Sprite sprite;
    private float time;
    private int state = 0;
    private final SceneManager manager;
    private final float width;
    private final float height;
    private final float speedY;
    private final float rotationSpeed;
    private final Sound popSound;
    private final float minScale;
    private boolean toBeRemoved;

    public Bubble(
            SceneManager manager,
            TextureRegion region,
            float x,
            float y,
            float w,
            float h,
            float speedY,
            float rotation,
            Sound popSound
    ) {
        this.manager = manager;
        this.width = w;
        this.height = h;
        this.speedY = speedY;
        this.rotationSpeed = rotation;
        this.popSound = popSound;

        this.minScale = MathUtils.random(0.6f, 1.0f);

        sprite = new Sprite(region);
        sprite.setBounds(x, y, w, h);
        // Centres the origin so that rotate and setScale pivot on the middle of the bubble.
        sprite.setOriginCenter();
    }

    public boolean handleClick(int x, int y) {
        // The hit test uses the unscaled bounds and strict edges, so a point exactly on the border
        // misses.
        if (x > sprite.getX() && x < sprite.getX() + sprite.getWidth() && y > sprite.getY() && y < sprite.getY() + sprite.getHeight()) {
            manager.playSound(popSound);
            setState(2);

            return true;
        } else {
            return false;
        }
    }

    public void draw(SpriteBatch batch) {
        update();
        sprite.setPosition(sprite.getX(), sprite.getY() + speedY);
        sprite.rotate(rotationSpeed);

        // Pops once the bottom edge is within one and a half heights of the screen top, e.g. a
        // 100-high bubble pops above virtualScreenHeight - 150. The guard stops the pop timer from
        // restarting every frame.
        if (sprite.getY() + sprite.getHeight() * 1.5f > SceneManager.virtualScreenHeight) {
            if(state != 2) setState(2);
        }

        sprite.draw(batch);
    }

    private void update() {
        if (this.state == 0) { // spawning
            time += Gdx.graphics.getDeltaTime();

            // Alpha and scale follow the same clamped progress, e.g. with minScale 0.8, at 0.25 s
            // progress is 0.5, alpha is 0.5 and scale is 0.9.
            float progress = time / SPAWNING_TIME;
            if(progress > 1) progress = 1;

            sprite.setColor(1, 1, 1, progress);
            sprite.setScale(MathUtils.lerp(minScale, 1, progress));

            if (time > SPAWNING_TIME) {
                setState(1);
            }
        } else if (this.state == 2) {
            time += Gdx.graphics.getDeltaTime();

            float progress = time / POPPING_TIME;
            if(progress > 1) progress = 1;
            sprite.setScale(MathUtils.lerp(1, 1.05f, progress));
            sprite.setColor(1, 1, 1,1 - progress);

            if (time > POPPING_TIME) {
                setState(3);
            }

        }
    }

    private void setToBeRemoved() {
        this.toBeRemoved = true;
    }

    public boolean isToBeRemoved() {
        return toBeRemoved;
    }

    /**
     * Resets the timer so each animation starts from zero. Entering state 3 also flags the bubble
     * for removal.
     */
    public void setState(int state) {
        this.state = state;
        this.time = 0;

        if (state == 3) setToBeRemoved();
    }

}
