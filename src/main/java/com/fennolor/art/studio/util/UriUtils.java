package com.fennolor.art.studio.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path.
 */
public class UriUtils {

    /**
     * The file path behind a file Uri, a MediaStore Uri or a media document Uri; null when the Uri
     * names no file the app can read by path.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already holds its path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A scheme other than file or content names nothing readable by path.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // A media document id is turned back into its MediaStore image row, whose data column
        // holds the path.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document ids look like "image:42".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            // An id with no colon has no row number to look up.
            if (parts.length < 2) {
                return null;
            }
            try {
                Uri mediaUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(parts[1]));
                return queryDataColumn(context, mediaUri);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Other content Uris are asked for their data column directly.
        return queryDataColumn(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // Only the first row is read. A null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no such column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // A provider without a data column names no file.
        }
        return null;
    }
}
