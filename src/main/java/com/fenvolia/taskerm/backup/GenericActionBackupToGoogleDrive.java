package com.fenvolia.taskerm.backup;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionService;
import com.fenvolia.taskerm.google.drive.GoogleDrive;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ThrowableHelpersKt;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.Settings;

/**
 * Uploads a backup file to the account's Google Drive, into the folder named after the app,
 * replacing a file of the same name.
 */
public final class GenericActionBackupToGoogleDrive extends GenericActionService {
    private final String path;
    private final String account;

    public GenericActionBackupToGoogleDrive(String path, String account) {
        super("GenericActionBackupToGoogleDrive");
        this.path = path;
        this.account = account;
    }

    @Override
    public Single<ActionResult> execute(Service service) {
        return backup(service, new File(this.path), this.account);
    }

    static String getBackupFolder(Context context) {
        return DeviceInfo.getAppName(context);
    }

    /**
     * Uploads a backup file from anywhere (the Data Backup action writes it where the user says).
     */
    public static Single<ActionResult> backup(Context context, File file, String account) {
        return Single.fromCallable(() -> {
            try {
                byte[] content = Files.readAllBytes(file.toPath());
                return (ActionResult) ResultFactory.successResult(new GoogleDrive(context, account).upload(content, file.getName(), getBackupFolder(context), "text/xml", null, true, false));
            } catch (ApiException e) {
                return new ErrorResult(ThrowableHelpersKt.googleErrorMessage(e));
            } catch (Exception e) {
                return new ErrorResult(e);
            }
        });
    }

    /**
     * Backs the file up to the account chosen in the settings, asking for one when none is set; the
     * upload runs in the generic-action service. While Drive backups are off nothing is uploaded.
     */
    public static Single<ActionResult> backupToGoogleDrive(Activity activity, File file) {
        if (!Settings.isGoogleDriveBackups(activity)) return Single.never();
        String account = Settings.getGoogleDriveAccount(activity);
        Single<String> chosen = account != null ? Single.just(account) : GoogleDriveSignIn.signIn(activity, false).map(GoogleSignInAccount::getEmail);
        return chosen.flatMap(email -> new GenericActionBackupToGoogleDrive(file.getPath(), email).run(activity));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new GenericActionBackupToGoogleDrive(in.readString(), in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionBackupToGoogleDrive[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.path);
        parcel.writeString(this.account);
    }
}
