package com.fenvolia.taskerm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function1;

/**
 * Files handed to other apps: they get a content URI of FileUriProvider with a grant on the intent.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static File getTempFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static void writeText(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The content URI of the file; the intent, when given, may read it.
     */
    public static Uri getUri(File file, Context context, Intent grantTo) {
        Uri uri = FileUriProvider.getUri(context, file);
        if (grantTo != null) grantTo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    public static void share(File file, Context context, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(FileUriProvider.getMimeType(file.getName()));
        send.putExtra(Intent.EXTRA_STREAM, getUri(file, context, send));
        context.startActivity(Intent.createChooser(send, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * An intent (with a chooser) that opens the file in another app, which may also write it when
     * writable. The URI handed out is logged.
     */
    public static Intent openFile(File file, Context context, String mimeType, String action, Function1<String, ?> log, boolean writable, String chooserTitle) {
        Uri uri = getUri(file, context, null);
        Intent open = new Intent(action).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | (writable ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
        log.invoke("open " + uri + " with " + action);
        return Intent.createChooser(open, chooserTitle);
    }
}
