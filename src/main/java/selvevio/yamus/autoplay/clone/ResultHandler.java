package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;

import java.io.File;

/**
 * Access to files outside the app's own folders: whether an action's file needs it, asking the
 * user, and the settings screen that grants it.
 */
public final class ResultHandler {
    private ResultHandler() {
    }

    /**
     * True when file (its folder, when forWrite) is in shared storage that the app may not
     * reach yet.
     */
    public static boolean checkFileAccess(Activity activity, File file, boolean quiet, boolean forWrite, boolean checkParent) {
        File target = checkParent && !file.exists() ? file.getParentFile() : file;
        if (target == null)
            return false;
        boolean shared = target.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!shared)
            return false;
        if (Build.VERSION.SDK_INT >= 30)
            return !Environment.isExternalStorageManager();
        return forWrite ? !target.canWrite() : !target.canRead();
    }

    /**
     * Asks whether to grant file access; the handler gets message 0 for yes and 1 for no.
     */
    public static void requestResult(Activity activity, Handler handler) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dt_file_access)
                .setMessage(R.string.dc_file_access)
                .setPositiveButton(android.R.string.yes, (d, w) -> handler.sendEmptyMessage(0))
                .setNegativeButton(android.R.string.no, (d, w) -> handler.sendEmptyMessage(1))
                .setOnCancelListener(d -> handler.sendEmptyMessage(1))
                .show();
    }

    /**
     * The settings screen that grants this app access to all files.
     */
    public static Intent createPickIntent(boolean forThisApp) {
        if (Build.VERSION.SDK_INT >= 30)
            return forThisApp ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + R.class.getPackage().getName()))
                    : new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + R.class.getPackage().getName()));
    }

    /**
     * Back from the settings screen: says so when access is still missing.
     */
    public static void handleResult(Activity activity, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager())
            Storage.showWarning(activity, R.string.f_no_file_access);
    }
}
