/*
 * Turns a file's absolute path into a content URI and back. getUri builds the URI, and openFile,
 * query and getType each rebuild the File from the URI path. query answers with one row, getType
 * guesses from the extension, and every write throws.
 */
package com.fenvolia.taskerm.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the app's files to other apps under content://PACKAGE.files/PATH. It is not exported:
 * an app can only open a URI that an intent granted it.
 */
public final class FileUriProvider extends ContentProvider {
    public static Uri getUri(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".files").path(file.getAbsolutePath()).build();
    }

    public static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased, so report.TXT gives txt. A name
        // with no dot, or with an unknown extension, gets application/octet-stream.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length returns 0 for a missing file, so a row is still produced. The projection and
        // selection are ignored.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A null last segment becomes the string "null", which has no dot and so maps to
        // octet-stream.
        return getMimeType(String.valueOf(uri.getLastPathSegment()));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
