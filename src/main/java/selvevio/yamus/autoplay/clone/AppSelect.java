package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed apps to choose from. The choice comes back under "ssc": for a profile's app
 * context as an AppRef bundle (several apps, optionally inverted), otherwise as an AppArgs bundle
 * (package, launch activity, label of each chosen app).
 */
public class AppSelect extends Activity {

    /** All installed apps as package, launch activity (or null), label and system flag; sorted by label. */
    private static List<String[]> apps = null;

    private List<String[]> shown = new ArrayList<>();
    private boolean forContext;
    private boolean withActivities;

    /**
     * @param launchableOnly only apps with a launcher entry
     * @param withSystem also the system apps
     * @param forContext several apps may be chosen and the answer is an AppRef
     * @param invertable offers "all apps but these"
     * @param returnOnTap a single choice answers on the tap, without OK
     * @param withActivities the answer names each app's launch activity too
     * @param packageFilter only these packages, or null for all
     * @param initial the apps chosen so far: an AppRef or AppArgs, or null
     */
    public static Intent makeIntent(boolean launchableOnly, boolean withSystem, boolean forContext, boolean invertable,
            boolean returnOnTap, boolean withActivities, ArrayList<String> packageFilter, Object initial) {
        return createIntent(launchableOnly, withSystem, forContext, invertable, returnOnTap, withActivities, packageFilter, initial);
    }

    public static Intent selectIntent(boolean launchableOnly, boolean withSystem, boolean forContext, boolean invertable,
            boolean returnOnTap, boolean withActivities, ArrayList<String> packageFilter, Object initial) {
        return createIntent(launchableOnly, withSystem, forContext, invertable, returnOnTap, withActivities, packageFilter, initial);
    }

    public static Intent createIntent(boolean launchableOnly, boolean withSystem, boolean forContext, boolean invertable,
            boolean returnOnTap, boolean withActivities, ArrayList<String> packageFilter, Object initial) {
        ArrayList<String> chosen = new ArrayList<>();
        boolean inverted = false;
        if (initial instanceof AppRef) {
            chosen.addAll(((AppRef) initial).getPackages());
            inverted = ((AppRef) initial).isInverted();
        } else if (initial instanceof AppArgs) {
            for (int i = 0; i < ((AppArgs) initial).getCount(); i++)
                chosen.add(((AppArgs) initial).getName(i));
        }
        return new Intent().setClassName("selvevio.yamus.autoplay.clone", AppSelect.class.getName())
                .putExtra("launchable", launchableOnly).putExtra("system", withSystem)
                .putExtra("context", forContext).putExtra("invertable", invertable)
                .putExtra("tap", returnOnTap).putExtra("activities", withActivities)
                .putStringArrayListExtra("filter", packageFilter).putExtra("inverted", inverted)
                .putStringArrayListExtra("chosen", chosen);
    }

    /** Forgets the app list, so the next picker reads the installed apps again. */
    public static synchronized void reset() {
        apps = null;
    }

    private static synchronized List<String[]> getApps(PackageManager pm) {
        if (apps == null) {
            List<String[]> list = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                Intent launch = pm.getLaunchIntentForPackage(info.packageName);
                list.add(new String[]{info.packageName,
                        launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null,
                        String.valueOf(info.loadLabel(pm)),
                        String.valueOf((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)});
            }
            Collections.sort(list, (a, b) -> a[2].compareToIgnoreCase(b[2]));
            apps = list;
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.app_select);
        Intent in = getIntent();
        forContext = in.getBooleanExtra("context", false);
        withActivities = in.getBooleanExtra("activities", false);
        List<String> filter = in.getStringArrayListExtra("filter");
        List<String> chosen = in.getStringArrayListExtra("chosen");

        List<String> labels = new ArrayList<>();
        for (String[] app : getApps(getPackageManager())) {
            if (in.getBooleanExtra("launchable", false) && app[1] == null)
                continue;
            if (!in.getBooleanExtra("system", false) && Boolean.parseBoolean(app[3]) && app[1] == null)
                continue;
            if (filter != null && !filter.contains(app[0]))
                continue;
            shown.add(app);
            labels.add(app[2]);
        }

        final ListView list = (ListView) findViewById(R.id.list);
        final boolean single = !forContext;
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < shown.size(); i++)
            if (chosen != null && chosen.contains(shown.get(i)[0]))
                list.setItemChecked(i, true);
        if (single && in.getBooleanExtra("tap", false))
            list.setOnItemClickListener((parent, view, position, id) -> answer(list));

        CheckBox invert = (CheckBox) findViewById(R.id.checkbox);
        invert.setVisibility(in.getBooleanExtra("invertable", false) ? CheckBox.VISIBLE : CheckBox.GONE);
        invert.setChecked(in.getBooleanExtra("inverted", false));
        findViewById(R.id.button_ok).setOnClickListener(v -> answer(list));
    }

    private void answer(ListView list) {
        SparseBooleanArray checked = list.getCheckedItemPositions();
        SceneBundle result;
        if (forContext) {
            AppRef ref = new AppRef();
            List<String> pkgs = new ArrayList<>();
            for (int i = 0; i < shown.size(); i++)
                if (checked.get(i))
                    pkgs.add(shown.get(i)[0]);
            ref.setPackages(pkgs);
            ref.setInverted(((CheckBox) findViewById(R.id.checkbox)).isChecked());
            result = ref.toSceneBundle(0);
        } else {
            AppArgs args = new AppArgs();
            for (int i = 0; i < shown.size(); i++)
                if (checked.get(i))
                    args.add(shown.get(i)[0], withActivities ? shown.get(i)[1] : null, shown.get(i)[2]);
            result = args.pack();
        }
        setResult(RESULT_OK, new Intent().putExtra("ssc", result.toBundle()));
        finish();
    }
}
