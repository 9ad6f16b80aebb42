package com.quanorix.medical.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local images scaled down to the size they are shown at.
 */
public final class BitmapLoader {

    /**
     * Decodes the file with a sample size that keeps it at least _reqWidth x _reqHeight.
     */
    public static Bitmap loadBitmap(String _path, int _reqWidth, int _reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size and allocates no pixels.
        BitmapFactory.decodeFile(_path, options);

        int sampleSize = 1;
        // The sample size doubles while the halved image still covers both sizes. For example,
        // 4000x3000 for 900x600 stops at 4, giving 1000x750.
        while (options.outWidth / (sampleSize * 2) >= _reqWidth && options.outHeight / (sampleSize * 2) >= _reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(_path, options);
    }

    /**
     * Decodes the file for the given height, the width following its aspect ratio.
     */
    public static Bitmap loadBitmap(String _path, int _reqHeight) {
        // The width follows the file's ratio; for example, a height of 800 at ratio 0.75 asks for
        // 600x800.
        return loadBitmap(_path, (int) (_reqHeight * getAspectRatio(_path)), _reqHeight);
    }

    /**
     * @return width divided by height of the image, or 1 when the file can not be read.
     */
    public static float getAspectRatio(String _path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // 1 makes the requested width equal the height when the size is unknown.
            return 1.0F;
        }
        return (float) options.outWidth / options.outHeight;
    }
}
