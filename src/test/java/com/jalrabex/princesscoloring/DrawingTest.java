/*
 * Runs the colouring screen on a simulated device: helpers open picture 8, spy on sounds, map
 * picture coordinates to screen pixels and probe pixels for lines and pulses. Fill tests check
 * that a tap floods up to drawn lines and to the picture edges, not past them, with one fill
 * sound; palette tests check the swatches, the big palette and pattern tiling; view tests check
 * double tap, pinch, the 1x to 4x limits and the pan's edge stop; the last checks that leaving and
 * returning keeps the drawing. Every test quits its device at the end.
 */
package com.jalrabex.princesscoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;
import com.jalrabex.princesscoloring.device.Device;
import com.jalrabex.princesscoloring.device.DeviceRunner;
import com.jalrabex.princesscoloring.game.Utils;
import com.jalrabex.princesscoloring.game.scenes.drawing.Palette;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The colouring screen, on princesses picture 8: a frame, a diamond inside it, a circle (r 70) in its middle. */
@RunWith(DeviceRunner.class)
public class DrawingTest {
    static final int RED = 0xE53935FF, WHITE = 0xFFFFFFFF;
    /**
     * Spied sound names in play order; static, so picture() clears it and sounds from opening the
     * picture are not counted.
     */
    static final List<String> played = new ArrayList<>();
    Device d;

    /** Started game, main menu. */
    static Device menu() {
        return MenuTest.menu(Device.start());
    }

    /** Picture 8 of the princesses opened from its category screen, with its sounds spied on. */
    static Device picture() {
        Device d = menu();
        // The princesses category on the main menu, then its first image, picture 8, settling
        // after each.
        d.tap(196, 757);
        d.settle();
        d.tap(175, 745);
        d.settle();
        // Only fill and drop are wrapped; other sounds are not recorded.
        d.manager().fillSound = spy(d.manager().fillSound, "fill");
        d.manager().dropSound = spy(d.manager().dropSound, "drop");
        played.clear();
        return d;
    }

