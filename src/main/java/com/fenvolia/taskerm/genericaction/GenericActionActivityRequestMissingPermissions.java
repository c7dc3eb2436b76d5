/*
 * Works through the permission list in order. Entries known to PermissionArgs are requested one by
 * one through PermissionRequests, waiting on each, and the first one still missing stops the
 * action with an error. Dangerous runtime permissions not yet held are gathered and asked for in
 * one system dialog at the end. Anything else, including unknown names, is skipped.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.PermissionRequests;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for those of the given permissions that are not granted yet: the special accesses and
 * pseudo permissions each the way PermissionRequests asks for it, the dangerous ones at run time.
 * Succeeds when all of them end up granted.
 */
public final class GenericActionActivityRequestMissingPermissions extends GenericActionActivity {
    private final String[] permissions;

    public GenericActionActivityRequestMissingPermissions(String[] permissions) {
        super("GenericActionActivityRequestMissingPermissions");
        this.permissions = permissions;
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : this.permissions) {
            if (PermissionArgs.getAllPermissions().contains(permission) && !PermissionArgs.isGranted(activity, permission)) {
                // blockingGet waits for the request to finish. This works only off the main
                // thread, since blocking it would stop the results that end the wait from
                // arriving.
                PermissionRequests.requestPermission(permission, activity, PermissionRequests.permissionLabel(permission, activity)).blockingGet();
                if (!PermissionArgs.isGranted(activity, permission)) return Single.just(ResultFactory.stringErrorResult("Permissions not granted"));
            } else if (isRuntimePermission(activity.getPackageManager(), permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is left to ask at run time, so the action succeeds without showing a dialog.
        if (missing.isEmpty()) return Single.just(ResultFactory.successResult(null));
        return activity.requestPermissionsForResult(missing.toArray(new String[0])).<ActionResult>map(grants -> {
            for (int grant : grants) {
                if (grant != PackageManager.PERMISSION_GRANTED) return ResultFactory.stringErrorResult("Permissions not granted");
            }
            // An empty or short grants array comes from an interrupted request. Example: two
            // missing permissions and grants [] skip the loop and give "Permission request
            // cancelled", while grants [0, -1] give "Permissions not granted".
            return grants.length == missing.size() ? ResultFactory.successResult(null) : ResultFactory.stringErrorResult("Permission request cancelled");
        });
    }

    private static boolean isRuntimePermission(PackageManager packageManager, String permission) {
        try {
            // The mask strips the flag bits from protectionLevel, so a dangerous permission with
            // extra flags still matches. An unknown name is not treated as a runtime permission.
            return (packageManager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new GenericActionActivityRequestMissingPermissions(in.createStringArray());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestMissingPermissions[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(this.permissions);
    }
}
