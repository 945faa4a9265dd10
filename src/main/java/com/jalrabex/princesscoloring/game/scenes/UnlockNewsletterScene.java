/*
 * Shows a translucent dialog over the window that asks for a newsletter code. The obtain button
 * opens the newsletter page through manager.share, and the enter button opens a code dialog whose
 * callback sets state to CODE_OK or BAD_CODE. The state field drives render, which picks the
 * layout, labels and lock or check icon, and touchUp, which decides which buttons receive taps.
 * Leaving by the close button, the home icon or back pops popcount scenes from the manager. Labels
 * and buttons are built once in the constructor from localized strings and from atlas regions
 * keyed by manager.language.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jalrabex.princesscoloring.game.Callback;
import com.jalrabex.princesscoloring.game.FontManager;
import com.jalrabex.princesscoloring.game.Utils;

public class UnlockNewsletterScene extends SimpleScene {
    /**
     * Starts at CODE_PROMPT and changes only in the enter dialog's callback; nothing resets it, so
     * after CODE_OK the accepted layout stays until the scene is popped.
     */
    private STATE state = STATE.CODE_PROMPT;

    private enum STATE {
        CODE_OK,
        BAD_CODE,
        CODE_PROMPT
    }

    private SceneManager manager;
    private TextureRegion homeBtn;
    /**
     * Home icon position in virtual coordinates, given by the caller; it is used both to draw the
     * icon and as its tap rectangle in touchUp.
     */
    private int homex, homey;
    /**
     * Number of scenes handleBackButton pops; with zero, nothing is popped and this dialog stays.
     */
    private int popcount;
    private TextureRegion dialogBackground;
    private TextureRegion okIcon;
    private TextureRegion lockIcon;
    private Button obtainBtn;
    private Button closeBtn;
    private Button enterBtn;
    private MyLabel promptLabel1;
    private MyLabel promptLabel2;
    private MyLabel errorLabel1;
    private MyLabel errorLabel2;
    private MyLabel acceptLabel1;
    private MyLabel acceptLabel2;
    private TextureRegion cowLogo;

    public UnlockNewsletterScene(SceneManager manager, int homex, int homey, int popcount) {
        this.manager = manager;
        this.homeBtn = manager.atlas.findRegion("home_icon");
        this.homex = homex;
        this.homey = homey;
        this.popcount = popcount;
        this.dialogBackground = manager.atlas.findRegion("newsletter/newsletter_bg");
        this.okIcon = manager.atlas.findRegion("newsletter/newsletter_check_ok");
        this.lockIcon = manager.atlas.findRegion("newsletter/newsletter_red_lock");

        this.obtainBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.share.showNewsletterPage();
            }
        }.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/" + "newsletter_obtain_btn"));
        this.closeBtn = new Button(manager) {
            @Override
            public void onClick() {
                handleBackButton();
            }
        }.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/" + "newsletter_close_btn"));
        this.enterBtn = new Button(manager) {
            @Override
            public void onClick() {
                manager.share.showUnlockNewsletterDialog(new Callback() {
                    @Override
                    public void call(Object... args) {
                        // args[0] must be a non-null Boolean; an empty array, null or another type
                        // throws here, and state is left unchanged.
                        boolean success = (Boolean) args[0];
                        if (success)
                            state = STATE.CODE_OK;
                        else
                            state = STATE.BAD_CODE;
                    }
                });
            }
        }.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/" + "newsletter_enter_btn"));

        BitmapFont subtext = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 28));
        BitmapFont title = manager.fontManager.getFont(new FontManager.Font("PoetsenOne-Regular.otf", 34));
        // Markup lets color tags such as [BLACK] in the label text set colors. The flag is set on
        // the font object, so it affects every label drawn with that font.
        subtext.getData().markupEnabled = true;
        title.getData().markupEnabled = true;
        promptLabel1 = new MyLabel(subtext, "[BLACK]" + manager.getString("newsletter_prompt_1"));
        // Only the middle string gets the pink hex color; the empty tag [] pops back to the
        // previous color, black, for the ending.
        promptLabel2 = new MyLabel(subtext, "[BLACK]" + manager.getString("newsletter_prompt_2_start") + "[#E8008BFF]" + manager.getString("newsletter_prompt_2_color") + "[]" + manager.getString("newsletter_prompt_2_end"));
        errorLabel1 = new MyLabel(subtext, "[BLACK]" + manager.getString("newsletter_error_1"));
        errorLabel2 = new MyLabel(subtext, "[BLACK]" + manager.getString("newsletter_error_2"));
        acceptLabel1 = new MyLabel(title, "[#E8008BFF]" + manager.getString("newsletter_accept_1"));
        acceptLabel2 = new MyLabel(subtext, "[BLACK]" + manager.getString("newsletter_accept_2"));
        // All labels share a 460-wide column. Each x centers it: with a virtual width of 600, (600
        // - 460) / 2 = 70.
        promptLabel2.setWidth(460);
        promptLabel1.setWidth(460);
        errorLabel1.setWidth(460);
        errorLabel2.setWidth(460);
        acceptLabel1.setWidth(460);
        acceptLabel2.setWidth(460);
        promptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 540);
        promptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 415);
        errorLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 510);
        errorLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 370);
        acceptLabel2.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 335);
        // Stacks the title directly on top of the second label by adding that label's height to
        // its y, so a taller wrapped text pushes the title up.
        acceptLabel1.setPosition((SceneManager.virtualScreenWidth - 460) / 2, 335 + acceptLabel2.getHeight());
        cowLogo = manager.atlas.findRegion("newsletter/cow_logo");
    }

    @Override
    public void touchUp(int x, int y, int pointer) {
        // The prompt and error layouts both show enter and obtain, so both take taps there; after
        // CODE_OK only the close button responds.
        if (state == STATE.BAD_CODE || state == STATE.CODE_PROMPT) {
            enterBtn.handleClick(x, y);
            obtainBtn.handleClick(x, y);
        } else {
            closeBtn.handleClick(x, y);
        }
        // The home icon is tested in every state and after the button handlers, so one tap can
        // trigger a button and also leave.
        if (Utils.inRect(x, y, homex, homey, homeBtn.getRegionWidth(), homeBtn.getRegionHeight())) {
            handleBackButton();
        }
    }

    @Override
    public void handleBackButton() {
        // Pops popcount times, so one exit removes this dialog along with the scenes the caller
        // asked to drop; for example, popcount 2 pops twice.
        for (int i = 0; i < popcount; i++) {
            manager.popScene();
        }
    }

    @Override
    public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // The batch is ended so the shape renderer can fill a white rectangle at 0.8 alpha over
        // the whole window, in pixel coordinates, to wash out what lies beneath.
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

        // Returns to the virtual viewport and camera after the pixel-space fill; passing true to
        // update recentres the camera.
        manager.viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        manager.viewport.apply();
        shapeRenderer.setProjectionMatrix(manager.camera.projection);
        shapeRenderer.setTransformMatrix(manager.camera.view);

        // The batch is begun again and left open on return, matching the open state it had on
        // entry.
        batch.begin();
        batch.draw(homeBtn, homex, homey);
        batch.draw(dialogBackground, -3, 177);
        // The logo is centered on the dialog background and shares its -3 x offset.
        batch.draw(cowLogo, dialogBackground.getRegionWidth() / 2f - cowLogo.getRegionWidth() / 2f - 3, 667);
        if (state == STATE.BAD_CODE) {
            // Button positions are set every frame and differ per state. x centers the button in
            // the virtual width with a 2-unit nudge: a 300-wide button in 600 gives (600 - 300) /
            // 2 + 2 = 152.
            obtainBtn.setPos((int) (SceneManager.virtualScreenWidth - obtainBtn.getWidth()) / 2 + 2, 278);
            enterBtn.setPos((int) (SceneManager.virtualScreenWidth - enterBtn.getWidth()) / 2 + 2, 410);
            obtainBtn.draw(batch);
            enterBtn.draw(batch);
            errorLabel1.draw(batch, 1f);
            errorLabel2.draw(batch, 1f);
            batch.draw(lockIcon, 485, 692);
        } else if (state == STATE.CODE_OK) {
            closeBtn.setPos((int) (SceneManager.virtualScreenWidth - closeBtn.getWidth()) / 2 + 2, 222);
            closeBtn.draw(batch);
            acceptLabel1.draw(batch, 1f);
            acceptLabel2.draw(batch, 1f);
            batch.draw(okIcon, 485, 692);
        } else {
            obtainBtn.setPos((int) (SceneManager.virtualScreenWidth - obtainBtn.getWidth()) / 2 + 2, 314);
            enterBtn.setPos((int) (SceneManager.virtualScreenWidth - enterBtn.getWidth()) / 2 + 2, 222);
            obtainBtn.draw(batch);
            enterBtn.draw(batch);
            promptLabel1.draw(batch, 1f);
            promptLabel2.draw(batch, 1f);
            batch.draw(lockIcon, 485, 692);
        }
    }

    @Override
    public String getName() {
        return "UnlockNewsletterScene";
    }

    @Override
    public boolean isOpaque() {
        // Returns false because render adds only a partial white wash, so the window beneath still
        // shows through.
        return false;
    }
}
