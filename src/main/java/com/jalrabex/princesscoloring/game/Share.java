/*
 * Services the game needs from the platform, handed to ColoringGame; AndroidLauncher supplies an
 * AndroidShare. Results of saveFile and shareOther come back through Callback, whose first
 * argument SavingManager reads as a Boolean success flag.
 */
package com.jalrabex.princesscoloring.game;

import com.jalrabex.princesscoloring.game.utils.RewardedAdListener;

/**
 * What the game asks of the platform: ads, sharing and saving pictures, analytics and links.
 */
public interface Share {
    void shareOther(MyPixmap myPixmap, String saveFileName, String text, Callback callback);

    /**
     * The callback comes before the folder and file names here, but last in shareOther.
     */
    void saveFile(MyPixmap myPixmap, Callback callback, String saveDirectoryName, String saveFileName);

    void buyNoAds();

    void showAd(Callback callback);

    void showRewardedAd(RewardedAdListener rewardedAdListener);

    void showBanner();

    boolean isNetworkAvailable();

    void sendScreenInfo(String name);

    void loadAd();

    void rateGame();

    void gameAdLink();

    void gameAdLink(String adLink);

    void showUnlockNewsletterDialog(Callback callback);

    boolean unlockedNewsletter();

    void showNewsletterPage();

    void showPrivacyPolicies(String language);

    void shareLink(String link);
}
