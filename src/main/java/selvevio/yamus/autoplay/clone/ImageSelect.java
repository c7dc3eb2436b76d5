/*
 * An activity that fills a grid with icons to choose from and returns the one tapped. Callers
 * build the launch intent with createIntent (pickIntent returns the same intent) and read the
 * reply with getResult. getResult rebuilds a TaskIcon from the "icon" bundle. onCreate reads the
 * "flags" extra and takes 1 when it is absent. The low bit adds the installed apps that can be
 * launched, and any other set bit adds every field of the app's drawable resource class.
 * getIconSets scans that same resource class on its own to list name prefixes.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of icons to pick one from: the launcher icons of the installed apps (flag 0x1) and the
 * app's own pictures (any other flag). The chosen icon comes back as a TaskIcon under "icon".
 */
public class ImageSelect extends Activity {

    /**
     * Filled once in onCreate, then read by position from the adapter and the click listener, so a
     * grid position is an index into this list.
     */
    private final List<TaskIcon> icons = new ArrayList<>();

    public static Intent createIntent(Context context, int flags) {
        return new Intent(context, ImageSelect.class).putExtra("flags", flags);
    }

    public static Intent pickIntent(Context context, int flags) {
        return createIntent(context, flags);
    }

    /** The chosen icon, or null when none came back. */
    public static TaskIcon getResult(Intent data) {
        // Null data, for example when no pick was made, and a missing extra both give null.
        Bundle b = data == null ? null : data.getBundleExtra("icon");
        return b == null ? null : new TaskIcon(new SceneBundle(b));
    }

    /**
     * The app's own icon sets, named by the part before the first '_' of its pictures' names
     * (e.g. "mw" for mw_action_bug_report).
     */
    public static List<String> getIconSets(Context context) {
        List<String> sets = new ArrayList<>();
        for (Field f : R.drawable.class.getFields()) {
            String name = f.getName();
            int cut = name.indexOf('_');
            // cut > 0 skips names that have no underscore or that start with one. contains keeps
            // each prefix once, in first-seen order, at the cost of a linear scan for each field.
            if (cut > 0 && !sets.contains(name.substring(0, cut)))
                sets.add(name.substring(0, cut));
        }
        return sets;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // With no extra the flag is 1, so only app icons are listed.
        int flags = getIntent().getIntExtra("flags", 1);
        if ((flags & 1) != 0) {
            PackageManager pm = getPackageManager();
            // A package is added only when the package manager gives it a launch intent.
            for (ApplicationInfo info : pm.getInstalledApplications(0))
                if (pm.getLaunchIntentForPackage(info.packageName) != null)
                    icons.add(TaskIcon.forApp(info.packageName));
        }
        // Flags 3 gives both sets, 2 gives only the drawables and 0 gives an empty grid.
        if ((flags & ~1) != 0) {
            for (Field f : R.drawable.class.getFields()) {
                try {
                    // Static resource fields are read with a null receiver. Each id is added
                    // without first checking that it loads.
                    icons.add(new TaskIcon(getResources(), f.getInt(null)));
                } catch (IllegalAccessException e) {
                    Log.warn("ImageSelect", "no drawable " + f.getName());
                }
            }
        }

        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Columns are 64 dp wide and each cell is 56 dp, so AUTO_FIT fits as many columns as the
        // width allows, with space around each icon.
        grid.setColumnWidth(ThemeSettings.dpToPx(64));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.size();
            }

            @Override
            public Object getItem(int position) {
                return icons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused. Its layout params and drawable are set again on every
                // call so that the cell shows the icon of its new position.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ImageSelect.this);
                int size = ThemeSettings.dpToPx(56);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                Drawable d = icons.get(position).loadDrawable(ImageSelect.this);
                view.setImageDrawable(d);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The icon is turned into a bundle through toBundle(0) and SceneBundle.toBundle so
            // that getResult can rebuild it. The activity closes right after.
            setResult(RESULT_OK, new Intent().putExtra("icon", icons.get(position).toBundle(0).toBundle()));
            finish();
        });
        setContentView(grid);
    }
}
