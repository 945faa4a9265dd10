/*
 * Spawns and retires up to two decorative bubbles, each put at random into a top or a bottom list
 * so the caller can draw the two layers at different points. update must run each frame. It drops
 * bubbles flagged as popped, then advances a timer, and once the timer passes a random 5 to 7
 * second delay with room left, it adds one bubble. Clicks are offered layer by layer, and each
 * click pops at most one bubble.
 */
package com.jalrabex.princesscoloring.game.scenes.bubble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

import java.util.ArrayList;

public class BubbleManager {
    private static final float MIN_TIME_TO_SPAWN = 5;
    private static final float MAX_TIME_TO_SPAWN = 7;
    private static final int MAX_BUBBLES_AT_SAME_TIME = 2;
    ArrayList<Bubble> topLayerBubbles = new ArrayList<>();
    ArrayList<Bubble> bottomLayerBubbles = new ArrayList<>();
    private final SceneManager manager;
    private float time;
    private float timeToSpawn;

    public BubbleManager(SceneManager manager) {
        this.manager = manager;
    }

    public boolean handleClickBottomLayer(int x, int y) {
        for (Bubble bubble : bottomLayerBubbles) {
            if (bubble.handleClick(x, y)) return true;
        }
        return false;
    }

    public boolean handleClickTopLayer(int x, int y) {
        for (Bubble bubble : topLayerBubbles) {
            if (bubble.handleClick(x, y)) return true;
        }
        return false;
    }

    public void drawTopLayer(SpriteBatch batch) {
        for (Bubble bubble : topLayerBubbles) {
            bubble.draw(batch);
        }
    }

    public void drawBottomLayer(SpriteBatch batch) {
        for (Bubble bubble : bottomLayerBubbles) {
            bubble.draw(batch);
        }
    }

    public void update() {
        // Steps the index back after each removal so the element that shifted into slot i is still
        // checked.
        for (int i = 0; i < topLayerBubbles.size(); i++) {
            if (topLayerBubbles.get(i).isToBeRemoved()) {
                topLayerBubbles.remove(i);
                i--;
            }
        }

        for (int i = 0; i < bottomLayerBubbles.size(); i++) {
            if (bottomLayerBubbles.get(i).isToBeRemoved()) {
                bottomLayerBubbles.remove(i);
                i--;
            }
        }

        this.time += Gdx.graphics.getDeltaTime();
        // timeToSpawn starts at 0, so the first update spawns at once. While two bubbles are
        // alive, time keeps growing, so a new one appears on the first update after one is
        // removed.
        if (time > timeToSpawn) {
            if (getBubblesSize() < MAX_BUBBLES_AT_SAME_TIME) {
                time = 0;

                addBubble();

                timeToSpawn = MathUtils.random(MIN_TIME_TO_SPAWN, MAX_TIME_TO_SPAWN);
            }
        }

    }

    private void addBubble() {
        TextureRegion region = manager.atlas.findRegion("main_menu/bubble" + MathUtils.random(1, 10));
        // The x range lets up to half the unscaled region width hang off either side. Every bubble
        // starts at y = adHeight.
        float x = MathUtils.random(-region.getRegionWidth() * 0.5f, SceneManager.virtualScreenWidth - region.getRegionWidth() * 0.5f);
        float y = manager.adHeight;
        float scale = MathUtils.random(0.5f, 1);
        float w = region.getRegionWidth() * scale;
        float h = region.getRegionHeight() * scale;
        // speedY is in pixels per frame and rotation in degrees per frame, both applied in
        // Bubble.draw.
        float speedY = MathUtils.random(0.75f, 1.25f);
        // Below, a random draw above 0.4 puts the bubble in the top layer, about 60% of the time,
        // and its pop sound is picked uniformly from the manager's array.
        float rotation = MathUtils.random(0.2f, 0.7f);

        (MathUtils.random(0f, 1f) > 0.4f ? topLayerBubbles : bottomLayerBubbles).add(
                new Bubble(
                        manager,
                        region,
                        x,
                        y,
                        w,
                        h,
                        speedY,
                        rotation,
                        manager.getBubbleSound()[MathUtils.random(0, manager.getBubbleSound().length - 1)]
                ));
    }

    public int getBubblesSize() {
        return topLayerBubbles.size() + bottomLayerBubbles.size();
    }
}
