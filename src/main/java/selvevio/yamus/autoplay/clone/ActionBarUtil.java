package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Action bar set-up and menu items with theme icons.
 */
public final class ActionBarUtil {
    private ActionBarUtil() {
    }

    /**
     * Adds an item titled titleRes; iconAttr 0 means no icon. showAsAction takes the MenuItem
     * SHOW_AS_ACTION_* flags.
     */
    public static MenuItem addActionItem(Context context, int id, Menu menu, int titleRes, int iconAttr, int showAsAction) {
        MenuItem item = menu.add(0, id, 0, titleRes);
        if (iconAttr != 0) {
            item.setIcon(ThemeSettings.getAttrResource(context, iconAttr));
        }
        item.setShowAsAction(showAsAction);
        return item;
    }

    public static MenuItem addDeleteAction(Context context, int id, Menu menu) {
        return addActionItem(context, id, menu, R.string.ml_delete, R.attr.iconTrash, 1);
    }

    public static MenuItem addCopyAction(Context context, int id, Menu menu) {
        return addActionItem(context, id, menu, R.string.ml_copy, R.attr.iconCopy, 1);
    }

    /**
     * The activity's action bar; a screen without one is logged under where.
     */
    public static ActionBar get(Activity activity, String where) {
        ActionBar bar = activity.getActionBar();
        if (bar == null) {
            Log.warn("ActionBarUtil", where + ": no action bar");
        }
        return bar;
    }

    public static ActionBar setup(Activity activity, boolean homeAsUp) {
        ActionBar bar = get(activity, activity.getClass().getSimpleName());
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
            bar.setHomeButtonEnabled(homeAsUp);
        }
        return bar;
    }

    public static void setElevation(ActionBar bar, float elevation) {
        if (bar != null) {
            bar.setElevation(elevation);
        }
    }
}
