package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ManifestPermissions {
    private ManifestPermissions() {
    }

    /**
     * The permissions the app's manifest asks for.
     */
    public static String[] getKnownPermissions(Context context) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions != null ? permissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }
}
