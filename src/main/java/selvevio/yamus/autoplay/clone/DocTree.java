package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Access to a folder tree picked by the user through the system's document picker, kept across
 * restarts.
 */
public final class DocTree {

    private DocTree() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** No folder tree has been granted yet. */
    public static boolean needsAccess(Context context) {
        return context.getContentResolver().getPersistedUriPermissions().isEmpty();
    }

    public static Intent createIntent(boolean write) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (write)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** Keeps the access the picker granted. */
    public static void handleResult(Context context, int resultCode, Intent data) {
        Uri tree = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && tree != null)
            context.getContentResolver().takePersistableUriPermission(tree,
                    data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }
}
