package selvevio.yamus.autoplay.clone;

import android.content.pm.PackageManager;

public final class PackageUtil {

    private PackageUtil() {
    }

    /** The app's label, or the package name itself when no such app is installed. */
    public static String getAppLabel(PackageManager pm, String packageName) {
        try {
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
