/*
 * Blends linearly between two colours channel by channel and always returns a fully opaque colour.
 * The constructor splits both colours into RGB once, and getColor mixes them for a given fraction.
 */
package com.midelin.app.booster.utils;

import android.graphics.Color;

public class LinearGradientUtil {

    private final int redStart, greenStart, blueStart;
    private final int redEnd, greenEnd, blueEnd;

    public LinearGradientUtil(int startColor, int endColor) {
        redStart = Color.red(startColor);
        greenStart = Color.green(startColor);
        blueStart = Color.blue(startColor);

        redEnd = Color.red(endColor);
        greenEnd = Color.green(endColor);
        blueEnd = Color.blue(endColor);
    }

    public int getColor(float percent) {
        // Adding 0.5 before the int cast rounds the result, so red from 0 to 255 at 0.5 gives 0 +
        // (127.5 + 0.5) = 128. A percent outside 0 to 1 is not clamped.
        int red = (int) (redStart + ((redEnd - redStart) * percent + 0.5));
        int green = (int) (greenStart + ((greenEnd - greenStart) * percent + 0.5));
        int blue = (int) (blueStart + ((blueEnd - blueStart) * percent + 0.5));

        return Color.argb(255, red, green, blue);
    }
}
