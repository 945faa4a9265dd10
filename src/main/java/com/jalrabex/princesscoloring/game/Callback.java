/*
 * One-method callback with untyped arguments; the game's callers read args[0] as a success flag.
 */
package com.jalrabex.princesscoloring.game;

public interface Callback {
    void call(Object... args);
}
