/*
 * Decodes an image file at the largest power-of-two reduction that keeps both sides at or above
 * the requested size. It reads the bounds first and decodes the pixels second.
 */
package com.zalvotra.transaction.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样读取图片
 */
public class BitUtils {

    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still covers both requested sides. For
        // example, a 4000x3000 image with a 500x500 request stops at 4, because 3000/8 = 375 is
        // below 500, so the bitmap decodes to about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }
}
