package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Action bar set-up and menu items with theme icons.
 */
public final class ActionBarUtil {
    private ActionBarUtil() {
    }

    /**
     * Adds an item titled titleRes; iconAttr 0 means no icon. showAsAction takes the MenuItem
     * SHOW_AS_ACTION_* flags; on the bar an item with an icon shows its title beside it.
     */
    public static MenuItem addActionItem(Context context, int id, Menu menu, int titleRes, int iconAttr, int showAsAction) {
        MenuItem item = menu.add(0, id, 0, titleRes);
        if (iconAttr != 0) {
            item.setIcon(ThemeSettings.getAttrResource(context, iconAttr));
            if (showAsAction != 0) {
                item.setActionView(iconAndTitle(context, menu, item));
            }
        }
        item.setShowAsAction(showAsAction);
        return item;
    }

    /**
     * The item's button on the bar: its icon, which is placeholder art, and its title; a tap
     * selects the item.
     */
    private static View iconAndTitle(Context context, final Menu menu, final MenuItem item) {
        ActionBar bar = context instanceof Activity ? ((Activity) context).getActionBar() : null;
        TextView button = new TextView(bar == null ? context : bar.getThemedContext(), null, android.R.attr.actionButtonStyle);
        button.setTextAppearance(button.getContext(), android.R.style.TextAppearance_Material_Widget_ActionBar_Menu);
        button.setId(item.getItemId());
        button.setText(item.getTitle());
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        button.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
        return button;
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
