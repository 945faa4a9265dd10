/*
 * Steps a MySprite target through the given regions over the action's duration, showing frame
 * (int)(frames.size * percent).
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;

public class FrameAnimationAction extends TemporalAction{
    private Array<TextureAtlas.AtlasRegion> frames;

    public FrameAnimationAction(Array<TextureAtlas.AtlasRegion> frames, float duration) {
        setDuration(duration);
        this.frames = frames;
    }

    @Override
    protected void update(float percent) {
        // At percent 1 the index would equal frames.size, one past the end, so the frame shown
        // before stays.
        if (percent == 1) return;
        ((MySprite)target).setRegion(frames.get((int)(frames.size * percent)));
    }
}
