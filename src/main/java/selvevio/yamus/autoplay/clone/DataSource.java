package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins: other apps that offer actions, events or conditions (states) through an edit
 * activity answering the category's intent action. A plugin's code comes from its package and
 * activity, so it keeps its code while it is installed; codes are 1000 and up, as ActionSpecs
 * expects of plugin actions. The edit activity gets the saved configuration bundle and blurb and
 * returns them in the same extras. A plugin item's arguments are its configuration, the
 * plugin's package and the plugin's name.
 */
public final class DataSource {

    public enum DataCategory {
        Action("com.twofortyfouram.locale.intent.action.EDIT_SETTING"),
        Event("selvevio.yamus.autoplay.clone.ACTION_EDIT_EVENT"),
        Condition("com.twofortyfouram.locale.intent.action.EDIT_CONDITION");

        private final String editAction;

        DataCategory(String editAction) {
            this.editAction = editAction;
        }
    }

    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    public static final int PACKAGE_ARG = 1;
    public static final int NAME_ARG = 2;

    private static final int FIRST_CODE = 1000;
    // A configuration is saved with the user's data, so it must stay small.
    private static final int MAX_BUNDLE_BYTES = 25 * 1024;

    private static final Map<DataCategory, List<Plugin>> plugins = new EnumMap<>(DataCategory.class);
    private static Context appContext;

    private static class Plugin {
        final int code;
        final String packageName;
        final String className;
        final String name;

        Plugin(String packageName, String className, String name) {
            this.code = FIRST_CODE + ((packageName + "/" + className).hashCode() & 0x3FFFFFFF);
            this.packageName = packageName;
            this.className = className;
            this.name = name;
        }
    }

    private DataSource() {
    }

    /**
     * Forgets the plugins found so far; they are looked up again when next asked for.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        plugins.clear();
    }

    private static synchronized List<Plugin> list(DataCategory category) {
        List<Plugin> list = plugins.get(category);
        if (list == null && appContext != null) {
            list = new ArrayList<>();
            PackageManager pm = appContext.getPackageManager();
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(category.editAction), 0)) {
                ActivityInfo activity = info.activityInfo;
                list.add(new Plugin(activity.packageName, activity.name, info.loadLabel(pm).toString()));
            }
            Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
            plugins.put(category, list);
        }
        return list == null ? Collections.<Plugin>emptyList() : list;
    }

    private static Plugin find(DataCategory category, int code) {
        for (Plugin p : list(category))
            if (p.code == code)
                return p;
        return null;
    }

    public static int getCount(DataCategory category) {
        return list(category).size();
    }

    /**
     * The code of the plugin at index, the plugins being in name order.
     */
    public static int getCodeAt(DataCategory category, int index) {
        return list(category).get(index).code;
    }

    public static String getName(DataCategory category, int code) {
        Plugin p = find(category, code);
        return p == null ? "[UNKNOWN]" : p.name;
    }

    public static boolean contains(DataCategory category, String name) {
        return getCode(category, name) != -1;
    }

    /**
     * The code of the plugin with the name, -1 when there is none.
     */
    public static int getCode(DataCategory category, String name) {
        for (Plugin p : list(category))
            if (p.name.equals(name))
                return p.code;
        return -1;
    }

    /**
     * Whether the plugin with the code is installed.
     */
    public static boolean isCategoryEnabled(DataCategory category, int code) {
        return find(category, code) != null;
    }

    /**
     * The intent that opens the plugin's edit activity on the configuration, or null (after
     * telling the user) when the plugin is not installed.
     */
    public static Intent pluginSelectIntent(Context context, DataCategory category, BundleArg config, int code,
                                            String[] relevantVariables) {
        Plugin p = find(category, code);
        if (p == null) {
            Storage.showError(context, R.string.plugin_not_installed, category.name(), String.valueOf(code));
            return null;
        }
        Intent intent = new Intent(category.editAction).setClassName(p.packageName, p.className);
        if (config.hasData())
            intent.putExtra(EXTRA_BUNDLE, config.getData());
        intent.putExtra(EXTRA_BLURB, config.describe(true));
        if (relevantVariables != null)
            intent.putStringArrayListExtra(VarNameUtil.EXTRA_VARIABLES, new ArrayList<>(Arrays.asList(relevantVariables)));
        return intent;
    }

    /**
     * The configuration the edit activity returned, with its blurb in it; null when it returned
     * none.
     */
    public static Bundle getBundle(Intent result) {
        Bundle bundle = result == null ? null : result.getBundleExtra(EXTRA_BUNDLE);
        if (bundle != null && result.hasExtra(EXTRA_BLURB))
            bundle.putString(EXTRA_BLURB, result.getStringExtra(EXTRA_BLURB));
        return bundle;
    }

    public static boolean isSizeOk(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            return parcel.dataSize() <= MAX_BUNDLE_BYTES;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * After a new configuration: takes its blurb, and records which plugin the item uses.
     */
    public static void applyPluginData(HasArgs item, int code, DataCategory category) {
        BundleArg config = item.getBundleArg(0);
        Bundle data = config.getData();
        if (data != null)
            config.setData(data, data.getString(EXTRA_BLURB, config.describe(true)));
        Plugin p = find(category, code);
        if (p != null && item.getArgCount() > NAME_ARG) {
            item.getStringArg(PACKAGE_ARG).setValue(p.packageName);
            item.getStringArg(NAME_ARG).setValue(p.name);
        }
    }

    /**
     * Shows an unconfigured plugin as such.
     */
    public static void applyDetails(TextView view, int displayFlags) {
        boolean unconfigured = (displayFlags & BundleArg.DISPLAY_UNCONFIGURED) != 0;
        view.setHint(unconfigured ? view.getContext().getString(R.string.f_no_plugin_config_data) : null);
    }

    /**
     * A relevant-variable entry ("name", or "name\nlabel\ndescription") as a variable name.
     */
    public static String toVarName(String entry) {
        int nl = entry.indexOf('\n');
        String name = (nl == -1 ? entry : entry.substring(0, nl)).trim();
        return "%" + name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Adds the search tree's entries for the plugins (their codes) whose name matches, or all
     * of them when the filter names their kind.
     */
    public static void addFeatureNodes(Context context, TreeFilter filter, DataCategory category, TreeNode.NodeKind kind,
                                       List<TreeNode> tree) {
        boolean kindMatch = filter.matchesKind(context.getResources(), kind);
        for (Plugin p : list(category)) {
            boolean matched = filter.matches(p.name);
            if (kindMatch || matched)
                tree.add(new TreeNode(kind, p.name, TaskIcon.forApp(p.packageName), matched, p.code));
        }
    }

    public static void addMatchingNames(DataCategory category, String text, List<String> result) {
        String lower = text.toLowerCase();
        for (Plugin p : list(category))
            if (p.name.toLowerCase().contains(lower))
                result.add(p.name);
    }
}
