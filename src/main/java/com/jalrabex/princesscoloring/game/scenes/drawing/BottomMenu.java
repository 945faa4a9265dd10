/*
 * Slides a paged stamp picker between a hidden spot 200 pixels below Palette.YPOS and its shown
 * spot at Palette.YPOS. It moves the background, close button, arrows and each stamp with its slot
 * button using scene2d moveTo actions. Stamps sit in 80-pixel slots from x 105, six to a page, and
 * currentStampX is the index of the leftmost visible stamp, so each x is menuX + (i -
 * currentStampX) * 80. Each move clears an element's earlier actions, so a new animation replaces
 * one still running. Input arrives as touchDown, optionally fling, then touchUp, which dispatches
 * the clicks.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jalrabex.princesscoloring.game.scenes.Button;
import com.jalrabex.princesscoloring.game.scenes.MySprite;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;

public class BottomMenu {
    private static final int backgroundX = 65;
    private static final int buttonsOffsetY = 7;
    private int menuX = 105;
    private int currentStampX = 0;

    MySprite background;
    Button closeBtn;
    MySprite[] stamps;
    Button[] stampsBg;
    Button navRight, navLeft;
    private SceneManager manager;

    boolean panFlag = false;
    boolean areaOk = false;

    BottomMenu(SceneManager manager, MySprite[] stamps, Runnable[] onStampClicks, Runnable onClose) {

        TextureAtlas atlas = manager.atlas;

        TextureAtlas.AtlasRegion bg = atlas.findRegion("menu_bottom_stamp_main_bg");

        background = new MySprite(atlas.findRegion("palette_background"));
        // Starts in the hidden position and only moves up when show is called.
        background.setPosition(backgroundX, Palette.YPOS - 200);

        TextureRegion closeTexture = atlas.findRegion("menu_bottom_close");
        closeBtn = new Button(manager){
            @Override
            public void onClick() {
                onClose.run();
            }
        }.texture(closeTexture)
                .setPos((int) (background.getWidth() - closeTexture.getRegionWidth()) / 2, (int) background.getHeight() + Palette.YPOS - 200 - 20);

        this.stamps = new MySprite[stamps.length];
        stampsBg = new Button[stamps.length];
        for (int i = 0; i < this.stamps.length; i++) {
            this.stamps[i] = stamps[i];
            // Centres each stamp in its 72-pixel background slot, starting hidden as hide() leaves it.
            this.stamps[i].setPosition(menuX + i * 80 + (72 - this.stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - this.stamps[i].getHeight()) / 2 - 200);
            // Copies the loop index into a final local because the anonymous click handler cannot
            // capture the changing i.
            final int ci = i;
            stampsBg[i] = new Button(manager){
                @Override
                public void onClick() {
                    onStampClicks[ci].run();
                }
            }.texture(bg).setPos(menuX + i * 80, Palette.YPOS + buttonsOffsetY - 200);
        }

        // The arrows skip the standard click sound; paging plays the slider sound only when the
        // page actually changes.
        navRight = new Button(manager) {
            @Override
            public void onClick() {
                nextPage();
            }
        }.texture(atlas.findRegion("menu_bottom_nav_right")).setPos(575, Palette.YPOS - 200).dontPlayClick();

        navLeft = new Button(manager) {
            @Override
            public void onClick() {
                prevPage();
            }
        }.texture(atlas.findRegion("menu_bottom_nav_left")).setPos(80, Palette.YPOS - 200).dontPlayClick();

        this.manager = manager;
    }

    /**
     * Drawn back to front, with the stamps over their slot backgrounds and the arrows last. Stamps
     * slid off the current page are still drawn at their shifted positions.
     */
    void render(SpriteBatch batch) {
        background.draw(batch);

        closeBtn.render(batch);

        for (Button btn : stampsBg) {
            btn.render(batch);
        }

        for (MySprite stamp : stamps) {
            stamp.draw(batch);
        }

        navLeft.render(batch);
        navRight.render(batch);
    }

    /**
     * Animates every element to its shown position over animationLength seconds and keeps the
     * current page. hide below mirrors this with 200 subtracted from each y.
     */
    public void show(float animationLength) {
        background.clearActions();
        background.addAction(moveTo(backgroundX, Palette.YPOS, animationLength));

        closeBtn.clearActions();
        closeBtn.addAction(moveTo((int) (background.getWidth() - closeBtn.getWidth()) / 2, (int) background.getHeight() + Palette.YPOS - 20, animationLength));

        navLeft.clearActions();
        navRight.clearActions();
        navLeft.addAction(moveTo(80, Palette.YPOS, animationLength));
        navRight.addAction(moveTo(575, Palette.YPOS, animationLength));

        for (int i = 0; i < stamps.length; i++) {
            stamps[i].clearActions();
            stamps[i].addAction(moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, animationLength));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, animationLength));
        }
    }

    public void hide(float animationLength) {
        background.clearActions();
        background.addAction(moveTo(backgroundX, Palette.YPOS - 200, animationLength));

        closeBtn.clearActions();
        closeBtn.addAction(moveTo((int) (background.getWidth() - closeBtn.getWidth()) / 2, (int) background.getHeight() + Palette.YPOS - 200 -20, animationLength));

        navLeft.clearActions();
        navRight.clearActions();
        navLeft.addAction(moveTo(80, Palette.YPOS - 200, animationLength));
        navRight.addAction(moveTo(575, Palette.YPOS - 200, animationLength));

        for (int i = 0; i < stamps.length; i++) {
            stamps[i].clearActions();
            stamps[i].addAction(moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2 - 200, animationLength));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY - 200, animationLength));
        }
    }

    public boolean fling(float velocityX, float velocityY) {
        float y = SceneManager.virtualScreenHeight - velocityY;
        if(y > Palette.YPOS + background.getTexture().getRegionHeight()) {
            return false;
        }

        // A rightward swipe faster than 50 shows the previous page and a leftward one the next;
        // slower swipes fall through.
        if (velocityX > 50) {
            prevPage();
            return true;
        } else if (velocityX < -50) {
            nextPage();
            return true;
        }

        // Marks the gesture as a pan so its touchUp, which comes only when this returns false,
        // does not also register a click.
        panFlag = true;
        return false;
    }

    private void prevPage() {
        if (currentStampX == 0) return;
        // Steps back six but not past 0, e.g. from 4 to 0.
        currentStampX = Math.max(0, currentStampX - 6);

        for (int i = 0; i < stamps.length; i++) {
            stamps[i].clearActions();
            // Slides the stamps and their buttons to the new page over 0.3 seconds.
            stamps[i].addAction(moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, 0.3f));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }

        manager.playSound(manager.sliderLongSound);
    }

    private void nextPage() {
        // With six stamps or fewer there is no next page.
        if (currentStampX >= stamps.length - 6) return;
        // Clamps so the last page always shows the last six stamps, e.g. with 14 stamps the index
        // goes 0, 6, 8.
        currentStampX = Math.min(stamps.length - 6, currentStampX + 6);

        for (int i = 0; i < stamps.length; i++) {
            stamps[i].clearActions();
            stamps[i].addAction(moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2, 0.3f));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY, 0.3f));
        }

        manager.playSound(manager.sliderLongSound);
    }


    public boolean touchUp(int x, int y) {
        if (panFlag) {
            panFlag = false;
            return false;
        }
        // areaOk comes from touchDown and is cleared here, so a release counts only once per press
        // and only if the press started below Palette.YPOS + 100.
        if (!areaOk) return false;

        areaOk = false;
        // Tests only the up to six slots of the current page, and the first hit ends the search.
        for (int i = currentStampX; i < currentStampX + 6 && i < stampsBg.length; i++) {
            if (stampsBg[i].handleClick(x, y)) return true;
        }

        // every button gets the click, no short-circuit
        boolean handled = closeBtn.handleClick(x, y) | navLeft.handleClick(x, y);
        return navRight.handleClick(x, y) | handled;
    }

    public void touchDown(int x, int y) {
        areaOk = y < Palette.YPOS + 100;
    }

    /**
     * Returns to the first page and places the stamps and their buttons at once with zero-duration
     * moveTo actions, hidden or shown as asked. The background, close button and arrows are left
     * where they are.
     */
    public void reset(boolean hiddenState) {
        currentStampX = 0;
        for (int i = 0; i < stamps.length; i++) {
            stamps[i].clearActions();
            stamps[i].addAction(moveTo(menuX + (i - currentStampX) * 80 + (72 - stamps[i].getWidth()) / 2, Palette.YPOS + buttonsOffsetY + (72 - stamps[i].getHeight()) / 2 - (hiddenState ? 200 : 0)));

            stampsBg[i].clearActions();
            stampsBg[i].addAction(moveTo(menuX + (i - currentStampX) * 80, Palette.YPOS + buttonsOffsetY - (hiddenState ? 200 : 0)));
        }
    }
}
