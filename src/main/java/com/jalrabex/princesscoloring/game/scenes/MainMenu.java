/*
 * The main menu reads config.json for the category list, the blocked categories, the promo
 * settings and the arrow blink delays, and builds a thumbnail, an image counter and a lock flag
 * for each category. Categories are shown six per page in a 2 by 3 grid. The arrows and horizontal
 * flings change the page, and render slides the pages into place. touchUp checks taps in this
 * order: the bubble top layer, then the grid, then the buttons, and finally the bubble bottom
 * layer. render draws the background in raw screen pixels and everything else through the
 * manager's 600 by 1000 virtual viewport.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.bubble.BubbleManager;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class MainMenu extends SimpleScene {

	int page = 0;
	/**
	 * Slide offset in pages. Page p is drawn at x offset (p - page + anim) screen widths. Going
	 * from page 0 to page 1 sets anim to 1, so page 0 starts at offset 0 and slides left as render
	 * eases anim back to 0.
	 */
	float anim = 0;
	/**
	 * Number of six-category pages, rounded up.
	 */
	int pages;
	SceneManager manager;
	TextureAtlas.AtlasRegion background;
	private final TextureRegion easel;

	TextureRegion nav_dot;
	TextureRegion nav_dot_empty;
	private final TextureRegion holderLeft;
	private final TextureRegion holderRight;
	private final BubbleManager bubbleManager;

	String [] categories;
	Thumb[] thumbs;
	CategoryCounter[] counters;
	/**
	 * True for a category listed in blocked_categories while the "unlockedNewsletter" pref is
	 * false. resize clears all of them once that pref becomes true.
	 */
	boolean[] blocked_categories;

	Button musicBtn;
	Button soundBtn;
	Button navNextBtn;
	private Action blinkingAction;
	Button navPrevBtn;
	private final Button promoBgBtn;
	private final TextureAtlas.AtlasRegion promoImage;
	private final TextureAtlas.AtlasRegion promoText;
	Button newImageBtn;
	Button galleryBtn;
	Button loadBtn;
	Button fbBtn;
	Button adsBtn;
	Button rateBtn;
	ShineAnim shineAnim;
	CategoryNumber number;
	TextureRegion lockCategory;

	public class Thumb {
		private final TextureRegion thumbnailRegion;

		public Thumb(TextureRegion thumbnailRegion) {
			this.thumbnailRegion = thumbnailRegion;
		}

		public void draw(SpriteBatch batch, float x, float y) {
			batch.draw(thumbnailRegion, x, y);
		}
	}

	@SneakyThrows
	MainMenu(final SceneManager manager, TextureAtlas atlas) {
		this.manager = manager;

		background = atlas.findRegion("background");
		easel = atlas.findRegion("main_menu/main_menu_easel");
		nav_dot = atlas.findRegion("nav_dot");
		nav_dot_empty = atlas.findRegion("nav_dot_empty");
		holderLeft = atlas.findRegion("main_menu/main_menu_btn_holder_left");
		holderRight = atlas.findRegion("main_menu/main_menu_btn_holder_right");

		bubbleManager = new BubbleManager(manager);

		JSONObject config = new JSONObject(Gdx.files.internal("config.json").readString());
		JSONArray categoriesJSONArray = config.getJSONArray("categories");
		JSONArray blockedJSONArray = config.getJSONArray("blocked_categories");
		categories = new String[categoriesJSONArray.length()];

		thumbs = new Thumb[categoriesJSONArray.length()];
		counters = new CategoryCounter[categoriesJSONArray.length()];
		blocked_categories = new boolean[categoriesJSONArray.length()];

		// For each category, the thumbnail is the thumbnailsAtlas region of the same name. Its
		// counter is built from the number of png files in categories_images/<name>.
		for (int i = 0; i < categoriesJSONArray.length(); i++) {
			categories[i] = categoriesJSONArray.getString(i);
			thumbs[i] = new Thumb(manager.thumbnailsAtlas.findRegion(categoriesJSONArray.getString(i)));
			FileHandle categoryFolder = Gdx.files.internal("categories_images/" + categories[i]);
			int imageNumber = categoryFolder.list("png").length;
			counters[i] = new CategoryCounter(manager, imageNumber);
			// Locks are only computed while the newsletter is still locked. Otherwise the array
			// keeps its default false values.
			if(!manager.prefs.getBoolean("unlockedNewsletter", false)) {
				for (int j = 0; j < blockedJSONArray.length(); j++) {
					// The flag is OR-ed over the whole blocked list, so any match locks the
					// category and duplicate entries change nothing.
					blocked_categories[i] |= blockedJSONArray.getString(j).equals(categories[i]);
				}
			}
		}
		final String promoCategory = config.getString("promo_category");
		final String gameLink = config.getString("promo_adress");

		// Ceiling division, so 12 categories give 2 pages and 13 give 3. With no categories pages
		// is 0. The arrows and flings only reach nextPage and prevPage when pages > 1, so the
		// modulo there never sees 0.
		pages = (categories.length + 5) / 6;

		musicBtn = new Button(manager) {
			@Override
			public void onClick() {
				// After toggling, the texture is chosen again from the new state so the icon
				// matches.
				manager.toggleMusic();
				texture(manager.musicOn ? "main_menu/music_on" : "main_menu/music_off");
			}
		}.texture(manager.musicOn ? "main_menu/music_on" : "main_menu/music_off").setPos(485, 945);

		soundBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.toggleSound();
				texture(manager.soundOn ? "main_menu/sound_on" : "main_menu/sound_off");
			}
		}.texture(manager.soundOn ? "main_menu/sound_on" : "main_menu/sound_off").setPos(540, 945);

		navNextBtn = new Button(manager) {
			@Override
			public void onClick() {
				nextPage();
			}
		}.texture("nav_next").setPos(555, 580)
				.setOffset(10).dontPlayClick();

		// After the initial delay the arrow grows to 1.2 and back over 1 s in total. It then
		// repeats that pulse forever, each time after image_menu_blink_delay.
		blinkingAction = sequence(delay(config.getInt("image_menu_initial_blink_delay")),
								scaleTo(1.2f, 1.2f, 0.5f),
								scaleTo(1f, 1f, 0.5f),
								forever(sequence(delay(config.getInt("image_menu_blink_delay")),
								scaleTo(1.2f, 1.2f, 0.5f),
								scaleTo(1f, 1f, 0.5f))));
		// The blink is removed the first time nextPage runs.
		navNextBtn.addAction(blinkingAction);

		navPrevBtn = new Button(manager) {
			@Override
			public void onClick() {
				prevPage();
			}
		}.texture("nav_prev").setPos(5, 580)
				.setOffset(10).dontPlayClick();

		promoBgBtn = new Button(manager) {
			@Override
			public void onClick() {
				// An empty promo_category makes the promo open the game link through share. Any
				// other value opens that category's image chooser.
				if (promoCategory.equals("")) {
					manager.share.gameAdLink(gameLink);
				} else {
					manager.addScene(new ChooseImageScene(manager, promoCategory, bubbleManager));
				}
				manager.playButtonClick();
			}
		}.texture("main_menu/promo_bg").setPos(20, 90).setOffset(-20);

		promoImage = manager.atlas.findRegion("main_menu/promo");
		promoText = manager.dialogAssets.findRegion("dialogs_" + manager.language + "/promo_moregames");

		newImageBtn = new Button(manager) {
			@Override
			public void onClick() {
				// If a saved "current/" folder exists locally or the drawing scene already has an
				// image, a yes/no dialog asks first. Yes starts a blank drawing and No reloads the
				// current one.
				if (Gdx.files.local("current/").exists() || manager.drawingScene.imageLoaded) {

					manager.addScene(new Dialog(manager, "overwrite_dialog") {
						@Override
						public void onYes() {
							onClose();
							manager.addDrawingScene("");
						}

						@Override
						public void onNo() {
							onClose();
							manager.savingManager.loadCurrent();
						}
					}.setTypeYesOrNo());

				} else {
					manager.addDrawingScene("");
				}
			}
		}.setPos(220, 150).setDim(95, 85).texture(atlas.findRegion("main_menu/main_menu_btn_new"));

		galleryBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.savingManager.loadCurrent();
			}
		}.setPos(308, 80).setDim(95, 85).texture(atlas.findRegion("main_menu/main_menu_btn_present"));

		loadBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.addScene(new DeskScene(manager, bubbleManager));
			}
		}.setPos(400, 150).setDim(100, 85).texture(atlas.findRegion("main_menu/main_menu_btn_load"));

		fbBtn = new Button(manager) {
			public void onClick() {
				if(manager.share.isNetworkAvailable()) {
					manager.share.shareLink(manager.getString("fb_description"));
				} else {
					manager.addScene(new Dialog(manager, "no_internet_dialog") {
						@Override
						public void onOk() {
							onClose();
						}
					}.setTypeOk());
				}
			}
		}.setPos(490, 85).setDim(100, 85).texture(atlas.findRegion("main_menu/main_menu_btn_share"));

		Button[] buttons = new Button[] {galleryBtn, fbBtn, newImageBtn, loadBtn};
		for (int i = 0; i < 4; i++) {
			// Each of the four bottom buttons bobs up and then down by a random 4 to 6 units,
			// taking a random 2 to 3 s each way.
			float time = MathUtils.random(2f, 3f);
			float distance = MathUtils.random(4f, 6f);

			buttons[i].addAction(
				forever(
					sequence(
						moveBy(0, distance, time, Interpolation.smoother),
						moveBy(0, -distance, time, Interpolation.smoother)
					)
				)
			);
			// peek returns the action just added. Advancing it by a random part of its first leg
			// starts each button at a different point, so they do not move in step.
			buttons[i].getActions().peek().act(MathUtils.random(0f, time));
		}


		adsBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.buyNoAds();
			}
		}.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/no_ads_btn")).setPos(10, 890);

		rateBtn = new Button(manager) {
			@Override
			public void onClick() {
				manager.share.rateGame();
			}
		}.texture(manager.dialogAssets.findRegion("dialogs_" + manager.language + "/rate_btn")).setPos(110, 890);

		shineAnim = new ShineAnim();
		shineAnim.addShine(new ShineAnim.Shine(280, 236, manager.atlas, "main_menu/shine_anim", 10));
		shineAnim.addShine(new ShineAnim.Shine(352, 173, manager.atlas, "main_menu/shine_anim", 10));
		shineAnim.addShine(new ShineAnim.Shine(275, 116, manager.atlas, "main_menu/shine_anim", 10));
		shineAnim.addShine(new ShineAnim.Shine(203, 179, manager.atlas, "main_menu/shine_anim", 10));

		number = new CategoryNumber(manager, 0, pages);

		lockCategory = atlas.findRegion("lock");
	}

	@Override
	public void touchUp(int screenX, int screenY, int pointer) {
		// A tap consumed by the top bubble layer goes no further.
		if (bubbleManager.handleClickTopLayer(screenX, screenY))
			return;

		for (int col = 0; col < 2; col++) {
			for (int row = 0; row < 3; row++) {
				// Grid is 2 columns by 3 rows of 208x165 cells, 210 wide and 165 tall apart; row 0
				// is the top row, hence (2 - row).
				if (Utils.inRect(screenX, screenY, 98 + col * 210, 350 + (2 - row) * 165, 208, 165)) {
					// The category index is page * 6 + row * 2 + col, so page 1, row 2, col 1
					// gives 11. Cells past the last category on the final page are ignored.
					if (page * 6 + row * 2 + col < categories.length) {
						manager.playButtonClick();

						// A locked category still opens its chooser, with the newsletter unlock
						// scene pushed on top of it.
						if(blocked_categories[page * 6 + row * 2 + col]) {
							manager.addScene(new ChooseImageScene(manager, categories[page * 6 + row * 2 + col], bubbleManager));
							manager.addScene(new UnlockNewsletterScene(manager, 36, 870, 2));
						} else {
							manager.addScene(new ChooseImageScene(manager, categories[page * 6 + row * 2 + col], bubbleManager));
						}
					}
				}
			}
		}

		// The handlers are combined with |=, which does not short-circuit, so every button gets
		// handleClick. Grid taps do not set handled, so they also reach the bubble bottom layer.
		boolean handled = false;

		handled |= musicBtn.handleClick(screenX, screenY);
		handled |= soundBtn.handleClick(screenX, screenY);
		handled |= promoBgBtn.handleClick(screenX, screenY);
		handled |= newImageBtn.handleClick(screenX, screenY);
		handled |= loadBtn.handleClick(screenX, screenY);
		handled |= fbBtn.handleClick(screenX, screenY);
		handled |= galleryBtn.handleClick(screenX, screenY);
		handled |= rateBtn.handleClick(screenX, screenY);

		// Page arrows accept taps only when there is more than one page, as render draws them.
		if (pages > 1) {
			handled |= navNextBtn.handleClick(screenX, screenY);
			handled |= navPrevBtn.handleClick(screenX, screenY);
		}

		if (!handled)
			bubbleManager.handleClickBottomLayer(screenX, screenY);
	}

	private void nextPage() {
		// Wraps from the last page to page 0.
		page = (page + 1) % pages;
		anim += 1;
		manager.playSound(manager.sliderShortSound);
		number.setPage(page);
		navNextBtn.removeAction(blinkingAction);
		// scaleTo with no duration resets the scale at once, in case the arrow was caught
		// mid-pulse.
		navNextBtn.addAction(scaleTo(1f, 1f));
	}

	private void prevPage() {
		// Adding pages before the modulo keeps the result non-negative: page 0 with 3 pages gives
		// 2.
		page = (page - 1 + pages) % pages;
		anim -= 1;
		manager.playSound(manager.sliderShortSound);
		number.setPage(page);
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		// Flings are consumed in all cases. velocityY is where the swipe began, in virtual units
		// from the top (see SceneManager); only swipes begun in 130..670, over the categories,
		// with horizontal speed over 200 change the page.
		if (velocityY < 130 || velocityY > 670) return true;
		if (pages <= 1) return true;

		// A negative horizontal speed (a swipe to the left) moves forward and a positive one moves
		// back. Speeds within ±200 do nothing.
		if (velocityX < -200)
			nextPage();
		if (velocityX > 200)
			prevPage();
		return true;
	}

	@Override
	public void handleBackButton() {
		manager.popScene();
	}

	@Override
	public void render(SpriteBatch batch, ShapeRenderer shapeRenderer) {
		// The batch is restarted with an identity transform and a pixel projection, so the
		// background is sized against the real screen rather than the virtual viewport.
		batch.end();
		int w = Gdx.graphics.getWidth();
		int h = Gdx.graphics.getHeight();
		Gdx.gl.glViewport(0, 0, w, h);
		batch.getProjectionMatrix().idt().setToOrtho2D(0, 0, w, h);
		batch.getTransformMatrix().idt();
		batch.begin();
		float scale, bgW = background.getRegionWidth(), bgH = background.getRegionHeight();

		float phoneAspectRatio = (float)w / h;
		// Screens wider than 600:1000 scale the background to the height, center it horizontally
		// and shift it down by 0.135 of the height. Narrower screens scale it to the width, shift
		// it left by 75/600 of the width and center it vertically. For example, 1080x1920 has
		// ratio 0.5625, takes the width branch and uses scale 1.8.
		if (phoneAspectRatio > 0.6){
            scale = h / 1000f;
            batch.draw(background, (w - scale * bgW) / 2, -135 * h / 1000.f, scale * bgW, scale * bgH);
        } else {
		    scale = (float) w / 600;
		    batch.draw(background, -75 * w / 600.f, (h - scale * bgH) / 2 , scale * bgW, scale * bgH);
        }


		batch.end();
		// Back to the virtual viewport with the camera centered. All later coordinates are in 600
		// by 1000 units.
		manager.viewport.update(w, h, true);
		manager.viewport.apply();
		batch.setProjectionMatrix(manager.camera.projection);
		batch.setTransformMatrix(manager.camera.view);
		batch.begin();

		bubbleManager.update();
		bubbleManager.drawBottomLayer(batch);

		batch.draw(easel, (SceneManager.virtualScreenWidth - easel.getRegionWidth()) / 2f, 30);
		musicBtn.render(batch);
		soundBtn.render(batch);

		promoBgBtn.render(batch);
		batch.draw(promoImage, 35 + promoBgBtn.getX(), 15 + promoBgBtn.getY(), promoImage.getRegionWidth(), promoImage.getRegionHeight());
		batch.draw(promoText, promoBgBtn.getX() + 105 - promoText.getRegionWidth() / 2f, 172 + promoBgBtn.getY(), promoText.getRegionWidth(), promoText.getRegionHeight());

		// Once ads are bought, the rate button takes the ads button's x position.
		if (manager.adsBought()) {
			rateBtn.setPosX((int)adsBtn.getX());
		}
		rateBtn.render(batch);

		if(pages > 1){
			navNextBtn.render(batch);
			navPrevBtn.render(batch);
		}

		// Every page is drawn each frame at whole-screen-width offsets, and only the ones near
		// offset 0 fall on screen.
		for (int p = 0; p < pages; p++) {
			for (int col = 0; col < 2; col++) {
				for (int row = 0; row < 3; row++) {
					if (p * 6 + row * 2 + col < categories.length) {
						thumbs[p * 6 + row * 2 + col].draw(batch,
								98 + col * 210 + (p - page + anim) * SceneManager.virtualScreenWidth,
								350 + (2 - row) * 165);
						// The counter sits 141 right of the cell and 17 above its bottom edge, and
						// the lock sits 17 left of the cell and 45 up.
						counters[p * 6 + row * 2 + col].render(batch,
								98 + col * 210 + 141 + (p - page + anim) * SceneManager.virtualScreenWidth,
								350 + (2 - row) * 165 - 15 + 32);
						if(blocked_categories[p * 6 + row * 2 + col]) {
							batch.draw(lockCategory,
									98 + col * 210 - 17 + (p - page + anim) * SceneManager.virtualScreenWidth,
									350 + (2 - row) * 165 + 45);
						}
					}
				}
			}
		}
		// copies of the first page after the last one and of the last page before the first one, for wrap-around sliding
		for (int col = 0; col < 2; col++) {
			for (int row = 0; row < 3; row++) {
				if (row * 2 + col < categories.length) {
					thumbs[row * 2 + col].draw(batch,
							98 + col * 210 + (pages - page + anim) * SceneManager.virtualScreenWidth,
							350 + (2 - row) * 165);
					counters[row * 2 + col].render(batch,
							98 + col * 210 + 141 + (pages - page + anim) * SceneManager.virtualScreenWidth,
							350 + (2 - row) * 165 - 15 + 32);
					if(blocked_categories[row * 2 + col]) {
						batch.draw(lockCategory,
								98 + col * 210 - 17 + (pages - page + anim) * SceneManager.virtualScreenWidth,
								350 + (2 - row) * 165 + 45);
					}
				}
			}
		}
		for (int col = 0; col < 2; col++) {
			for (int row = 0; row < 3; row++) {
				if ((pages - 1) * 6 + row * 2 + col < categories.length) {
					thumbs[(pages - 1) * 6 + row * 2 + col].draw(batch,
							98 + col * 210 + (-1 - page + anim) * SceneManager.virtualScreenWidth,
							350 + (2 - row) * 165);
					counters[(pages - 1) * 6 + row * 2 + col].render(batch,
							98 + col * 210 + 141 + (-1 - page + anim) * SceneManager.virtualScreenWidth,
							350 + (2 - row) * 165 - 15 + 32);
					if(blocked_categories[(pages - 1) * 6 + row * 2 + col]) {
						batch.draw(lockCategory,
								98 + col * 210 - 17 + (-1 - page + anim) * SceneManager.virtualScreenWidth,
								350 + (2 - row) * 165 + 45);
					}
				}
			}
		}

		// anim moves linearly toward 0 at 6 pages per second and is clamped so it never
		// overshoots, so a one-page slide takes about 1/6 s. The 0.001 band stops it from
		// jittering around zero.
		if (anim < -0.001f)
			anim = Math.min(0, anim + Gdx.graphics.getDeltaTime() * 6);
		else if (anim > 0.001f)
			anim = Math.max(0, anim - Gdx.graphics.getDeltaTime() * 6);

		if (pages > 1) {
			for (int i = 0; i < pages; i++) {
				// The dots are 38 apart and centered near x = 300. With 3 pages the empty dots
				// start at 250.5, then 288.5 and 326.5. The current page's dot is drawn 3 further
				// left and 3 lower.
				if (i == page)
					batch.draw(nav_dot, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + i * 38 - 3, 312);
				else
					batch.draw(nav_dot_empty, 300 - pages * 0.5f * 23 - (pages - 1) * 0.5f * 15 + i * 38, 315);
			}
		}

		number.render(batch, 268, 895);

        // Each holder is drawn just before its button so the button appears on top of it.
        batch.draw(holderLeft, 265, 250);
        newImageBtn.render(batch);
        batch.draw(holderLeft, 440, 250);
        loadBtn.render(batch);
        batch.draw(holderLeft, 350, 180);
        galleryBtn.render(batch);
        batch.draw(holderRight, 497, 180);
        fbBtn.render(batch);
		// The top bubble layer is drawn last, over everything else, which matches touchUp checking
		// it first.
		bubbleManager.drawTopLayer(batch);
	}

	@Override
	public void resize() {
		// resize restores the 600 by 1000 virtual size. It also drops every category lock once the
		// newsletter pref is set, so an unlock takes effect without rebuilding the menu.
		manager.setViewportDimensions(600, 1000);

		if(manager.prefs.getBoolean("unlockedNewsletter", false)) {
			for (int i = 0; i < blocked_categories.length; i++) {
				blocked_categories[i] = false;
			}
		}
	}

	@Override
	public String getName() {
		return "Main menu";
	}
}
