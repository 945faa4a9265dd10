/*
 * Shows a dialog that offers to unlock a stamps category by watching a rewarded ad, and shows that
 * category's representative image at 80% size. The play button asks manager.share to show an ad,
 * and the ad listener moves state between NORMAL, LOADING and ERROR; render uses state to add a
 * loading or error line below the fixed prompt. A reward tells the Listener unlocked and deletes
 * this scene, while the close button or back tells it closed and pops the top scene. Like the
 * newsletter dialog, it washes the window in translucent white before drawing in virtual
 * coordinates.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.princesscoloring.game.FontManager;
import com.jalrabex.princesscoloring.game.scenes.drawing.StampsMenu;
import com.jalrabex.princesscoloring.game.utils.RewardedAdListener;

public class UnlockStampsScene extends SimpleScene {
    int homex = 100;
    int homey = 100;
    private State state = State.NORMAL;
    private SceneManager manager;
    /**
     * Told closed() when the user leaves through close or back, and unlocked() when an ad reward
     * arrives.
     */
    private final Listener listener;
    private TextureRegion dialogBackground;
    private Button closeBtn;
    private final MySprite iconSprite;
    private Button playBtn;
    private MyLabel promptLabel1;
    private MyLabel promptLabel2;
    private final MyLabel errorText1;
    private final MyLabel loadingText;

    public UnlockStampsScene(SceneManager manager, StampsMenu.StampsCategory stampsCategory, Listener listener) {
        this.manager = manager;
        this.listener = listener;
        dialogBackground = manager.atlas.findRegion("newsletter/newsletter_bg");
        this.closeBtn = new Button(manager) {
            @Override
            public void onClick() {
                handleBackButton();
            }
        }.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-close"));
        iconSprite = new MySprite(stampsCategory.getRepresentative());
        // Scales the sprite to 80%. Positioning comes after, so centering uses the scaled width: a
        // 200-wide image becomes 160 and sits at bgWidth / 2 - 80.
        iconSprite.setBounds(0, 0, iconSprite.getWidth() * 0.8f, iconSprite.getHeight() * 0.8f);
        iconSprite.setPosition(dialogBackground.getRegionWidth() / 2f - iconSprite.getWidth() / 2, 615);
        // Close and play positions are set once here, unlike the newsletter dialog, which sets
        // them again each frame.
        closeBtn.setPos(489, 696);
        this.playBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.share.showRewardedAd(new RewardedAdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // The error code is ignored; any load failure shows the error text until
                        // another callback changes state.
                        state = State.ERROR;
                    }

                    @Override
                    public void onRewarded() {
                        // The listener is notified before this scene is removed, so unlocked() runs
                        // while it is still on the stack. This path does not call closed(). A reward
                        // after the dialog was closed removes nothing else.
                        listener.unlocked();
                        manager.deleteScene(UnlockStampsScene.this);
                    }

                    @Override
                    public void onAdStartedLoading() {
                        state = State.LOADING;
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing the ad returns to NORMAL, which hides both the loading and the
                        // error text.
                        state = State.NORMAL;
                    }

                });
            }
        }.texture(manager.atlas.findRegion("rewarded_ad/rewarded-button-play"));
        // Centered in the virtual width with no extra offset.
        playBtn.setPos((int) (SceneManager.virtualScreenWidth - playBtn.getWidth()) / 2, 265);

        BitmapFont subtext = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 22));
        BitmapFont title = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 30));
        subtext.getData().markupEnabled = true;
        title.getData().markupEnabled = true;
        promptLabel1 = new MyLabel(title, "[#B5016BFF]" + manager.getString("rewarded_ad_text1"));
        promptLabel2 = new MyLabel(subtext, "[#613813FF]" + manager.getString("rewarded_ad_secondary_text1"));
        errorText1 = new MyLabel(subtext, "[#FF016BFF]" + manager.getString("rewarded_ad_error_text1"));
        loadingText = new MyLabel(subtext, "[#B5016BFF]" + manager.getString("rewarded_ad_loading_text"));
        promptLabel2.setWidth(460);
        promptLabel1.setWidth(460);
        errorText1.setWidth(460);
        loadingText.setWidth(460);
        promptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 500);
        promptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 230);
        errorText1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 450);
        loadingText.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 450);
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        // Both buttons take taps in every state, so play can be pressed again while an ad is
        // loading or after an error.
        playBtn.handleClick(x, y);
        closeBtn.handleClick(x, y);
    }

    @Override
    public void handleBackButton() {
        // closed() runs before the pop, while this scene is still on the stack.
        listener.closed();

        // Removes the top scene, whereas a reward uses deleteScene to remove this exact instance.
        manager.popScene();
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // Same overlay steps as the newsletter dialog: end the batch, fill a white rectangle at
        // 0.8 alpha over the window in pixels, restore the virtual camera, then begin the batch
        // again.
        batch.end();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        shapeRenderer.getProjectionMatrix().idt().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.getTransformMatrix().idt();
        shapeRenderer.begin();
        shapeRenderer.setColor(1f, 1f, 1f, 0.8f);
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.end();

        manager.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        manager.viewport.apply();
        shapeRenderer.setProjectionMatrix(manager.camera.projection);
        shapeRenderer.setTransformMatrix(manager.camera.view);

        batch.begin();

        batch.draw(dialogBackground, -3, 177);
        iconSprite.draw(batch);
        closeBtn.draw(batch);
        playBtn.draw(batch);
        promptLabel1.draw(batch, 1f);
        promptLabel2.draw(batch, 1f);
        // The error and loading texts share the same position, and only one can show at a time
        // because state holds a single value.
        if (state == State.ERROR) errorText1.draw(batch, 1f);
        if (state == State.LOADING) loadingText.draw(batch, 1f);
    }

    @Override
    public String getName() {
        return "UnlockStampsScene";
    }

    @Override
    public boolean isOpaque() {
        // Returns false because only a translucent white wash is drawn over the window beneath.
        return false;
    }

    public interface Listener {
        void closed();

        void unlocked();
    }

    private enum State {
        NORMAL,
        ERROR,
        LOADING
    }
}
