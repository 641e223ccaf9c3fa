/*
 * Resolves a picked image uri to a file path. File uris give their own path, content uris are
 * looked up in the content resolver's DATA column, and any other scheme gives null.
 */
package com.dradaza.ngay.yeu.android.love.counter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Finds the file behind a picked image, so that its EXIF orientation can be read.
 */
public class PathUtil {

    /**
     * The file path of a file:// uri, or the one that MediaStore knows for a content:// uri; null
     * where there is none.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // query may return null, and that counts as no path.
        if (cursor == null) {
            return null;
        }
        String path = null;
        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // A missing DATA column or an empty result leaves the path null.
        if (column >= 0 && cursor.moveToFirst()) {
            path = cursor.getString(column);
        }
        // The cursor is closed on every route that opened it.
        cursor.close();
        return path;
    }
}
