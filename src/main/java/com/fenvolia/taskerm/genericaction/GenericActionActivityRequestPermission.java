/*
 * Hands one permission to PermissionRequests with its display label and returns whatever result
 * that produces, so how it is asked for and what counts as success are decided there. The
 * permission name is the only state and the only value written to the parcel.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.PermissionRequests;

/**
 * Asks for one permission the way PermissionRequests does for it (a system screen, an ADB
 * explanation or the runtime request); started from a permission notification.
 */
public final class GenericActionActivityRequestPermission extends GenericActionActivity {
    private final String permission;

    public GenericActionActivityRequestPermission(String permission) {
        super("GenericActionActivityRequestPermission");
        this.permission = permission;
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        // The label is looked up with the host activity as context, just as in the
        // missing-permissions action.
        return PermissionRequests.requestPermission(this.permission, activity, PermissionRequests.permissionLabel(this.permission, activity));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new GenericActionActivityRequestPermission(in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestPermission[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.permission);
    }
}
