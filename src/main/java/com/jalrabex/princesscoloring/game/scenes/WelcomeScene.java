/*
 * Runs the first screen of the app: it loads assets behind a progress animation, then shows the
 * play button, a language picker, two game-link buttons and a privacy link over a background that
 * brightens in. The constructor starts a background download of online settings, and a callback on
 * the render thread stores them in preferences and sets the discontinued flag. Render and touchUp
 * both branch on the same state: assetsLoaded, appDiscontinued, menu, and the lazily built
 * buttons. Once assets are loaded and the app is flagged as discontinued, a darkened overlay with
 * fading-in text and a link button replaces the normal menu, and all other taps are ignored.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.jalrabex.princesscoloring.game.Callback;
import com.jalrabex.princesscoloring.game.FontManager;
import com.jalrabex.princesscoloring.game.Utils;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class WelcomeScene extends SimpleScene {

    /**
     * Seconds over which the background brightness rises from FADE_LOADING_PERCENT to full once
     * loading ends.
     */
    private static final float FADE_ANIMATION_TIME = 2.0f;
    /**
     * Background brightness (RGB multiplier) while assets are still loading.
     */
    private static final float FADE_LOADING_PERCENT = 0.4f;
    /**
     * Set once by render, in the first frame the asset manager reports completion; it gates the
     * menu, the fade-in and the discontinued overlay.
     */
    boolean assetsLoaded;
    SceneManager manager;
    TextureRegion background;
    TextureRegion playButton;
    /**
     * One region per entry of SceneManager.languages, in the same order, so flags[i] belongs to
     * languages[i].
     */
    TextureRegion[] flags;
    TextureRegion appTitle;
    TextureRegion gameAdFrame;
    LoadingAnimWithProgress loadingAnim;
    private EyesAnim eyesAnim;
    /**
     * True while the language list is open; touchUp toggles it and render picks the flag layout
     * from it.
     */
    private boolean menu = false;
    private MainMenu menuScene;
    private Button gameAd1;
    private Button gameAd2;
    private float fade = FADE_LOADING_PERCENT;
    /**
     * Becomes true in the first loaded frame, when gameAd1 and gameAd2 are built; touchUp checks
     * it before using them.
     */
    private boolean firstAfterLoaded;
    /**
     * Seconds since loading finished, accumulated each frame to drive the fade.
     */
    private float actualFadeAnimationTime;
    TextureRegion privacyPolicyCaption;
    TextureRegion playCaption;
    private Sprite backgroundImage;
    private MyLabel text;
    /**
     * Seconds since the discontinued overlay appeared; drives its darkening.
     */
    private float time;
    private Button newAppButton;
    private Button newAppButtonIcon;
    private MyLabel text2;
    /**
     * Starts from the stored preference and may be overwritten later by the online config callback
     * on the render thread.
     */
    private boolean appDiscontinued;
    ShineAnim shineAnim;
    /**
     * Local config.json, read in the constructor; the game-link buttons read their URLs from it on
     * click.
     */
    private final JSONObject config;

    /**
     * SneakyThrows lets the checked exception from parsing config.json leave the constructor
     * unchecked.
     */
    @SneakyThrows
    WelcomeScene(SceneManager manager) {
        this.manager = manager;
        // Reading the stored flag first lets a discontinued state from an earlier run apply before
        // the network answers.
        appDiscontinued = manager.getPreferences().getBoolean("app_discontinued", false);
        // The request is only sent here; its result arrives later on another thread and is applied
        // through postRunnable.
        tryToDownloadConfig();
        // Polish uses its own atlas; every other language uses the shared atlas with regions
        // suffixed by the language code.
        if (manager.language.equals("pl")) {
            background = manager.atlasPreloaderPl.findRegion("preloader");
            playButton = manager.atlasPreloaderPl.findRegion("play_button");
            flags = new TextureRegion[SceneManager.languages.length];
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderPl.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderPl.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderPl.findRegion("game_ad_frame_pl");
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderPl);
            eyesAnim = new EyesAnim("pl", manager.atlasPreloaderPl);
            privacyPolicyCaption = manager.atlasPreloaderPl.findRegion("caption_privacy_pl");
            playCaption = manager.atlasPreloaderPl.findRegion("play_button_text");
        } else {
            background = manager.atlasPreloaderEn.findRegion("preloader");
            playButton = manager.atlasPreloaderEn.findRegion("play_button");
            flags = new TextureRegion[SceneManager.languages.length];
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderEn.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderEn.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderEn.findRegion("game_ad_frame_" + manager.language);
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderEn);
            eyesAnim = new EyesAnim("en", manager.atlasPreloaderEn);
            privacyPolicyCaption = manager.atlasPreloaderEn.findRegion("caption_privacy_" + manager.language);
            playCaption = manager.atlasPreloaderEn.findRegion("play_button_text");
        }
        shineAnim = new ShineAnim();
        // The shine sits at the play button's left edge for a 600-wide layout centred at x 300.
        shineAnim.addShine(new ShineAnim.Shine(300 - playButton.getRegionWidth() / 2, 50, manager.atlasPreloaderPl, "shine_anim", 11));
        config = new JSONObject(Gdx.files.internal("config.json").readString());
    }

    private void tryToDownloadConfig() {
        Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
        // Waits at most 2500 ms; on timeout or error only a stack trace is printed and the stored
        // values stay.
        httpRequest.setTimeOut(2500);
        // A config.url system property, when set, replaces the default address.
        httpRequest.setUrl(System.getProperty("config.url", "https://config-host.example/princess-coloring-game/config.json"));

        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    String jString = httpResponse.getResultAsString();
                    JsonReader jsonReader = new JsonReader();
                    final JsonValue jsonValue = jsonReader.parse(jString);
                    // Handed to the manager before the required keys are read, so a response
                    // missing app_discontinued still reaches it, though nothing gets stored.
                    manager.setOnlineConfig(jsonValue);
                    final boolean enabled = jsonValue.getBoolean("app_discontinued");
                    final String link = jsonValue.getString("app_discontinued_link");
                    String blockedCategory = null;
                    long unlockDays = -1;
                    // These keys are optional; if either lookup throws, unlockDays is stored as
                    // -1, and the category is kept only if it was read before the failure.
                    try {
                        blockedCategory = jsonValue.getString("blocked_stamps_category");
                        unlockDays = jsonValue.getLong("blocked_stamps_unlock_days");
                    } catch (Exception e) {
                        e.printStackTrace();
                        unlockDays = -1;
                    }
                    final String finalBlockedCategory = blockedCategory;
                    final long finalUnlockDays = unlockDays;
                    // Runs on the render thread, so the preference writes and the appDiscontinued
                    // change never overlap render or touchUp.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Preferences preferences = manager.getPreferences();
                            preferences.putBoolean("app_discontinued", enabled);
                            preferences.putString("app_discontinued_link", link);
                            if (finalBlockedCategory != null) {
                                preferences.putString("blocked_stamps_category", finalBlockedCategory);
                            }
                            // Always written, so a response without the unlock days replaces any
                            // earlier value with -1.
                            preferences.putLong("blocked_stamps_unlock_days", finalUnlockDays);
                            preferences.flush();
                            appDiscontinued = enabled;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void cancelled() {

            }
        };
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    @Override
    public void touchUp(int screenXOriginal, int screenYOriginal, int pointer) {
        // While discontinued, every preloader control is ignored.
        if (!appDiscontinued) {
            if (menu) {
                // Slot 0 at (20, 56) holds the current language; tapping it picks the same
                // language again, which toggleLanguage ignores, and closes the list.
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    if (manager.language.equals(SceneManager.languages[i])) {
                        if (!Utils.inRect(screenXOriginal, screenYOriginal, 20, 56, 115, 60)) {
                            continue;
                        }
                        toggleLanguage(SceneManager.languages[i]);
                        menu = false;
                    }
                }
                // The other languages fill the slots after the current one, five per column
                int slot = 1;
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    String language = SceneManager.languages[i];
                    if (manager.language.equals(language)) {
                        continue;
                    }
                    // Slot n sits at column n / 5 and row n % 5: slot 1 is at (20, 120), slot 5 at
                    // (110, 56). The rectangle starts 8 units below the drawn flag.
                    if (Utils.inRect(screenXOriginal, screenYOriginal, slot / 5 * 90 + 20, 56 + slot % 5 * 64, 115, 60)) {
                        toggleLanguage(SceneManager.languages[i]);
                        menu = false;
                    }
                    slot++;
                }
            } else if (Utils.inRect(screenXOriginal, screenYOriginal, 20, 56, 115, 60)) {
                menu = true;
            }
            if (assetsLoaded) {
                // Play area, 165 by 200, from (225, 40); it builds the main menu and hands it to
                // the manager.
                if (Utils.inRect(screenXOriginal, screenYOriginal, 225, 40, 165, 200)) {
                    menuScene = new MainMenu(manager, manager.atlas);
                    manager.playButtonClicked(menuScene);
                }
                // A 30-unit strip across the bottom opens the privacy policy, matching the caption
                // drawn at y 5.
                if (Utils.inRect(screenXOriginal, screenYOriginal, 0, 0, SceneManager.virtualScreenWidth, 30)) {
                    manager.share.showPrivacyPolicies(manager.language);
                }
                if (firstAfterLoaded) {
                    gameAd1.handleClick(screenXOriginal, screenYOriginal);
                    gameAd2.handleClick(screenXOriginal, screenYOriginal);
                }
            }
        }
        // Reached only after render has created these buttons.
        if (newAppButtonIcon != null && appDiscontinued) {
            newAppButtonIcon.handleClick(screenXOriginal, screenYOriginal);
            text2.handleClick(screenXOriginal, screenYOriginal);
        }
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer sr) {

        if (assetsLoaded && !appDiscontinued) {
            // Advances the fade timer by the frame time. Example: 1 s after loading, the ratio is
            // 0.5, smoother gives 0.5, and fade = 0.4 + 0.6 × 0.5 = 0.7.
            final float durationPercent = (actualFadeAnimationTime += Gdx.graphics.getDeltaTime()) / FADE_ANIMATION_TIME;
            float interpolate = Interpolation.smoother.apply(durationPercent);
            // Smoother keeps rising above 1 once the ratio passes 1, so the clamp holds fade at
            // full brightness after 2 s.
            interpolate = interpolate > 1 ? 1 : interpolate;
            fade = FADE_LOADING_PERCENT + ((1 - FADE_LOADING_PERCENT) * interpolate);
        }
        // The batch is ended before the matrices change so earlier draws flush with the old
        // projection.
        batch.end();

        final int screenWidth = Gdx.graphics.getWidth();
        final int screenHeight = Gdx.graphics.getHeight();
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        // The background is drawn in raw pixel coordinates, one unit per screen pixel.
        Matrix4 projection = batch.getProjectionMatrix().idt();
        projection.setToOrtho2D(0, 0, screenWidth, screenHeight);
        batch.getTransformMatrix().idt();
        batch.begin();

        batch.setColor(fade, fade, fade, 1);
        float w = background.getRegionWidth();
        float h = background.getRegionHeight();
        // Wider than 0.6 width/height: scale by height (1000 units tall), centre horizontally, and
        // push down by 135/1000 of the screen. Narrower, such as 1080×1920 (0.5625): scale by
        // width, 1080/600 = 1.8, shift left by 75/600 of the width, and centre vertically.
        if ((screenWidth * 1f / screenHeight) > 0.6) {
            float scale = screenHeight / 1000f;
            batch.draw(background, (screenWidth - scale * w) / 2, -135f * screenHeight / 1000f, scale * w, scale * h);
        } else {
            float scale = screenWidth / 600f;
            batch.draw(background, -75f * screenWidth / 600f, (screenHeight - scale * h) / 2, scale * w, scale * h);
        }
        batch.end();

        // Switches back to the virtual viewport so every later draw uses fixed layout coordinates.
        manager.viewport.update(screenWidth, screenHeight, true);
        manager.viewport.apply();
        batch.setProjectionMatrix(this.manager.camera.projection);
        batch.setTransformMatrix(this.manager.camera.view);
        batch.begin();

        if (manager.language.contentEquals("pl")) {
            batch.draw(appTitle, (SceneManager.virtualScreenWidth - appTitle.getRegionWidth()) / 2 + 5, (SceneManager.virtualScreenHeight - 730 - appTitle.getRegionHeight()) / 2 + 750);
        } else {
            batch.draw(appTitle, (SceneManager.virtualScreenWidth - appTitle.getRegionWidth()) / 2, (SceneManager.virtualScreenHeight - 730 - appTitle.getRegionHeight()) / 2 + 750);
        }
        eyesAnim.render(batch);
        // Resets the tint so only the background is dimmed by fade.
        batch.setColor(Color.WHITE);

        if (assetsLoaded && !appDiscontinued) {
            // The game-link buttons need manager.atlas, which is only usable after loading, so
            // they are built here once and not in the constructor.
            if (!firstAfterLoaded) {
                firstAfterLoaded = true;
                gameAd1 = new Button(manager) {
                    @SneakyThrows
                    @Override
                    public void onClick() {
                        // A missing key throws JSONException, which SneakyThrows passes on
                        // unchecked.
                        Gdx.net.openURI(config.getString("game_link1"));
                    }
                }.texture(manager.atlas.findRegion("recommended_button", 1)).setPos(437, 155);
                gameAd2 = new Button(manager) {
                    @SneakyThrows
                    @Override
                    public void onClick() {
                        Gdx.net.openURI(config.getString("game_link2"));
                    }
                }.texture(manager.atlas.findRegion("recommended_button", 2)).setPos(437, 55);
            }
            batch.draw(playButton, 225, 50);
            if (manager.language.contentEquals("pl")) {
                batch.draw(playCaption, 220 + (playButton.getRegionWidth() - playCaption.getRegionWidth()) / 2, 50 + (playButton.getRegionHeight() - playCaption.getRegionHeight()) / 2);
            } else {
                batch.draw(playCaption, 223 + (playButton.getRegionWidth() - playCaption.getRegionWidth()) / 2, 55 + (playButton.getRegionHeight() - playCaption.getRegionHeight()) / 2);
            }
            shineAnim.render(batch);
            // Flag positions here mirror the hit rectangles in touchUp; a change to one needs the
            // same change in the other.
            if (menu) {
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    if (manager.language.equals(SceneManager.languages[i])) {
                        batch.draw(flags[i], 20, 64);
                    }
                }
                int slot = 1;
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    String language = SceneManager.languages[i];
                    if (manager.language.equals(language)) {
                        continue;
                    }
                    batch.draw(flags[i], slot / 5 * 90 + 20, 64 + slot % 5 * 64);
                    slot++;
                }
            } else {
                for (int i = 0; i < SceneManager.languages.length; i++) {
                    if (manager.language.equals(SceneManager.languages[i])) {
                        batch.draw(flags[i], 20, 64);
                    }
                }
            }
            gameAd1.render(batch);
            gameAd2.render(batch);
            batch.draw(gameAdFrame, 442, 265);
            batch.draw(privacyPolicyCaption, (SceneManager.virtualScreenWidth - privacyPolicyCaption.getRegionWidth()) / 2, 5);
        } else {
            // The `&& !assetsLoaded` makes manager.assetsLoaded() run exactly once, in the frame
            // loading completes.
            if (this.manager.assetManager.update() && !assetsLoaded) {
                this.manager.assetsLoaded();
                assetsLoaded = true;
            }
            // Progress in 0..1 becomes an integer percent, truncated, for the loading bar.
            int percent = (int) (this.manager.assetManager.getProgress() * 100);
            this.loadingAnim.setProgress(percent);
            this.loadingAnim.render(batch);
        }

        // Also reached when loading finishes in a frame where the app is already flagged as
        // discontinued, and when the flag arrives after loading.
        if (assetsLoaded && appDiscontinued) {
            // The overlay's pieces are built once, on the first discontinued frame, which also
            // loads the strings they show.
            if (backgroundImage == null) {
                manager.loadI18N();
                backgroundImage = new Sprite(manager.getWhiteDot());
                backgroundImage.setColor(0, 0, 0, 0);
                // Bounds are in screen pixels, because the overlay is drawn with the pixel
                // projection below.
                backgroundImage.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                TextureAtlas.AtlasRegion newVerDown = (manager.language.equals("pl") ? manager.atlasPreloaderPl : manager.atlasPreloaderEn).findRegion("princess_new_ver_down");
                newAppButton = new Button(manager) {
                    @Override
                    public void onClick() {
                        Gdx.net.openURI(manager.getPreferences().getString("app_discontinued_link"));
                    }
                }.setPos((int) ((SceneManager.virtualScreenWidth - newVerDown.getRegionWidth()) / 2f), (int) (SceneManager.virtualScreenHeight * 0.3f)).texture(newVerDown);
                TextureAtlas.AtlasRegion newVerUp = manager.atlas.findRegion("princess_new_ver_button");
                newAppButtonIcon = new Button(manager) {
                    @Override
                    public void onClick() {
                        Gdx.net.openURI(manager.getPreferences().getString("app_discontinued_link"));
                    }
                }.setPos((int) ((SceneManager.virtualScreenWidth - newVerUp.getRegionWidth()) / 2f), (int) (SceneManager.virtualScreenHeight * 0.28f)).texture(newVerUp);

                FontManager.Font font = new FontManager.Font("PoetsenOne-Regular.otf", 30);
                BitmapFont bitmapFont = manager.fontManager.getFont(font);
                text = new MyLabel(bitmapFont,
                        manager.getString("app_discontinued1")
                );
                text.setWidth(SceneManager.virtualScreenWidth * 0.9f);
                text.setPosition((SceneManager.virtualScreenWidth - text.getWidth()) / 2, SceneManager.virtualScreenHeight * 0.7f);
                text2 = new MyLabel(bitmapFont,
                        manager.getString("app_discontinued2")
                );
                text2.setWidth(SceneManager.virtualScreenWidth * 0.9f);
                text2.setPosition((SceneManager.virtualScreenWidth - text.getWidth()) / 2, SceneManager.virtualScreenHeight * 0.04f);
                text2.setCallback(new Callback() {
                    @Override
                    public void call(Object... args) {
                        Gdx.net.openURI(manager.getString("app_discontinued_contact_link"));
                    }
                });
                // Each overlay element starts invisible and fades in over 3 seconds.
                text.addAction(
                        Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(1, 3)
                        )
                );
                text2.addAction(
                        Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(1, 3)
                        )
                );
                newAppButton.addAction(
                        Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(1, 3)
                        )
                );
                newAppButtonIcon.addAction(
                        Actions.sequence(
                                Actions.alpha(0),
                                Actions.alpha(1, 3)
                        )
                );
            }

            time += Gdx.graphics.getDeltaTime();
            // The darkening reaches 0.8 opacity after 3 s: at 1.5 s, alpha = 0.5 × 0.8 = 0.4.
            float v = Math.min(time, 3);
            float alpha = (v / 3) * 0.8f;
            backgroundImage.setColor(0, 0, 0, alpha);

            // Same pixel-space, then virtual-space switch as the background, so the dark layer
            // covers the whole screen under the text and buttons.
            batch.end();
            Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
            Matrix4 projectionNew = batch.getProjectionMatrix().idt();
            projectionNew.setToOrtho2D(0, 0, screenWidth, screenHeight);
            batch.getTransformMatrix().idt();
            batch.begin();
            backgroundImage.draw(batch);
            batch.end();

            manager.viewport.update(screenWidth, screenHeight, true);
            manager.viewport.apply();
            batch.setProjectionMatrix(this.manager.camera.projection);
            batch.setTransformMatrix(this.manager.camera.view);
            batch.begin();

            text.draw(batch, 1f);
            text2.draw(batch, 1f);
            newAppButtonIcon.render(batch);
            newAppButton.render(batch);

        }
    }

    /**
     * Does nothing if the language is already active. Otherwise it sets manager.language and
     * reloads every language-dependent region from the matching atlas. The loading and eyes
     * animations are rebuilt, so their state restarts, while shineAnim and the game-link buttons
     * stay.
     */
    public void toggleLanguage(String language) {
        if (language.equals("pl")) {
            if (manager.language.equals("pl")) {
                return;
            }
            manager.language = "pl";
            background = manager.atlasPreloaderPl.findRegion("preloader");
            playButton = manager.atlasPreloaderPl.findRegion("play_button");
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderPl.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderPl.findRegion("app_title_" + manager.language);
            gameAdFrame = manager.atlasPreloaderPl.findRegion("game_ad_frame_pl");
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderPl);
            eyesAnim = new EyesAnim("pl", manager.atlasPreloaderPl);
            privacyPolicyCaption = manager.atlasPreloaderPl.findRegion("caption_privacy_pl");
            playCaption = manager.atlasPreloaderPl.findRegion("play_button_text");
        } else {
            if (manager.language.equals(language)) {
                return;
            }
            manager.language = language;
            background = manager.atlasPreloaderEn.findRegion("preloader");
            playButton = manager.atlasPreloaderEn.findRegion("play_button");
            for (int i = 0; i < SceneManager.languages.length; i++) {
                flags[i] = manager.atlasPreloaderEn.findRegion("flag_" + SceneManager.languages[i]);
            }
            appTitle = manager.atlasPreloaderEn.findRegion("app_title_" + language);
            gameAdFrame = manager.atlasPreloaderEn.findRegion("game_ad_frame_" + manager.language);
            loadingAnim = new LoadingAnimWithProgress(300, 70, manager.atlasPreloaderEn);
            eyesAnim = new EyesAnim("en", manager.atlasPreloaderEn);
            privacyPolicyCaption = manager.atlasPreloaderEn.findRegion("caption_privacy_" + manager.language);
            playCaption = manager.atlasPreloaderEn.findRegion("play_button_text");
        }
    }

    @Override
    public String getName() {
        // A fixed scene name, independent of the language.
        return "Preloader";
    }

    public void adChecked() {

    }

}
