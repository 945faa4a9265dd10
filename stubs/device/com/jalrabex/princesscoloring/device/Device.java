// Stand-in for the phone: its GPU and 600x1000 screen (a hidden GLFW window drawn by Mesa's software
// renderer under Xvfb, its GL context current on Robolectric's main thread), its touchscreen and BACK key
// (events sent to the libGDX view), and what the phone shows around the app: permission prompts, dialogs,
// the app's own web pages, intents for other apps, the Pictures folder. Coordinates: bottom-left origin.
package com.jalrabex.princesscoloring.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.google.android.gms.analytics.Tracker;
import com.jalrabex.princesscoloring.AndroidLauncher;
import com.jalrabex.princesscoloring.game.ColoringGame;
import com.jalrabex.princesscoloring.game.scenes.SceneManager;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class Device {
    public static final int W = 600, H = 1000;
    private static long window;
    private static GL20 gl;
    /** Only glViewport is called on the GL10 that libGDX is handed. */
    private static final GL10 GL10 = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (p, m, a) -> {
                if (m.getName().equals("glViewport")) gl.glViewport((int) a[0], (int) a[1], (int) a[2], (int) a[3]);
                return null;
            });

    /** Every intent the app started, in order (permission prompts aside). */
    public final List<Intent> startedIntents = new ArrayList<>();
    /** Pages loaded by the app's own activities (privacy policy, newsletter), in order. */
    public final List<String> pages = new ArrayList<>();
    private ActivityController<AndroidLauncher> controller;
    private ActivityController<? extends Activity> page;
    private ShadowActivity.PermissionsRequest answered;
    private boolean paused;
    private long downTime;

    /** Online config served when a test has not set config.url: nothing discontinued or blocked. */
    public static final String CONFIG = "{\"app_discontinued\":false,\"app_discontinued_link\":\"\","
            + "\"blocked_stamps_category\":\"\",\"blocked_stamps_unlock_days\":-1}";

    public static Device start() {
        if (System.getProperty("config.url") == null) System.setProperty("config.url", new ConfigServer(CONFIG).url());
        Tracker.SENT.clear();
        // Music a day long: a looping track that reaches its end floods the looper in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (window == 0) {
            if (!GLFW.glfwInit()) throw new IllegalStateException("no display: run under xvfb-run -a");
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            window = GLFW.glfwCreateWindow(W, H, "device", 0, 0);
            GLFW.glfwMakeContextCurrent(window);
            GL.createCapabilities();
            try {
                Constructor<?> c = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
                c.setAccessible(true);
                gl = (GL20) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Device d = new Device();
        d.launch();
        return d;
    }

    private void launch() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        graphics().setGL20(gl);
        graphics().onSurfaceChanged(GL10, W, H);
        frames(2);
    }

    public AndroidLauncher activity() {
        return controller.get();
    }

    /** The game's scene manager, once the game is created. */
    public SceneManager manager() {
        return ((ColoringGame) activity().getApplicationListener()).getSceneManager();
    }

    private AndroidGraphics graphics() {
        return (AndroidGraphics) activity().getGraphics();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Per frame: 16 ms of the main looper (Android posts, the clock), then one libGDX frame. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            graphics().onDrawFrame(GL10);
            gl.glFlush();
            for (Intent in; (in = shadowOf(app()).getNextStartedActivity()) != null; ) started(in);
        }
    }

    /**
     * At least 30 frames, and on until 10 frames in a row found the game idle: no assets loading, no
     * runnables posted, no Android work due within the next second (at most 2000 frames).
     */
    public void settle() {
        for (int i = 0, idle = 0; i < 2000 && (i < 30 || idle < 10); i++) {
            frames(1);
            idle = busy() ? 0 : idle + 1;
        }
    }

    private boolean busy() {
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        SceneManager m = manager();
        return activity().getRunnables().size > 0 || next > 0 && next < SystemClock.uptimeMillis() + 1000
                || m != null && m.assetManager != null && !m.assetManager.isFinished();
    }

    /** Frames until the condition holds; fails after max frames. Returns the frames it took. */
    public int until(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) return i;
            frames(1);
        }
        throw new AssertionError("not reached in " + max + " frames");
    }

    private void started(Intent in) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(in.getAction())) return; // see permissionRequest()
        startedIntents.add(in);
        String cls = in.getComponent() == null ? "" : in.getComponent().getClassName();
        // Intents for other apps are only recorded; unlike a phone, no activity starts for them.
        if (!cls.startsWith(app().getPackageName() + ".")) return;
        try {
            closePage();
            page = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), in).setup();
            pages.add(shadowOf(find(page.get().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page open over the game, or null. */
    public String page() {
        return page == null ? null : pages.get(pages.size() - 1);
    }

    /** The activity of the page open over the game, and its web view. */
    public Activity pageActivity() {
        return page == null ? null : page.get();
    }

    public WebView pageView() {
        return find(page.get().getWindow().getDecorView(), WebView.class);
    }

    private void closePage() {
        if (page != null) page.pause().stop().destroy();
        page = null;
    }

    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** Touch with one pointer per (x, y) pair; y from the bottom of the screen. */
    private void touch(int action, float... xy) {
        long t = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = t;
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = H - xy[2 * i + 1];
            pc[i].pressure = pc[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(downTime, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        graphics().getView().dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** Finger down, moved in the given number of frames, up; a drag in few frames is a fling. */
    public void drag(float x1, float y1, float x2, float y2, int frames) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int i = 1; i <= frames; i++) {
            float f = (float) i / frames;
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(1);
    }

    /** Two fingers on a horizontal line through (x, y), spread from one distance to another in 10 frames. */
    public void pinch(float x, float y, float from, float to) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
        frames(1);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, x - from / 2, y, x + from / 2, y);
        frames(1);
        for (int i = 1; i <= 10; i++) {
            float d = from + (to - from) * i / 10;
            touch(MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y);
            frames(1);
        }
        touch(MotionEvent.ACTION_POINTER_UP | second, x - to / 2, y, x + to / 2, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x - to / 2, y);
        frames(1);
    }

    /** BACK closes an open page of the app, else goes to the game. */
    public void back() {
        if (page != null) {
            // The page activity never gets the key, unlike a phone, which sends BACK to the
            // foreground activity first.
            closePage();
        } else {
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        frames(1);
    }

    /** RGBA8888 of a screen pixel, bottom-left origin. */
    public int pixel(int x, int y) {
        ByteBuffer b = ByteBuffer.allocateDirect(4);
        gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, b);
        return b.getInt(0);
    }

    /** The screen as an opaque PNG. */
    public void shot(File f) {
        byte[] px = ScreenUtils.getFrameBufferPixels(0, 0, W, H, true);
        for (int i = 3; i < px.length; i += 4) px[i] = -1;
        Pixmap p = new Pixmap(W, H, Pixmap.Format.RGBA8888);
        BufferUtils.copy(px, 0, p.getPixels(), px.length);
        PixmapIO.writePNG(new FileHandle(f.getAbsoluteFile()), p);
        p.dispose();
    }

    /** Permissions the app asked for and that are not answered yet, or null. */
    public String[] permissionRequest() {
        ShadowActivity.PermissionsRequest r = shadowOf(activity()).getLastRequestedPermission();
        return r == null || r == answered ? null : r.requestedPermissions;
    }

    public void allow() {
        answer(true);
    }

    public void deny() {
        answer(false);
    }

    private void answer(boolean yes) {
        if (permissionRequest() == null) throw new IllegalStateException("no permission request");
        answered = shadowOf(activity()).getLastRequestedPermission();
        if (yes) shadowOf(app()).grantPermissions(answered.requestedPermissions);
        int[] res = new int[answered.requestedPermissions.length];
        Arrays.fill(res, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // As the system's answer does, this ends the pending request so that the app may ask again.
        ReflectionHelpers.setField(activity(), "mHasCurrentPermissionsRequest", false);
        activity().onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, res);
        frames(1);
    }

    /** The Android dialog on screen, or null. */
    public AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private AlertDialog shownDialog() {
        if (dialog() == null) throw new IllegalStateException("no dialog");
        return dialog();
    }

    public void type(String text) {
        find(shownDialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    public void ok() {
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
    }

    public void cancel() {
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(1);
    }

    /** Screen names the app sent to analytics (since the test or session started). */
    public static List<String> screens() {
        return Tracker.SENT;
    }

    /** Every file under the Pictures folder. */
    public static List<File> pictures() {
        List<File> out = new ArrayList<>();
        list(picturesDir(), out);
        return out;
    }

    public static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void list(File f, List<File> out) {
        File[] fs = f.listFiles();
        if (fs == null) return;
        Arrays.sort(fs);
        for (File c : fs) {
            if (c.isDirectory()) list(c, out);
            else out.add(c);
        }
    }

    /** The app goes to the background (HOME). */
    public void pause() {
        // Unlike a phone going HOME, onSaveInstanceState is not called here.
        controller.pause().stop();
        paused = true;
    }

    public void resume() {
        controller.restart().start().resume();
        paused = false;
        // On a phone the GL surface reports its size again itself; here it is told by hand.
        graphics().onSurfaceChanged(GL10, W, H);
        frames(1);
    }

    /** The activity is finished and a new one starts with the same app data, on the same screen. */
    public void restart() {
        quit();
        launch();
    }

    public void quit() {
        closePage();
        activity().finish();
        if (!paused) controller.pause().stop();
        controller.destroy();
        paused = false;
    }
}
