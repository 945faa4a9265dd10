/*
 * A scene that only draws a LoadingAnim at (300, 300) from the manager's atlas, and reports itself
 * as not opaque.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class LoadingImageScene extends SimpleScene {

	SceneManager manager;
	LoadingAnim loadingAnim;

	public LoadingImageScene(SceneManager manager) {
		this.manager = manager;

		loadingAnim = new LoadingAnim(300, 300, manager.atlas);

	}

	@Override
	public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
		loadingAnim.render(batch);

	}

	public boolean isOpaque() {
		return false;
	}

}
