/*
 * Drives a libGDX app through a stack of scenes. The top scene gets touches, gestures and the back
 * key, and each frame draws every scene from the topmost opaque one upward. The constructor sets
 * up a fit viewport over the virtual world size, reads preferences, queues atlases, sounds, music
 * and pattern textures in the AssetManager, pushes a WelcomeScene and installs input.
 * drawingScene, the sounds and patterns exist only after assetsLoaded() runs on the finished
 * manager. The drawing scene is reused: it is pushed under a loading scene while a background
 * thread loads it, and popScene removes it without disposing it.
 */
package com.jalrabex.princesscoloring.game.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalrabex.princesscoloring.game.Callback;
import com.jalrabex.princesscoloring.game.FontManager;
import com.jalrabex.princesscoloring.game.SavingManager;
import com.jalrabex.princesscoloring.game.Share;
import com.jalrabex.princesscoloring.game.scenes.drawing.DrawingScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SceneManager{
	
	/**
	 * Static and overwritten by setViewportDimensions, so the gesture scaling in touchDown always
	 * uses the current world height.
	 */
	public static int virtualScreenHeight = 1000;
	public static int virtualScreenWidth = 600;
	
	/**
	 * The last element is the top scene. Most methods read index size() - 1 without checking, so
	 * the stack must not be empty while input arrives or popScene is called.
	 */
	private ArrayList<Scene> sceneStack;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    OrthographicCamera camera;
    Viewport viewport;
    
    /**
     * Null until assetsLoaded() creates it; it survives being popped and is disposed in dispose().
     */
    public DrawingScene drawingScene;
    public Share share;
    public TextureAtlas atlasPreloaderEn;
    public TextureAtlas atlasPreloaderPl;
    public TextureAtlas atlas;
    public AssetManager assetManager;
    public TextureAtlas thumbnailsAtlas;
    public TextureAtlas dialogAssets;
    public TextureAtlas stampsAtlas;
    public Texture[] patterns;
    public FontManager fontManager;
    public SavingManager savingManager;
    public Sound buttonSound;
    public Sound bucketSound;
    public Sound dropSound;
    public Sound fillSound;
    public Sound sliderLongSound;
    public Sound sliderShortSound;
    public Sound pickerSound;

    /**
     * Gates playSound, playButtonClick and playFillSound; written to preferences only in pause().
     */
    public boolean soundOn = true;
    
    boolean musicOn = true;
    Music music;
    boolean loupeUsed = false;
    /**
     * Unlike loupeUsed, this is flushed to preferences as soon as setStampsUsed() runs.
     */
    boolean stampsUsed = false;
    /**
     * Set when any music or sound lookup in assetsLoaded() throws; after that, sound playback and
     * music toggling are skipped.
     */
    boolean musicNotLoaded = false;

    /**
     * Filled in file order 1 to 4 by assetsLoaded(); if a lookup throws partway, the later entries
     * stay null.
     */
    private Sound[] bubblePopSound = new Sound[4];

    Preferences prefs;
    
    public String language;
    private I18NBundle strings;
    /**
     * Created at construction, so a GL context must already exist; disposed in dispose().
     */
    private final Texture whiteDot = new Texture("white_dot.png");

    // Language abbreviations.
    public static final String[] languages = new String[] {"en", "pl", "sk", "cs", "de", "es", "fr", "it", "pt"};
    private boolean adChecked;
    public boolean adLoaded;
    public int adHeight;

    /**
     * Y of the latest touch-down, scaled to virtual units from raw screen pixels, top-down and
     * ignoring letterboxing. Example: on a 2000-pixel-tall screen, y 500 becomes 250 when the
     * world height is 1000.
     */
    private float lastTouchY = 0;

	private JsonValue onlineConfig;

    /**
     * Must run on the render thread with a GL context, because it creates the batch, renderer,
     * textures and atlases directly.
     */
    public SceneManager(Share share) {
		super();
		
		this.share = share;
		
		sceneStack = new ArrayList<>();
		
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);

		camera = new OrthographicCamera();
        // FitViewport keeps the 600x1000 aspect with letterboxing; centering the camera puts world
        // origin at the bottom-left corner.
        viewport = new FitViewport(virtualScreenWidth, virtualScreenHeight, camera);
        viewport.apply();
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);

		prefs = Gdx.app.getPreferences("princess-preferences");
		musicOn = prefs.getBoolean("music_on", true);
		soundOn = prefs.getBoolean("sound_on", true);
		loupeUsed = prefs.getBoolean("loupe_used", false);
		stampsUsed = prefs.getBoolean("stamps_used", false);

        // The saved language, or the device's language if none is saved, is used only if it is in
        // the languages list. Example: "de" is kept, while "ru" leaves "en".
        language = "en";
        String savedLanguage = prefs.getString("language", Locale.getDefault().getLanguage());
        for (String lang : languages) {
            if (lang.equals(savedLanguage))
                language = lang;
        }

		// Loaded synchronously outside the AssetManager, so they are usable at once; released in
		// dispose().
		atlasPreloaderPl = new TextureAtlas(Gdx.files.internal("textures_preloader_pl.atlas"));
		atlasPreloaderEn = new TextureAtlas(Gdx.files.internal("textures_preloader_en.atlas"));

		assetManager = new AssetManager();
		// A sound or the music that fails to load is reported by assetsLoaded() as musicNotLoaded.
		assetManager.setErrorListener((asset, throwable) -> throwable.printStackTrace());

		assetManager.load("textures.atlas", TextureAtlas.class);
		assetManager.load("categories_thumbnails.atlas", TextureAtlas.class);
		assetManager.load("dialogs.atlas", TextureAtlas.class);
		assetManager.load("stamps.atlas", TextureAtlas.class);
        assetManager.load("brushes.atlas", TextureAtlas.class);
        assetManager.load("button_roll_over.mp3", Sound.class);
        assetManager.load("fill.mp3", Sound.class);
        assetManager.load("bucket.mp3", Sound.class);
        assetManager.load("slider_long.mp3", Sound.class);
        assetManager.load("slider_short.mp3", Sound.class);
        assetManager.load("drop.mp3", Sound.class);
        assetManager.load("picker.mp3", Sound.class);
        assetManager.load("background_music.mp3", Music.class);
        assetManager.load("bubbles/bubble_pop_1.mp3", Sound.class);
        assetManager.load("bubbles/bubble_pop_2.mp3", Sound.class);
        assetManager.load("bubbles/bubble_pop_3.mp3", Sound.class);
        assetManager.load("bubbles/bubble_pop_4.mp3", Sound.class);
		// Shared by every pattern texture: repeat wrap in both directions lets a pattern tile, and
		// linear filtering smooths scaling.
		TextureParameter texParm = new TextureParameter();
		texParm.format = Pixmap.Format.RGBA8888; 
		texParm.wrapU = TextureWrap.Repeat;
		texParm.wrapV = TextureWrap.Repeat;
		texParm.magFilter = TextureFilter.Linear;
		texParm.minFilter = TextureFilter.Linear;
		// Each file is queued under its path. assetsLoaded() lists the same directory again and
		// fetches by those paths, so the two listings must match.
		FileHandle[] patternsFileHandles = Gdx.files.internal("patterns").list();
		for (FileHandle patternFileHandle : patternsFileHandles) {
			assetManager.load(patternFileHandle.path(), Texture.class, texParm);
		}
		
		fontManager = new FontManager(assetManager);
		fontManager.load();
		
		addScene(new WelcomeScene(this));
		// Without catching it, the back key would leave the app instead of reaching keyDown below.
		Gdx.input.setCatchBackKey(true);

        // The gesture detector is first. Its handlers mostly return false so events continue to
        // the adapter, but a fling returning true makes the detector report that touch-up as
        // handled, and the adapter never sees it.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new GestureDetector(new GestureListener() {

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                lastTouchY = y * virtualScreenHeight / Gdx.graphics.getHeight();
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                // Only a double tap while the drawing scene is on top is forwarded.
                if (sceneStack.get(sceneStack.size() - 1) != drawingScene)
                    return false;

                if (count != 2)
                    return false;

                drawingScene.doubleTap();

                return false;
            }

            @Override
            public boolean longPress(float x, float y) {
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                // Only the horizontal velocity is passed on; the vertical slot carries lastTouchY,
                // so the scene learns where the swipe began.
                return sceneStack.get(sceneStack.size() - 1).fling(velocityX, lastTouchY);
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {

                // Deltas are in screen pixels and go only to the drawing scene when it is on top.
                if (sceneStack.get(sceneStack.size() - 1) != drawingScene)
                    return false;

                drawingScene.pan(deltaX, deltaY);

                return false;
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                if (sceneStack.get(sceneStack.size() - 1) != drawingScene)
                    return false;

                drawingScene.zoom(initialDistance, distance);

                return false;
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                return false;
            }

            @Override
            public void pinchStop() {

            }

        }));

        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Unproject maps screen pixels into virtual world coordinates, allowing for
                // letterbox bars; the int casts truncate.
                Vector3 touch = viewport.unproject(new Vector3(screenX, screenY, 0));
                int x = (int) touch.x;
                int y = (int) touch.y;

                Scene scene = sceneStack.get(sceneStack.size() - 1);

                // Scenes that are not multitouch see only pointer 0; other pointers are swallowed
                // by returning true.
                if (!scene.isMultitouch() && pointer != 0)
                    return true;

                scene.touchDown(x, y, pointer);
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {

                Vector3 touch = viewport.unproject(new Vector3(screenX, screenY, 0));
                int x = (int) touch.x;
                int y = (int) touch.y;

                Scene scene = sceneStack.get(sceneStack.size() - 1);

                if (!scene.isMultitouch() && pointer != 0)
                    return true;

                scene.touchUp(x, y, pointer);

                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {

                Vector3 touch = viewport.unproject(new Vector3(screenX, screenY, 0));
                int x = (int) touch.x;
                int y = (int) touch.y;

                Scene scene = sceneStack.get(sceneStack.size() - 1);

                if (!scene.isMultitouch() && pointer != 0)
                    return true;

                scene.touchDragged(x, y, pointer);
                return true;
            }

            @Override
            public boolean keyDown(int keycode) {

                // With more than one scene the top one handles back; with only the root scene the
                // app exits. Returning false leaves the key to later processors.
                if (keycode == Keys.BACK) {
                    if (sceneStack.size() > 1)
                        sceneStack.get(sceneStack.size() - 1).handleBackButton();
                    else Gdx.app.exit();
                }

                return false;
            }
        });

		Gdx.input.setInputProcessor(multiplexer);
		
		savingManager = new SavingManager(this);
	}

	
	/**
	 * Searches from the top by identity, then disposes and removes only the first match; an absent
	 * scene is a no-op. Unlike popScene, it does not resize the new top.
	 */
	public void deleteScene(Scene scene) {
		for (int i = sceneStack.size() - 1; i >= 0; i--) {
			Scene s = sceneStack.get(i);
			if (s == scene) {
				s.dispose();
				sceneStack.remove(i);
				return;
			}
		}
	}
	
	/**
	 * The drawing scene is removed without disposal so it can be pushed again; any other scene is
	 * disposed. The newly exposed top is then resized to match the current viewport.
	 */
	public void popScene() {
		int lastIndex = sceneStack.size() - 1;
		if(sceneStack.get(lastIndex) == drawingScene) {
			sceneStack.remove(lastIndex);
		} else {
			sceneStack.get(lastIndex).dispose();
			sceneStack.remove(lastIndex);
		}
		if(!sceneStack.isEmpty()) sceneStack.get(sceneStack.size() - 1).resize();
	}

	/**
	 * The new scene is resized at once so it lays out for the current viewport before its first
	 * render.
	 */
	public void addScene(final Scene scene) {
	    if (scene.getName() != null)
	        share.sendScreenInfo("Entering screen: " + scene.getName());

		sceneStack.add(scene);
		scene.resize();
	}
	
	/**
	 * Requires assetsLoaded() to have run. The drawing scene goes under a LoadingImageScene,
	 * loadImage runs on a new thread, and the finishing steps are posted back to the render
	 * thread, where popScene removes the loading scene and reveals the drawing scene. resetZoom
	 * runs immediately on the calling thread, before loading finishes.
	 */
	public void addDrawingScene(final String image) {
		share.sendScreenInfo("Opening image: " + image);
		
		savingManager.loadingImage();
		
		sceneStack.add(drawingScene);
		addScene(new LoadingImageScene(this));
		drawingScene.resize();
		drawingScene.beforeLoading();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				drawingScene.loadImage(image);
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						drawingScene.setImage();
						drawingScene.resize();
						popScene();
						savingManager.imageLoaded();
					}
				});
			}
		}).start();

		drawingScene.resetZoom();
	}
	
	/**
	 * Same sequence as the image variant, but on any exception the project directory is deleted.
	 * The two pops then remove the loading scene and the drawing scene, which is not disposed, and
	 * an OK-only "no_project_open" dialog is shown.
	 */
	public void addDrawingScene(final FileHandle project) {
        share.sendScreenInfo("Opening project from file");

        savingManager.loadingImage();

        sceneStack.add(drawingScene);
        addScene(new LoadingImageScene(this));
        drawingScene.resize();
        drawingScene.beforeLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    drawingScene.loadProject(project);
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            drawingScene.setImage();
                            drawingScene.resize();
                            popScene();
                            savingManager.imageLoaded();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    project.deleteDirectory();
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            popScene();
                            popScene();
                            Dialog noProjectOpen = new Dialog(SceneManager.this, "no_project_open") {
                                @Override
                                public void onOk() {
                                    onClose();
                                }
                            };
                            addScene(noProjectOpen.setTypeOk());
                        }
                    });
                }
            }
        }).start();

        drawingScene.resetZoom();
    }
	
	/**
	 * Pushes the already-loaded drawing scene directly, with no loading screen or thread.
	 */
	public void addDrawingScene() {
		sceneStack.add(drawingScene);
		drawingScene.resize();
		drawingScene.resetZoom();
	}

	/**
	 * Updates the static sizes used for gesture scaling and the viewport's world size, re-fits to
	 * the current backbuffer, then recenters the camera.
	 */
	public void setViewportDimensions(int virtualScreenWidth, int virtualScreenHeight) {
		SceneManager.virtualScreenWidth = virtualScreenWidth;
		SceneManager.virtualScreenHeight = virtualScreenHeight;
		
		viewport.setWorldSize(virtualScreenWidth, virtualScreenHeight);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
	}
	
	/**
	 * The batch and the shape renderer share the camera's projection and view. Scenes get the
	 * batch already begun and the shape renderer unstarted.
	 */
	public void render () {
		Gdx.gl.glClearColor(0.83f, 0.83f, 0.83f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        camera.update();

        batch.setProjectionMatrix(camera.projection);
        batch.setTransformMatrix(camera.view);
        shapeRenderer.setProjectionMatrix(camera.projection);
        shapeRenderer.setTransformMatrix(camera.view);

        batch.begin();

        // Only scenes from the topmost opaque one upwards are visible.
        int startIndex = sceneStack.size() - 1;
        // Walks down while scenes are transparent, stopping at index 0 even if that one is
        // transparent. Example: for [menu, drawing (opaque), dialog (transparent)], startIndex
        // becomes 1, so drawing and then dialog render. On an empty stack it stays -1 and the i >=
        // 0 guard draws nothing.
        while (startIndex > 0) {
            if (!sceneStack.get(startIndex).isOpaque())
                startIndex--;
            else break;
        }
        for (int i = startIndex; i < sceneStack.size() && i >= 0; i++)
        	sceneStack.get(i).render(batch, shapeRenderer);
        batch.end();
    }
	
	/**
	 * Every stacked scene is disposed; the drawing scene is disposed separately only when off the
	 * stack, so it is never disposed twice. clear() unloads everything the AssetManager holds,
	 * including fonts.
	 */
	public void dispose () {
        for (Scene scene : sceneStack) {
            scene.dispose();
        }
        if (drawingScene != null && !sceneStack.contains(drawingScene))
        	drawingScene.dispose();
        batch.dispose();
        shapeRenderer.dispose();
        whiteDot.dispose();
        atlasPreloaderPl.dispose();
        atlasPreloaderEn.dispose();
        assetManager.clear();
    }

    /**
     * Only the top scene is resized, before the viewport gets the new pixel size; lower scenes are
     * resized when popScene exposes them.
     */
    public void resize(int width, int height) {
        if(!sceneStack.isEmpty()) sceneStack.get(sceneStack.size() - 1).resize();
        viewport.update(width, height);
        viewport.apply();
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
    }


	/**
	 * If the drawing scene is anywhere in the stack, its resize runs again after the banner state
	 * and height change.
	 */
	public void adChecked(boolean adState, int adHeight) {
		adLoaded = adState;
		if(!adChecked) adChecked = true;
        this.adHeight = adHeight;
        if(sceneStack.contains(drawingScene)) drawingScene.resize();
	}


	/**
	 * Progress is saved first, then settings; stamps_used is not written here because
	 * setStampsUsed() flushes it itself.
	 */
	public void pause() {
		savingManager.save();

		prefs.putBoolean("music_on", musicOn);
		prefs.putBoolean("sound_on", soundOn);
        prefs.putString("language", language);
		prefs.putBoolean("loupe_used", loupeUsed);

		prefs.flush();
	}


	/**
	 * Returns early after a failed load, because music may then be null.
	 */
	public void toggleMusic() {
        if (musicNotLoaded)
            return;

		if(musicOn) music.pause();
		else music.play();
		musicOn = !musicOn;
	}
	
	public void toggleSound() {
		soundOn = !soundOn;
	}
	
	public void playButtonClick() {
		if(soundOn && buttonSound != null && !musicNotLoaded) buttonSound.play();
	}
	
	public void playFillSound() {
		if(!soundOn || musicNotLoaded) return;
		fillSound.play();
	}


	public boolean loupeUsed() {
		return loupeUsed;
	}
	
	public void setLoupeUsed() {
		loupeUsed = true;
	}
	
	public boolean stampsUsed() {
		return stampsUsed;
	}
	
	public void setStampsUsed() {
		stampsUsed = true;
		prefs.putBoolean("stamps_used", true);
		prefs.flush();
	}


	/**
	 * Clears the screen, then uses a y-down camera 600 wide and height tall, so rows come out
	 * top-down. Blend factors of -1 keep SpriteBatch from setting its own blending, and the
	 * separate function adds source alpha at full weight. Example: source alpha 0.5 over
	 * destination alpha 0 gives 0.5 instead of the usual 0.25. Pair every call with
	 * endRenderToPixmap().
	 */
	public SpriteBatch beginRenderToPixmap(int height) {
		Gdx.gl.glClearColor(0.83f, 0.83f, 0.83f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.setToOrtho(true, 600, height);
		camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
		camera.update();
		
        batch.setProjectionMatrix(camera.projection);
        batch.setTransformMatrix(camera.view);
        
		batch.begin();
        batch.setBlendFunction(-1, -1);
        Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
        
        return batch;
	}


	/**
	 * Restores the batch's normal blending, which also re-enables its own blend setup, before
	 * rebuilding the camera.
	 */
	public void endRenderToPixmap() {
        batch.end();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // The camera is rebuilt for the virtual world size that the viewport keeps.
        camera.setToOrtho(false, viewport.getWorldWidth(), viewport.getWorldHeight());
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
	}


	/**
	 * Null-safe, unlike playFillSound, so it can take any of the public sound fields.
	 */
	public void playSound(Sound sound) {
		if(sound == null || !soundOn || musicNotLoaded) return;
        sound.play();
	}

	/**
	 * Precondition: the AssetManager has finished loading, since get() throws for assets not yet
	 * loaded. Every file name in patterns must contain "pattern_" followed by digits, or group(1)
	 * throws.
	 */
	public void assetsLoaded() {
		atlas = assetManager.get("textures.atlas");
		thumbnailsAtlas = assetManager.get("categories_thumbnails.atlas");
		dialogAssets = assetManager.get("dialogs.atlas");
		stampsAtlas = assetManager.get("stamps.atlas");

		FileHandle[] patternsFileHandles = Gdx.files.internal("patterns").list();

        final Pattern pattern = Pattern.compile("pattern_(\\d+)");
		// Orders by the number after "pattern_", not alphabetically. Example: pattern_2 comes
		// before pattern_10 because 2 < 10.
		Arrays.sort(patternsFileHandles, new Comparator<FileHandle>() {

            @Override
            public int compare(FileHandle fileHandle, FileHandle other) {
                if (fileHandle.name().equals(other.name()))
                    return 0;
                Matcher matcher1 = pattern.matcher(fileHandle.name());
                Matcher matcher2 = pattern.matcher(other.name());
                matcher1.find();
                matcher2.find();
                return Integer.valueOf(matcher1.group(1)) < Integer.valueOf(matcher2.group(1)) ? -1 : 1;
            }
        });
        patterns = new Texture[patternsFileHandles.length];
        for (int i = 0; i < patternsFileHandles.length; i++) {
            patterns[i] = assetManager.get(patternsFileHandles[i].path());
        }

		// Built only here, after the textures atlas it needs has been fetched.
		drawingScene = new DrawingScene(this, atlas, share);

        // One try covers all audio: the first failing lookup skips the rest and sets
        // musicNotLoaded, which silences every sound path.
        try {
            music = assetManager.get("background_music.mp3");
            buttonSound = assetManager.get("button_roll_over.mp3");
            fillSound = assetManager.get("fill.mp3");
            bucketSound = assetManager.get("bucket.mp3");
            dropSound = assetManager.get("drop.mp3");
            sliderLongSound = assetManager.get("slider_long.mp3");
            sliderShortSound = assetManager.get("slider_short.mp3");
            pickerSound = assetManager.get("picker.mp3");

            bubblePopSound[0] = assetManager.get("bubbles/bubble_pop_1.mp3");
            bubblePopSound[1] = assetManager.get("bubbles/bubble_pop_2.mp3");
            bubblePopSound[2] = assetManager.get("bubbles/bubble_pop_3.mp3");
            bubblePopSound[3] = assetManager.get("bubbles/bubble_pop_4.mp3");
        } catch (Exception e) {
            musicNotLoaded = true;
        }
    }


    /**
     * Builds the bundle from texts/strings for the current language, or the root locale if
     * language is not in the list. getString() needs this to have run, since strings starts null.
     */
    public void loadI18N() {
        FileHandle baseFileHandle = Gdx.files.internal("texts/strings");
        Locale locale = null;

        for(String language : languages) {
            if(language.equals(this.language)) locale = new Locale(this.language);
        }

        if(locale == null) locale = new Locale("");

        strings = I18NBundle.createBundle(baseFileHandle, locale);
    }


	/**
	 * After the ad callback: strings are reloaded so a changed language applies, the top scene is
	 * replaced by the menu, and the banner is shown. Then either an OK dialog reports missing
	 * audio, or the looping music starts if enabled.
	 */
	public void playButtonClicked(final MainMenu menu) {
		share.showAd(new Callback() {

            @Override
            public void call(Object... args) {

                loadI18N();

                popScene();
                addScene(menu);
                share.showBanner();

                if (musicNotLoaded) {
                    Dialog loadingMusicFailed = new Dialog(SceneManager.this, "music_not_loaded") {

                        @Override
                        public void onOk() {
                            onClose();
                        }
                    };
                    addScene(loadingMusicFailed.setTypeOk());
                } else {
                    music.setLooping(true);
                    if(musicOn) music.play();
                }
            }
		});
	}

    public String getString(String key) {
        return strings.get(key);
    }

	public TextureAtlas.AtlasRegion getStamp(int id) {
		Array<AtlasRegion> stampRegions = stampsAtlas.getRegions();
		AtlasRegion stampRegion = null;
		for(final AtlasRegion region : stampRegions) {
            // Matches by suffix, so "category/stamp_1" is found for id 1 and "stamp_11" is not.
            // The first region in atlas order wins, and null is returned when none match.
            if(region.name.endsWith("stamp_" + id)) {
                stampRegion = region;
                break;
            }
        }
		return stampRegion;
	}


    /**
     * Returns the field itself, so entries may be null if audio loading failed.
     */
    public Sound[] getBubbleSound() {
        return bubblePopSound;
    }

    public Preferences getPreferences() {
        return prefs;
    }


    public Texture getWhiteDot() {
        return whiteDot;
    }

    public void setOnlineConfig(JsonValue onlineConfig) {
        this.onlineConfig = onlineConfig;
    }

    public boolean adsBought() {
        return false;
    }
}