    static Sound spy(Sound s, String name) {
        // A dynamic proxy implementing Sound records each play by name and forwards every call,
        // play included, to the real sound.
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (p, m, a) -> {
            if (m.getName().equals("play")) played.add(name);
            return m.invoke(s, a);
        });
    }

    /** Screen point of a picture pixel (from its top-left) at a zoom, without panning. */
    static int[] at(float px, float py, float zoom) {
        // s fits the 800-row picture into the height above the bar, capped at 1, times zoom;
        // picture centre (300, 400) lands at x 300, y midway between YPOS and 1030. With YPOS 50:
        // s = 0.925 and at(370, 400, 1) = (365, 540), the circle's right edge.
        float s = Math.min(1f, (790f - Palette.YPOS) / 800) * zoom;
        // Screen y grows upward here: a smaller picture row gives a larger y.
        return new int[]{Math.round(300 + (px - 300) * s), Math.round((Palette.YPOS + 1030) / 2f + (400 - py) * s)};
    }

    static int px(Device d, int[] p) {
        return d.pixel(p[0], p[1]);
    }

    static void tap(Device d, int[] p) {
        d.tap(p[0], p[1]);
    }

    /** A line (dark pixel) within 4 pixels of a screen point on its row. */
    static boolean line(Device d, int x, int y) {
        return line(d, x - 4, x + 4, y);
    }

    static boolean line(Device d, int x1, int x2, int y) {
        // Only the blue byte of the RGBA8888 pixel (bits 8–15) is tested against 80; both ends are
        // scanned, 9 pixels for the one-point form.
        for (int i = x1; i <= x2; i++) if ((d.pixel(i, y) >>> 8 & 0xff) < 80) return true;
        return false;
    }

    /** The pixel changes within 64 frames: a hint's pulse. */
    static boolean pulses(Device d, int x, int y) {
        Set<Integer> seen = new HashSet<>();
        // One frame is advanced after every sample, 64 in all.
        for (int i = 0; i < 64; i++, d.frames(1)) seen.add(d.pixel(x, y));
        return seen.size() > 1;
    }

    @Test
    public void categoryPictureShowsAfterLoadingAndNewOpensBlankPage() {
        d = menu();
        d.tap(196, 757);
        d.settle();
        d.tap(175, 745);
        int[] frame = at(20, 400, 1);
        // Sampled before settling, while loading is on screen.
        int loading = d.pixel(398, 300);
        assertFalse("picture not shown while loading", line(d, frame[0], frame[1]));
        d.settle();
        assertTrue(line(d, frame[0], frame[1]));
        assertNotEquals("loading animation gone", loading, d.pixel(398, 300));
        assertEquals(WHITE, d.pixel(398, 300));
        // Home, back to the main menu, then (267, 192) and (204, 387) reach the page the next
        // assert expects blank.
        d.tap(45, 960);
        d.settle();
        d.back();
        d.settle();
        d.tap(267, 192);
        d.settle();
        d.tap(204, 387);
        d.settle();
        assertFalse("blank page", line(d, frame[0], frame[1]));
        // With no lines, one tap at the centre reaches both far corners.
        tap(d, at(300, 400, 1));
        assertEquals("no lines: all of it fills", RED, px(d, at(1, 1, 1)));
        assertEquals(RED, px(d, at(598, 798, 1)));
        d.quit();
    }

    @Test
    public void tapFillsRegionUpToLinesWithSoundAndTapOnLineChangesNothing() {
        d = picture();
        tap(d, at(300, 400, 1));
        assertEquals(RED, px(d, at(300, 400, 1)));
        // Row 336 is 64 above the centre, inside the radius-70 circle; row 323 is 77 above,
        // outside it.
        assertEquals("up to the line", RED, px(d, at(300, 336, 1)));
        assertTrue("lines stay over the colours", line(d, 365, 540));
        assertEquals("not past it", WHITE, px(d, at(300, 323, 1)));
        assertEquals(Arrays.asList("fill"), played);
        // A tap on the frame line at x 20 leaves both sides white and plays no sound.
        tap(d, at(20, 400, 1));
        assertEquals(WHITE, px(d, at(10, 400, 1)));
        assertEquals(WHITE, px(d, at(30, 400, 1)));
        assertEquals(1, played.size());
        d.quit();
    }

    @Test
    public void floodFillReachesPictureEdgesButStopsAtLines() {
        d = picture();
        // x 10 is outside the frame at x 20, so the fill wraps the outer margin round all four
        // corners while (100, 150), inside the frame, stays white.
        tap(d, at(10, 400, 1));
        for (int[] p : new int[][]{at(1, 1, 1), at(598, 1, 1), at(1, 798, 1), at(598, 798, 1), at(590, 400, 1)})
            assertEquals(RED, px(d, p));
        assertEquals(WHITE, px(d, at(100, 150, 1)));
        // With YPOS 50, for example, the picture spans x 22.5..577.5 and y 170..910, so (10, 540)
        // and (300, 165) fall just outside it.
        d.tap(10, 540);
        d.tap(300, 165);
        assertEquals("taps beside the picture fill nothing", 1, played.size());
        d.quit();
    }

    static double[] hsv(int rgba) {
        Vector3 v = Utils.RGB2HSV(rgba);
        return new double[]{v.x, v.y, v.z};
    }

    @Test
    public void swatchesAndBigPaletteChooseTheColour() {
        d = picture();
        int y = Palette.YPOS, field = d.pixel(300, y + 300);
        // The sixth colour swatch: swatchX(5) = 292..338, upper row YPOS + 58..104.
        d.tap(315, y + 81);
        tap(d, at(300, 400, 1));
        int blue = px(d, at(300, 400, 1));
        assertEquals(0x1E88E5FF, blue);
        // The more-colours button, MORE_X 530..576.
        d.tap(553, y + 81);
        d.frames(2);
        assertNotEquals("big palette open", field, d.pixel(300, y + 300));
        // Compared with blue in hue and saturation only; brightness comes from the bar position.
        double[] bar = hsv(d.pixel(32, y + 129 + 295)), cur = hsv(blue);
        assertEquals("the bar starts at the current colour", cur[0], bar[0], 4);
        assertEquals(cur[1], bar[1], 0.05);
        d.tap(32, y + 129 + 295);
        // (567, y + 469) closes the big palette.
        d.tap(567, y + 469);
        assertEquals("closed", field, d.pixel(300, y + 300));
        tap(d, at(300, 250, 1));
        double[] picked = hsv(px(d, at(300, 250, 1)));
        assertEquals(cur[0], picked[0], 4);
        assertEquals(cur[1], picked[1], 0.05);
        assertEquals("brightness from the bar", 0.97, picked[2], 0.02);
        // The custom swatch is in the lower row at MORE_X, so y + 29 is its middle.
        assertEquals("its swatch shows it", px(d, at(300, 250, 1)), d.pixel(553, y + 29));
        d.tap(553, y + 81);
        d.tap(76 + 171 - 15, y + 129 + 300); // the picker sits 15 up and right of the finger
        d.tap(567, y + 469);
        tap(d, at(100, 150, 1));
        // The second pick comes from the field, not the bar, and yields a hue near 120, green.
        assertEquals("picked in the field", 120, hsv(px(d, at(100, 150, 1)))[0], 4);
        d.quit();
    }

    @Test
    public void patternFillTilesThePatternOverTheRegion() {
        d = picture();
        Pixmap p = new Pixmap(Gdx.files.internal("patterns/pattern_2.png"));
        // Expected colours read from the pattern file itself: (16, 16) a dot, (32, 32) the ground.
        int dot = p.getPixel(16, 16), ground = p.getPixel(32, 32);
        p.dispose();
        // The second pattern swatch, swatchX(1) = 68..114 in the lower row: selected 11,
        // patterns[1].
        d.tap(91, Palette.YPOS + 29);
        tap(d, at(100, 150, 1));
        // Each checked point is 16 or 32 past a multiple of 64 on both axes (80 = 64 + 16, 528 =
        // 512 + 16, 96 = 64 + 32), matching the pixel read, so tiles are expected to start at the
        // picture's top-left.
        assertEquals(dot, px(d, at(80, 144, 1)));
        assertEquals(dot, px(d, at(528, 720, 1)));
        assertEquals(ground, px(d, at(96, 160, 1)));
        assertEquals(ground, px(d, at(544, 736, 1)));
        // The circle is a separate region, so its centre stays white.
        assertEquals(WHITE, px(d, at(300, 400, 1)));
        d.quit();
    }

    @Test
    public void doubleTapPinchAndPanZoomAndTapsFillUnderTheFinger() {
        d = picture();
        // The hint at (437, 960) pulses before any zoom and stops once zoomed.
        assertTrue("loupe hint", pulses(d, 437, 960));
        // Two quick taps at the centre zoom 2x about it; at(..., 2) assumes the centre stays put.
        tap(d, at(300, 400, 1));
        tap(d, at(300, 400, 1));
        d.frames(2);
        assertTrue("zoomed in 2x", line(d, at(370, 400, 2)[0], 540));
        assertFalse(pulses(d, 437, 960));
        tap(d, at(300, 250, 2));
        // A 200-pixel drag left moves the circle's right edge from about 430 (at(370, 400, 2), s
        // 1.85 for YPOS 50) to about 230, inside 225..265.
        d.drag(300, 540, 100, 540, 10);
        assertTrue("one finger pans", line(d, 225, 265, 540));
        d.tap(300, 700);
        d.tap(300, 700);
        d.frames(2);
        // The fill made at 2x shows in the same picture spot at 1x; (100, 150) outside the circle
        // stays white.
        assertEquals("zoomed out", RED, px(d, at(300, 250, 1)));
        assertEquals(WHITE, px(d, at(100, 150, 1)));
        // Fingers spread from 100 to 300 pixels apart: 3x.
        d.pinch(300, 540, 100, 300);
        assertTrue("two fingers zoom", line(d, at(370, 400, 3)[0], 540));
        d.tap(45, 960);
        d.tap(175, 745);
        d.tap(204, 387);
        d.settle();
        assertTrue("a new picture opens unzoomed", line(d, 365, 540));
        d.quit();
    }

    @Test
    public void zoomStaysBetweenOneAndFourAndPanStopsAtThePictureEdge() {
        d = picture();
        // Pinching 400 down to 100 cannot go below 1x; the circle edge stays at 365.
        d.pinch(300, 540, 400, 100);
        assertTrue(line(d, 365, 540));
        // Spreading 60 to 580 would be about 9.7x; the view stops at 4x.
        d.pinch(300, 540, 60, 580);
        assertTrue("4x at most", line(d, at(370, 400, 4)[0], 540));
        d.pinch(300, 540, 580, 60);
        d.tap(300, 540);
        d.tap(300, 540);
        d.frames(2);
        // A 400-pixel drag right would carry the picture past the left edge; the pan stops with
        // its left line at x 60 and white beyond it.
        d.drag(100, 540, 500, 540, 10);
        assertTrue("left edge held at the area's edge", line(d, 60, 540));
        assertEquals(WHITE, d.pixel(45, 540));
        d.quit();
    }

    @Test
    public void homeAndBackReturnAndTheDrawingStaysInMemory() {
        d = menu();
        int menu = d.pixel(300, 100);
        d.tap(196, 757);
        d.settle();
        int category = d.pixel(300, 100);
        d.tap(175, 745);
        d.settle();
        tap(d, at(300, 400, 1));
        d.back();
        assertEquals("BACK", category, d.pixel(300, 100));
        // Reopening the current picture asks to overwrite; (374, 387) answers no.
        d.tap(175, 745);
        d.tap(374, 387);
        d.settle();
        assertEquals("no: kept as it was", RED, px(d, at(300, 400, 1)));
        d.tap(45, 960);
        assertEquals("home", category, d.pixel(300, 100));
        d.back();
        d.settle();
        assertEquals(menu, d.pixel(300, 100));
        // (355, 122) on the main menu continues the current drawing.
        d.tap(355, 122);
        d.settle();
        assertEquals("continue", RED, px(d, at(300, 400, 1)));
        d.tap(45, 960);
        d.settle();
        assertEquals(menu, d.pixel(300, 100));
        // From the main menu, (267, 192) then no at (374, 387) also keeps the drawing.
        d.tap(267, 192);
        d.tap(374, 387);
        d.settle();
        assertEquals(RED, px(d, at(300, 400, 1)));
        d.quit();
    }
}
