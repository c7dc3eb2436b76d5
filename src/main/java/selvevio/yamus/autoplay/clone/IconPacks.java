/*
 * Collects the labels of activities that answer any of three launcher theme actions. The package
 * manager is asked once per action, in the order listed. Labels keep the order in which they are
 * first seen.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed launcher icon packs, by app label.
 */
public final class IconPacks {
    private static final String[] ACTIONS = {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme", "com.novalauncher.THEME"};

    private IconPacks() {
    }

    public static String[] getNames(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String action : ACTIONS) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), 0)) {
                String name = String.valueOf(info.loadLabel(pm));
                // Duplicates are judged by label text, so an app answering several actions appears
                // once, and two apps with the same label also collapse into one entry.
                if (!names.contains(name))
                    names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }
}
