/*
 * Signs in to Google, lists the .xml files in the backup folder that
 * GenericActionBackupToGoogleDrive uses, and sorts them newest first. They are shown in a
 * selection dialog labelled with name and modification time. The chosen file is downloaded and
 * returned as UTF-8 text in a success result. Drive calls run on the io scheduler both before and
 * after the dialog.
 */
package com.fenvolia.taskerm.backup;

import android.app.Activity;

import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.TimeUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import selvevio.yamus.autoplay.clone.R;

/**
 * The Google Drive side of the backups: restoring one of the uploaded backups.
 */
public final class GenericActionBackupToGoogleDriveWhenConnectedAndCharging {
    /**
     * Log tag exposed through getTAG.
     */
    private static final String TAG = "GoogleDriveBackup";

    private GenericActionBackupToGoogleDriveWhenConnectedAndCharging() {
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Lets the user pick one of the account's Drive backups, newest first; the result value is its
     * XML. A cancel or a failure is a failed result with the reason.
     */
    public static Single<Result> restoreFromGoogleDrive(Activity activity) {
        // onErrorReturn turns a failed sign-in, listing, dialog or download into an error result;
        // String.valueOf makes a null message the text "null".
        return GoogleDriveSignIn.signIn(activity, false)
                .observeOn(Schedulers.io())
                .flatMap(account -> {
                    GoogleDrive drive = new GoogleDrive(activity, account.getEmail());
                    List<DriveMetadataV3> backups = drive.list(GenericActionBackupToGoogleDrive.getBackupFolder(activity), ".xml");
                    // Comparing b to a gives descending order, e.g. times 5 and 9 sort as 9, 5.
                    Collections.sort(backups, (a, b) -> Long.compare(b.getModifiedTime(), a.getModifiedTime()));
                    return DialogsKt.showSelectionDialog(new SelectionDialogArgs<>(activity, R.string.dt_restore_google_drive, backups, false,
                            file -> file.getName() + " (" + TimeUtil.formatDateTime(activity, TimeUtil.toCalendar(file.getModifiedTime())) + ")", true))
                            .observeOn(Schedulers.io())
                            .map(selection -> {
                                DriveMetadataV3 picked = selection.getSelected();
                                // A dialog closed without a pick gives an error result, not an
                                // exception.
                                if (picked == null) return (Result) ResultFactory.stringErrorResult("No backup chosen");
                                // Downloads by Drive file id and decodes the bytes as UTF-8.
                                return (Result) ResultFactory.successResult(new String(drive.download(picked.getId()), StandardCharsets.UTF_8));
                            });
                })
                .onErrorReturn(error -> ResultFactory.stringErrorResult(String.valueOf(error.getMessage())));
    }
}
