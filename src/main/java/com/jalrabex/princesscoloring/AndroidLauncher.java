/*
 * Hosts the libGDX coloring game in an Android activity and lays a banner ad over it. onCreate
 * gives the game an AndroidShare bound to this activity and puts the game view full-screen in a
 * FrameLayout, with the banner at the bottom centre, before requesting one ad. The load result and
 * the banner's height in world units reach the game's SceneManager through adChecked, on the game
 * thread. Permission results go to the same share object, and the analytics tracker is made on the
 * first request.
 */
package com.jalrabex.princesscoloring;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalrabex.princesscoloring.game.ColoringGame;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

public class AndroidLauncher extends AndroidApplication {
    public AdView adView;
    /**
     * Kept so that permission results reach the very object the game was built with.
     */
    AndroidShare share;
    private ColoringGame game;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        share = new AndroidShare(this);
        game = new ColoringGame(share);
        // initializeForView returns the view instead of making it the content, so it can be
        // wrapped together with the banner.
        View gameView = initializeForView(game, config);

        FrameLayout root = new FrameLayout(this);
        // Added first, so the banner added after it is drawn on top of the game.
        root.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The banner stays hidden until the game calls showBanner().
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        adView.setVisibility(View.GONE);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Both outcomes are reported, so the game learns a height either way: the banner's when it
        // loads, 0 when it fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adChecked(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adChecked(false);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        setContentView(root);
    }

    /** Tells the game on its own thread; the banner height is given in world units. */
    private void adChecked(boolean loaded) {
        // The SceneManager is made in create(), which may not have run yet. While it is null the
        // runnable posts itself again and retries on later frames until the manager exists.
        Gdx.app.postRunnable(() -> {
            SceneManager sceneManager = game.getSceneManager();
            if (sceneManager == null) {
                adChecked(loaded);
                return;
            }
            // Pixels become world units, multiplied before the integer division. For example, a
            // 150 px banner, a 1000-unit world and a 2000 px surface give 150 * 1000 / 2000 = 75.
            int height = loaded ? AdSize.BANNER.getHeightInPixels(this) * SceneManager.virtualScreenHeight / Gdx.graphics.getHeight() : 0;
            sceneManager.adChecked(loaded, height);
        });
    }

    /**
     * synchronized, so two threads asking at once still share one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        return tracker;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied. Only the first result is passed on, and the
        // request code is not looked at.
        share.onSDPermissionResult(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
    }
}
