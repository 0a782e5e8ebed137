/*
 * Decodes an icon at a reduced sample size that still covers the target box, then scales it to fit
 * that box with its aspect ratio kept.
 */
package com.dalnotra.tarc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales the marker icons to the sizes that the screen density calls for.
 */
public class ScalingUtilities {

    /**
     * How a bitmap is fitted into the destination size. FIT keeps the aspect ratio and keeps the
     * whole bitmap inside the destination.
     */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes a drawable resource, sampled down only as far as the result stays at least as large
     * as the destination size.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight,
                                        ScalingLogic scalingLogic) {
        // read the size alone first, then decode with the sample size it allows
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding allocates no pixels and only fills outWidth and
        // outHeight for the loop below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int sampleSize = 1;
        // Doubles the sample size while one more halving leaves both sides at least the target
        // size: 400x300 into 100x100 passes at 2 (200x150) but 4 would give 75 rows, so 2 is used.
        while (options.outWidth / (sampleSize * 2) >= dstWidth
                && options.outHeight / (sampleSize * 2) >= dstHeight) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns the bitmap scaled to fit the destination size with its aspect ratio kept.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        float srcAspect = (float) unscaledBitmap.getWidth() / unscaledBitmap.getHeight();
        float dstAspect = (float) dstWidth / dstHeight;

        int width = dstWidth;
        int height = dstHeight;
        // A source wider than the box keeps the full width and gets a shorter height, as 200x150
        // into 100x100 gives 100x75; Math.max keeps each side at least 1 pixel.
        if (srcAspect > dstAspect) {
            height = Math.max(1, Math.round(dstWidth / srcAspect));
        } else {
            width = Math.max(1, Math.round(dstHeight * srcAspect));
        }
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
