/*
 * Maps progress fractions to green, yellow or red colours and gives random progress values in
 * fixed bands, one band per colour.
 */
package com.midelin.app.booster.utils;

import android.graphics.Color;

import java.util.Random;

public class ProgressColorUtils {

    private static final int GREEN = Color.argb(255, 2, 230, 118);
    private static final int YELLOW = Color.argb(255, 255, 193, 5);
    private static final int RED = Color.argb(255, 255, 86, 35);

    /**
     * Higher progress is worse here: 0.25 is green, 0.5 is yellow and 0.7 is red.
     */
    public static int getColor(float progress) {
        // Progress as a fraction of 1
        if (progress < 0.3) {
            // Below 0.3 Green
            return GREEN;
        } else if (progress < 0.7) {
            // 0.3 to below 0.7 Yellow
            return YELLOW;
        } else {
            // 0.7 and above Red
            return RED;
        }
    }

    /**
     * The scale is reversed here, so a low fraction is bad: 0.1 is red, 0.5 is yellow and 0.9 is
     * green.
     */
    public static int getBatteryColor(float progress) {
        // Progress as a fraction of 1
        if (progress < 0.2) {
            return RED;
        } else if (progress < 0.8) {
            return YELLOW;
        } else {
            return GREEN;
        }
    }

    public static float getRedProgress() {
        // Whole numbers from 70 to 99; yellow gives 30 to 69 and green gives 4 to 29, so the bands
        // never overlap.
        return new Random().nextInt(30) + 70;
    }

    public static float getYellowProgress() {
        return new Random().nextInt(40) + 30;
    }

    public static float getGreenProgress() {
        return new Random().nextInt(26) + 4;
    }

    public static float getGreenReduceProgress(float current) {
        // Subtracts a random 2 to 7, with a floor of 4: 9 minus 7 gives 2, which is raised to 4.
        float result = current - new Random().nextInt(6) - 2;
        if (result <= 4f) {
            result = 4f;
        }
        return result;
    }

}
