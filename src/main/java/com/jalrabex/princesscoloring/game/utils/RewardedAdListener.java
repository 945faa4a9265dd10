/*
 * Callback methods an implementer receives for an ad's loading, load failure, reward and closing.
 */
package com.jalrabex.princesscoloring.game.utils;

public interface RewardedAdListener {
    void onAdClosed();
    void onRewarded();
    void onAdStartedLoading();
    void onAdFailedToLoad(int error);
}
