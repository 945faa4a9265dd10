/*
 * Groups the stamp atlas regions into categories and builds, once in the constructor, one
 * BottomMenu of category icons plus one BottomMenu of stamps per category. Taps and flings reach
 * only the menu held in shown; picking a category shows its stamps menu, and picking a stamp
 * passes its number to DrawingScene, records stamp use and hides the menus. One category, named in
 * preferences, can be locked; opening it pushes UnlockStampsScene, and its stamps show only after
 * the unlocked callback stores a timestamp.
 */
package com.jalrabex.princesscoloring.game.scenes.drawing;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalrabex.princesscoloring.game.scenes.MySprite;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;
import com.jalrabex.princesscoloring.game.scenes.UnlockStampsScene;

import java.util.ArrayList;

/**
 * The stamps menu: a bottom menu of the stamp categories of stamps.atlas (regions named
 * "category/stamp_id") and one bottom menu of stamps for each category.
 */
public class StampsMenu {
    private static final float ANIMATION_LENGTH = 0.3f;
    /**
     * Milliseconds, the unit of TimeUtils.millis().
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static class StampsCategory {
        final String name;
        final ArrayList<TextureAtlas.AtlasRegion> stamps = new ArrayList<>();

        StampsCategory(String name) {
            this.name = name;
        }

        public TextureRegion getRepresentative() {
            // Never fails: a category is created only while adding its first region.
            return stamps.get(0);
        }
    }

    private final SceneManager manager;
    private final ArrayList<StampsCategory> categories = new ArrayList<>();
    private final MySprite[] representatives;
    private final BottomMenu categoriesMenu;
    private final BottomMenu[] stampsMenus;
    private final TextureRegion lock;
    private BottomMenu shown;

    StampsMenu(final SceneManager manager, final DrawingScene drawingScene) {
        this.manager = manager;
        for (TextureAtlas.AtlasRegion region : manager.stampsAtlas.getRegions()) {
            // Everything before the last '/', so "flowers/stamp_3" falls in "flowers".
            String name = region.name.substring(0, region.name.lastIndexOf('/'));
            // Only the last category is compared, so each category's regions must be consecutive
            // in atlas order; a name that returns after another becomes a second, separate
            // category.
            if (categories.isEmpty() || !categories.get(categories.size() - 1).name.equals(name))
                categories.add(new StampsCategory(name));
            categories.get(categories.size() - 1).stamps.add(region);
        }
        representatives = new MySprite[categories.size()];
        Runnable[] onCategoryClicks = new Runnable[categories.size()];
        stampsMenus = new BottomMenu[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            // Lambdas can capture only effectively final locals, hence this copy of i.
            final int category = i;
            representatives[i] = new MySprite(categories.get(i).getRepresentative());
            onCategoryClicks[i] = () -> open(category);
            ArrayList<TextureAtlas.AtlasRegion> regions = categories.get(i).stamps;
            MySprite[] sprites = new MySprite[regions.size()];
            Runnable[] onStampClicks = new Runnable[regions.size()];
            for (int j = 0; j < regions.size(); j++) {
                final String name = regions.get(j).name;
                sprites[j] = new MySprite(regions.get(j));
                onStampClicks[j] = () -> {
                    // The number is the text after the last "stamp_" (6 characters), so
                    // "flowers/stamp_12" selects 12; a non-numeric suffix throws
                    // NumberFormatException when tapped.
                    drawingScene.selectStamp(Integer.parseInt(name.substring(name.lastIndexOf("stamp_") + 6)));
                    manager.setStampsUsed();
                    hide();
                };
            }
            stampsMenus[i] = new BottomMenu(manager, sprites, onStampClicks, this::hide);
        }
        categoriesMenu = new BottomMenu(manager, representatives, onCategoryClicks, this::hide);
        lock = manager.atlas.findRegion("drawing/lock");
    }

    /**
     * The category named by the online config stays locked until a rewarded ad unlocks it, for
     * blocked_stamps_unlock_days days (below 0: for good).
     */
    private boolean isLocked(StampsCategory category) {
        Preferences prefs = manager.getPreferences();
        if (!category.name.equals(prefs.getString("blocked_stamps_category", ""))) return false;
        long unlocked = prefs.getLong("stamps_unlocked_" + category.name, 0);
        long days = prefs.getLong("blocked_stamps_unlock_days", -1);
        // Locked if never unlocked (stored 0) or, for a non-negative day count, once it has
        // passed: with 3 days and an unlock at T it locks again after T + 259200000 ms. The
        // default -1 keeps an unlock forever.
        return unlocked == 0 || (days >= 0 && TimeUtils.millis() - unlocked > days * DAY);
    }

    private void open(final int category) {
        final StampsCategory stampsCategory = categories.get(category);
        if (!isLocked(stampsCategory)) {
            show(stampsMenus[category]);
            return;
        }
        // Closing the unlock scene without unlocking leaves the menus as they were.
        manager.addScene(new UnlockStampsScene(manager, stampsCategory, new UnlockStampsScene.Listener() {
            @Override
            public void closed() {
            }

            @Override
            public void unlocked() {
                Preferences prefs = manager.getPreferences();
                // Flushed at once so the unlock time is written to storage now.
                prefs.putLong("stamps_unlocked_" + stampsCategory.name, TimeUtils.millis());
                prefs.flush();
                show(stampsMenus[category]);
            }
        }));
    }

    private void show(BottomMenu menu) {
        // Hiding the previous menu first keeps at most one menu open.
        if (shown != null) shown.hide(ANIMATION_LENGTH);
        menu.reset(true);
        menu.show(ANIMATION_LENGTH);
        shown = menu;
    }

    void toggle() {
        // Closes whichever menu is open, categories or stamps; otherwise opens the categories
        // menu.
        if (shown != null) hide();
        else show(categoriesMenu);
    }

    void hide() {
        if (shown != null) shown.hide(ANIMATION_LENGTH);
        shown = null;
    }

    boolean isShown() {
        return shown != null;
    }

    void touchDown(int x, int y) {
        if (shown != null) shown.touchDown(x, y);
    }

    void touchUp(int x, int y) {
        if (shown != null) shown.touchUp(x, y);
    }

    boolean fling(float velocityX, float velocityY) {
        // False when no menu is shown, leaving the fling to the caller.
        return shown != null && shown.fling(velocityX, velocityY);
    }

    void render(SpriteBatch batch) {
        categoriesMenu.render(batch);
        // Every menu renders each frame, not only shown; what a hidden or hiding menu draws is up
        // to BottomMenu.
        for (BottomMenu menu : stampsMenus) menu.render(batch);
        for (int i = 0; i < categories.size(); i++) {
            // Lock state is read from preferences each frame, so an unlock or an expiry shows
            // without rebuilding the menus.
            if (isLocked(categories.get(i)))
                batch.draw(lock, representatives[i].getX(), representatives[i].getY());
        }
    }
}
