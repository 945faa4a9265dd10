/*
 * Produces a scene2d Action on demand through its single build method.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.scenes.scene2d.Action;

interface ActionBuilder {
    Action build();
}
