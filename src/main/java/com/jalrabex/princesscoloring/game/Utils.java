package com.jalrabex.princesscoloring.game;

import com.badlogic.gdx.math.Vector3;

public class Utils {

    /** True when (x, y) lies in the box; left and bottom edges inclusive, right and top exclusive. */
    public static boolean inRect(float x, float y, float rx, float ry, float w, float h) {
        return x >= rx && x < rx + w && y >= ry && y < ry + h;
    }

    /** h 0..360, s and v 0..1 to an opaque RGBA8888 colour. */
    public static int HSV2RGB(double h, double s, double v) {
        double c = v * s;
        // Wraps any hue into 0..360 first, negatives too, then gives the sector 0..6: -30 becomes
        // 330, sector 5.5.
        double hp = (h % 360 + 360) % 360 / 60;
        double x = c * (1 - Math.abs(hp % 2 - 1));
        double r = 0, g = 0, b = 0;
        switch ((int) hp) {
            case 0: r = c; g = x; break;
            case 1: r = x; g = c; break;
            case 2: g = c; b = x; break;
            case 3: g = x; b = c; break;
            case 4: r = x; b = c; break;
            default: r = c; b = x;
        }
        double m = v - c;
        // Packed as RRGGBBAA: h 120, s 1, v 1 gives 0x00FF00FF.
        return (channel(r + m) << 24) | (channel(g + m) << 16) | (channel(b + m) << 8) | 255;
    }

    private static int channel(double value) {
        // Clamped to 0..1 so rounding can't spill into a neighbouring byte.
        return (int) Math.round(Math.max(0, Math.min(1, value)) * 255);
    }

    /** RGBA8888 colour to (h 0..360, s 0..1, v 0..1); alpha is ignored. */
    public static Vector3 RGB2HSV(int rgba) {
        // >>> 24 leaves only the red byte, so red needs no mask.
        float r = (rgba >>> 24) / 255f, g = (rgba >>> 16 & 255) / 255f, b = (rgba >>> 8 & 255) / 255f;
        float max = Math.max(r, Math.max(g, b)), d = max - Math.min(r, Math.min(g, b));
        float h = 0;
        if (d > 0) {
            if (max == r) h = 60 * ((g - b) / d);
            else if (max == g) h = 60 * ((b - r) / d + 2);
            else h = 60 * ((r - g) / d + 4);
            // Only the red case can go below 0, when blue exceeds green.
            if (h < 0) h += 360;
        }
        // Black has max 0; its saturation is 0 rather than a division by zero.
        return new Vector3(h, max == 0 ? 0 : d / max, max);
    }
}
