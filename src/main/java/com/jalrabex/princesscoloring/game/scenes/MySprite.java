package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** An actor drawing one texture region; its actions run while it is drawn. */
public class MySprite extends Actor {
    private TextureRegion region;

    public MySprite() {
    }

    public MySprite(TextureRegion region) {
        this.region = region;
        // Sized to the region. The no-arg constructor leaves region null and size zero, so
        // setRegion must come before render.
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public TextureRegion getTexture() {
        return region;
    }

    public void render(SpriteBatch batch) {
        act(Gdx.graphics.getDeltaTime());
        batch.setColor(getColor());
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        // Reset so later draws on the batch aren't tinted.
        batch.setColor(1, 1, 1, 1);
    }

    /** Goes through render, so subclasses that override render draw their own way. */
    public void draw(Batch batch) {
        // The batch must be a SpriteBatch. This overloads, not overrides, Actor.draw(Batch,
        // float).
        render((SpriteBatch) batch);
    }
}
