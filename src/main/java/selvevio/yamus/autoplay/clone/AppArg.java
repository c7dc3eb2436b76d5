/*
 * Holds one or more apps as three parallel lists (package, activity class, label) that share an
 * index, so entry i is packages[i], classes[i] and labels[i]. Every entry goes in through add,
 * which keeps the lists the same length. Entries come from a SceneBundle, from typed text or from
 * calls to add and set, and go back out through pack. The single-app getters read entry 0.
 */
package selvevio.yamus.autoplay.clone;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An app argument: one or more apps, each a package, an optional activity class and a label.
 * Read as a table, the package is the key and the class the value.
 */
public class AppArg {
    /**
     * Parallel to classes and labels; an index is valid in all three lists or in none.
     */
    private final List<String> packages = new ArrayList<>();
    private final List<String> classes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public AppArg() {
    }

    /**
     * Reads pkg0, pkg1 and so on until the first index with no pkg key. The bundle's type name is
     * not checked, so an AppArgs bundle with the same keys reads the same way.
     */
    public AppArg(SceneBundle b) {
        int i = 0;
        String key;
        while (b.has(key = SceneBundle.indexedKey("pkg", i))) {
            add(b.getString(key), b.getString(SceneBundle.indexedKey("cls", i)), b.getString(SceneBundle.indexedKey("lbl", i)));
            i++;
        }
    }

    /**
     * Writes the class and label keys only when they are non-null, so a read-back entry may have
     * neither key.
     */
    public SceneBundle pack() {
        SceneBundle b = new SceneBundle("App", 1);
        for (int i = 0; i < packages.size(); i++) {
            b.put(SceneBundle.indexedKey("pkg", i), packages.get(i));
            if (classes.get(i) != null)
                b.put(SceneBundle.indexedKey("cls", i), classes.get(i));
            if (labels.get(i) != null)
                b.put(SceneBundle.indexedKey("lbl", i), labels.get(i));
        }
        return b;
    }

    public boolean isSet() {
        return !packages.isEmpty();
    }

    public void clear() {
        packages.clear();
        classes.clear();
        labels.clear();
    }

    /**
     * Clears first, leaving exactly one entry.
     */
    public void set(String pkg, String cls, String label) {
        clear();
        add(pkg, cls, label);
    }

    public void add(String pkg, String cls, String label) {
        packages.add(pkg);
        // An empty class is stored as null, so getClassName, getIcon and pack treat it as "no
        // activity".
        classes.add(TextUtils.isEmpty(cls) ? null : cls);
        labels.add(label);
    }

    public int getCount() {
        return packages.size();
    }

    public String keyAt(int i) {
        return packages.get(i);
    }

    public String valueAt(int i) {
        return classes.get(i);
    }

    public String labelAt(int i) {
        return labels.get(i);
    }

    public String getPackageName() {
        return isSet() ? packages.get(0) : null;
    }

    public String getClassName() {
        return isSet() ? classes.get(0) : null;
    }

    public String getLabel() {
        if (!isSet())
            return null;
        // With no label, the package name stands in for it.
        return labels.get(0) != null ? labels.get(0) : packages.get(0);
    }

    /**
     * Takes "package" or "package/class" as typed; a known package gets its label.
     */
    public void setFromText(Context context, String text) {
        clear();
        if (TextUtils.isEmpty(text))
            return;
        // For "a.b/a.b.Main" the package is "a.b" and the class is "a.b.Main". For "a.b/" the
        // class is "", which add turns into null.
        int slash = text.indexOf('/');
        String pkg = slash == -1 ? text : text.substring(0, slash);
        String cls = slash == -1 ? null : text.substring(slash + 1);
        String label = pkg;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            label = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // not installed (or a variable): the text stands as its own label
        }
        add(pkg, cls, label);
    }

    // Takes the current label of each app that is installed.
    public void refreshLabels(PackageManager pm) {
        for (int i = 0; i < packages.size(); i++) {
            try {
                // If the lookup fails, the old label stays.
                labels.set(i, pm.getApplicationLabel(pm.getApplicationInfo(packages.get(i), 0)).toString());
            } catch (PackageManager.NameNotFoundException e) {
                Log.debug("AppArg", "not installed: " + packages.get(i));
            }
        }
    }

    public Drawable getIcon(PackageManager pm) {
        if (!isSet())
            return null;
        try {
            // With a class, the activity's own icon is used; otherwise the app's icon.
            if (getClassName() != null)
                return pm.getActivityIcon(new ComponentName(getPackageName(), getClassName()));
            return pm.getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public TaskIcon getIcon() {
        return isSet() ? TaskIcon.forApp(getPackageName()) : new TaskIcon();
    }

    public String describe(Context context) {
        // If any label is null, all packages are listed instead, so labels and packages are never
        // mixed in one line.
        return TextUtils.join(", ", labels.contains(null) ? packages : labels);
    }
}
