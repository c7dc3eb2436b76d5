/*
 * Runs Google sign-in from an activity and turns its outcome into an action result. execute maps a
 * signed-in account to a success that holds its e-mail, and turns an error into an error result.
 * The class has no fields, so its parcel form writes nothing, and CREATOR just builds a new
 * instance.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.google.drive.GoogleDriveSignIn;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ThrowableHelpersKt;
import com.google.android.gms.common.api.ApiException;

import io.reactivex.Single;

/**
 * Signs in to Google from a task, on a screen of its own: its result holds the account's e-mail.
 */
public final class GenericActionGoogleDriveSignIn extends GenericActionActivity {
    public GenericActionGoogleDriveSignIn() {
        super("GenericActionGoogleDriveSignIn");
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        // An ApiException gets its readable message from googleErrorMessage, and any other error
        // goes into ErrorResult as the throwable itself; onErrorReturn makes either one a success
        // value of the Single.
        return GoogleDriveSignIn.signIn(activity, false)
                .map(account -> (ActionResult) ResultFactory.successResult(account.getEmail()))
                .onErrorReturn(e -> e instanceof ApiException ? new ErrorResult(ThrowableHelpersKt.googleErrorMessage((ApiException) e)) : new ErrorResult(e));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written because the object has no fields, which is also why createFromParcel
     * reads nothing.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new GenericActionGoogleDriveSignIn();
        }

        @Override
        public Object[] newArray(int size) {
            // Array form needed by Parcelable.Creator; its size elements all start as null.
            return new GenericActionGoogleDriveSignIn[size];
        }
    };
}
