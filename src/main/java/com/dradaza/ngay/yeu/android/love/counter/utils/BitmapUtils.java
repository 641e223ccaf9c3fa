/*
 * Prepares a picked image for display by shrinking it and turning it upright in one pass.
 * makeScaled builds a single Matrix holding the scale and then the rotation that rotation() reads
 * from the file's EXIF data. createBitmap applies both with filtering, so the source bitmap is
 * only read.
 */
package com.dradaza.ngay.yeu.android.love.counter.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    /**
     * The bitmap scaled so that its longer side is at most size, keeping its proportions. Where
     * path names a readable image file, the result is turned upright by that file's EXIF
     * orientation.
     */
    public static Bitmap makeScaled(int size, Bitmap bitmap, String path) {
        Matrix matrix = new Matrix();
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already within the bound keep their size; for example, 1200x600 with size 600
        // gives a scale of 0.5 and a result of 600x300.
        if (longer > size) {
            float scale = (float) size / longer;
            matrix.postScale(scale, scale);
        }
        // The rotation is added after the scale, so the bound applies to the longer side before
        // the turn; 90 or 270 swaps width and height.
        matrix.postRotate(rotation(path));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int rotation(String path) {
        // A null, missing or unreadable path gives no rotation instead of an exception.
        if (path == null || !new File(path).canRead()) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations are treated as upright.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
