package com.midelin.app.booster.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in memory. Two box passes of half the radius in each direction add up to a
 * triangular (tent) kernel as wide as the radius, which looks close to a Gaussian blur and costs
 * the same for any radius.
 */
public class FastBlur {

    /**
     * Returns the blurred bitmap. With canReuseInBitmap and a mutable bitmap the pixels are blurred
     * in place; otherwise an ARGB_8888 copy is blurred and the input is left as it is. A radius
     * below 1 returns the bitmap unblurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (radius < 1) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Two passes of radius r/2 give a tent of radius r; e.g. 50 becomes two passes of 25.
        int boxRadius = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, buffer, width, height, boxRadius, 1, width);
            blurLine(buffer, pixels, height, width, boxRadius, width, 1);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box pass along every line. A line has length pixels spaced step apart, and lines start
     * lineStep apart: rows use (width, height, r, 1, width), columns use (height, width, r, width,
     * 1). Pixels past the edges repeat the edge pixel, so borders do not darken.
     */
    private static void blurLine(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int divisor = r * 2 + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            // Window centred on the first pixel: positions -r..r, clamped to the line.
            for (int i = -r; i <= r; i++) {
                int color = in[start + clamp(i, last) * step];
                sumA += color >>> 24;
                sumR += (color >> 16) & 0xff;
                sumG += (color >> 8) & 0xff;
                sumB += color & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sumA / divisor) << 24)
                        | ((sumR / divisor) << 16)
                        | ((sumG / divisor) << 8)
                        | (sumB / divisor);
                // Slide the window one pixel: drop the leftmost, add the next on the right.
                int outColor = in[start + clamp(i - r, last) * step];
                int inColor = in[start + clamp(i + r + 1, last) * step];
                sumA += (inColor >>> 24) - (outColor >>> 24);
                sumR += ((inColor >> 16) & 0xff) - ((outColor >> 16) & 0xff);
                sumG += ((inColor >> 8) & 0xff) - ((outColor >> 8) & 0xff);
                sumB += (inColor & 0xff) - (outColor & 0xff);
            }
        }
    }

    private static int clamp(int index, int last) {
        return index < 0 ? 0 : (index > last ? last : index);
    }
}
