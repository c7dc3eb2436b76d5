package selvevio.yamus.autoplay.clone;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.RestoreObserver;
import android.content.Context;

/**
 * Hands the automatic data backup (autobackup.xml) to Android's backup service.
 */
public class MyBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        addHelper("data", new FileBackupHelper(this, "autobackup.xml"));
    }

    /** Asks Android to restore this app's last backup; 0 when the request was taken. */
    public static int requestRestore(Context context, RestoreObserver observer) {
        return new BackupManager(context).requestRestore(observer);
    }
}
