/*
 * Turns drawables into bitmaps and post-processes bitmaps for display, with static methods that
 * keep no state. One drawableToBitmap samples on a fixed 20 by 20 grid, fills faint pixels and
 * stretches the result to the requested size. The other renders at intrinsic size scaled by screen
 * density. blur shrinks a background to one eighth, blurs it with FastBlur and sets it as a view's
 * background. enlarged crops an icon's centre, scales it up and darkens it through handleImage,
 * which multiplies the RGB channels by a brightness factor.
 */
package com.midelin.app.booster.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImageUtils {
    /**
     * The drawable is sampled on a 20 by 20 grid of 400 pixels whatever width and height are, so
     * detail finer than that grid is lost when it is stretched to the requested size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap outputBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(canvas);
        int[] originPixels = new int[400];
        List<Integer> transparentPos = new ArrayList<>();
        for (int y = 0; y < outputBitmap.getHeight(); y++) {
            for (int x = 0; x < outputBitmap.getWidth(); x++) {
                int alpha = Color.alpha(outputBitmap.getPixel(x, y));
                // Pixels are scanned row by row, and pending positions are not cleared at a row
                // end, so one run of alpha below 200 can span rows and takes the colour of the
                // next pixel at or above 200. For example, indices 0 to 4 faint and index 5 opaque
                // red leave 0 to 5 all red. Positions still pending after the last strong pixel
                // keep 0, fully transparent.
                if (alpha < 200) {
                    transparentPos.add(y * 20 + x);
                } else {
                    if (transparentPos.size() > 0) {
                        for (Integer pos : transparentPos) {
                            originPixels[pos] = outputBitmap.getPixel(x, y);
                        }
                        transparentPos.clear();
                        originPixels[y * 20 + x] = outputBitmap.getPixel(x, y);
                    } else {
                        originPixels[y * 20 + x] = outputBitmap.getPixel(x, y);
                    }
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, width, height);
        Bitmap bitmap1 = Bitmap.createBitmap(originPixels, 20, 20, Bitmap.Config.ARGB_8888);
        canvas1.drawBitmap(bitmap1, null, rectF, null);
        return bitmap;
    }

    /**
     * The output is the intrinsic size times display density, so 24 by 24 at density 2.0 gives 48
     * by 48. Drawables without an intrinsic size report -1, and a width or height below 1 makes
     * Bitmap.createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        int width, height;
        if (drawable == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap;
        width = (int) (drawable.getIntrinsicWidth() * density);
        height = (int) (drawable.getIntrinsicHeight() * density);
        // A drawable that reports OPAQUE gets RGB_565, which stores no alpha and uses two bytes
        // per pixel; any other opacity keeps ARGB_8888.
        bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Sets the view's background to a blurred copy of the part of bkg under the view, so bkg
     * coordinates must match the view's left and top. width and height set the area sampled before
     * shrinking.
     */
    public static void blur(Context context, Bitmap bkg, View view, int width, int height) {

        float radius = 50;

        float scaleFactor = 8;

        // Working at one eighth size makes the blur cheaper, and a radius of 50 here spans about
        // 400 full-size pixels; 1080 by 1920 becomes 135 by 240.
        Bitmap overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        // The translation comes before the scale, so it is in overlay pixels: a view at left 80
        // shifts the drawing by 10, which puts the view's corner at the overlay origin.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        // The small blurred bitmap is stretched by the background drawable to fill the view's
        // bounds.
        view.setBackground(new BitmapDrawable(context.getResources(), overlay));
    }

    /**
     * Crops the centre half starting at a quarter of each side, scales it by 2.5, then darkens it
     * with brightness 85. A 100 by 100 icon gives a 49 by 49 crop at (25, 25), enlarged to about
     * 122 pixels a side.
     */
    public static Bitmap enlarged(Bitmap icon) {
        Matrix matrix = new Matrix();
        matrix.postScale(2.5f, 2.5f);
        Bitmap scaledBitmap = Bitmap.createBitmap(
                icon,
                icon.getWidth() / 4,
                icon.getHeight() / 4,
                icon.getWidth() / 2 - 1,
                icon.getHeight() / 2 - 1,
                matrix,
                true);
        return handleImage(scaledBitmap, 85);
    }

    /**
     * Red, green and blue are multiplied by bright / 127 while alpha is kept, so 127 leaves
     * colours unchanged and 85 gives about 0.67 and darkens. Values above 127 brighten, with
     * channels clamped at 255. The source is only drawn from; a new ARGB_8888 bitmap of the same
     * size is returned.
     */
    public static Bitmap handleImage(Bitmap orginBitmap, int bright) {
        Bitmap bmp = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix cMatrix = new ColorMatrix();
        ColorMatrix dstmatrix = new ColorMatrix();
        float bright1 = bright * 1f / 127;
        cMatrix.reset();
        cMatrix.setScale(bright1, bright1, bright1, 1);

        dstmatrix.reset();
        // Concatenated onto a freshly reset identity matrix, the result equals cMatrix alone.
        dstmatrix.postConcat(cMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(dstmatrix));
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bmp;
    }
}
