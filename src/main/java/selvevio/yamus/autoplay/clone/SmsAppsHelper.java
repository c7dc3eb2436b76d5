package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.provider.Telephony;

import java.util.ArrayList;

/**
 * Installed-package lookups: the SMS apps and the version of a package.
 */
public final class SmsAppsHelper {
    private SmsAppsHelper() {
    }

    /**
     * The apps that can be the default SMS app (they receive SMS_DELIVER).
     */
    public static ArrayList<String> getSmsAppPackages(PackageManager packageManager) {
        ArrayList<String> packages = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0)) {
            if (!packages.contains(info.activityInfo.packageName)) packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    public static boolean hasSmsApps(Context context) {
        return !getSmsAppPackages(context.getPackageManager()).isEmpty();
    }

    /**
     * The labels of the kinds of app list: all apps, then the SMS apps.
     */
    public static String[] getLabels(Resources resources) {
        return resources.getStringArray(R.array.list_apps_types);
    }

    /**
     * The version code of the package, or -1 when it is not installed.
     */
    public static int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context.getPackageManager(), context.getPackageName());
    }

    public static boolean isInstalled(PackageManager packageManager, String packageName) {
        return getVersionCode(packageManager, packageName) != -1;
    }

    public static boolean isInstalled(PackageManager packageManager, String packageName, int minVersionCode) {
        return getVersionCode(packageManager, packageName) >= minVersionCode;
    }
}
