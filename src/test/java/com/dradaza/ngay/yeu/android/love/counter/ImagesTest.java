/*
 * Checks the picked-image route end to end. A 1200x600 JPEG is written, tagged with a rotate-90
 * EXIF orientation, resolved through PathUtil from a file uri and then scaled by BitmapUtils.
 * Native graphics mode makes compress and createBitmap produce real pixels and sizes.
 */
package com.dradaza.ngay.yeu.android.love.counter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.dradaza.ngay.yeu.android.love.counter.utils.BitmapUtils;
import com.dradaza.ngay.yeu.android.love.counter.utils.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void pickedImageIsScaledToItsBoundAndTurnedUprightByItsExif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation tag is added to the saved file afterwards, so rotation() has a tag to
        // read.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        String path = PathUtil.getPath(context, Uri.fromFile(file));
        assertEquals(file.getPath(), path);
        // A scale of 600/1200 = 0.5 gives 600x300, and the 90-degree turn swaps that to 300x600.
        assertEquals("300x600", size(BitmapUtils.makeScaled(600, photo, path)));
        // With no path there is no rotation, so only the halving shows.
        assertEquals("600x300", size(BitmapUtils.makeScaled(600, photo, null)));
        // A bound of 1500 is above the longer side of 1200, so there is no scaling, and the
        // unreadable path means no rotation.
        assertEquals("1200x600", size(BitmapUtils.makeScaled(1500, photo, "/missing.jpg")));
    }
}
