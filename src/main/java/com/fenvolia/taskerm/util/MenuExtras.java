package com.fenvolia.taskerm.util;

import android.content.Context;

import java.io.File;

import io.reactivex.Single;
import selvevio.yamus.autoplay.clone.BackupFileStore;
import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

/**
 * The debug log of the main menu: the device, the size of the user's data and the log lines not
 * shown yet, written to debuglog.txt in the app's external folder.
 */
public final class MenuExtras {

    private MenuExtras() {
    }

    public static Single<File> show(Context context) {
        return Single.fromCallable(() -> {
            BackupFileStore data = BackupFileStore.get(context);
            String text = DeviceInfo.getSummary(context) + "\n\n"
                    + "projects: " + data.getProjectCount() + ", profiles: " + data.getProfileCount()
                    + ", tasks: " + data.getTaskCount() + ", scenes: " + data.getSceneCount() + "\n\n"
                    + Log.getPendingText();
            File file = new File(context.getExternalFilesDir(null), "debuglog.txt");
            if (Storage.writeFile(text, file, false))
                Storage.showMessage(context, R.string.f_wrote_file, file);
            else
                Storage.showError(context, R.string.f_write_file_fail, file);
            return file;
        });
    }
}
