/*
 * Adapts a ListItems collection to list rows built in code: an icon, a weighted label and a check
 * box that only shows state. getView creates a row only when no recycled one is passed in, then
 * looks up its children by id and rebinds every one of them on each call. Position doubles as the
 * item id.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rows of an item list being built: each item's icon and label, with a tick for a selected
 * item when the list can select; a disabled item is faded.
 */
public class ElementListAdapter extends MultiChoiceAdapter {
    /**
     * Together these set getListHeight: on a screen with density 2, 48 * 5 * 2 = 480 px.
     */
    private static final int ROW_HEIGHT_DP = 48;
    private static final int SHOWN_ROWS = 5;

    public enum Mode {
        Build
    }

    private final Activity activity;
    private final ListItems items;

    public ElementListAdapter(Activity activity, ListItems items, Mode mode) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The height of a list that shows a few rows, in pixels.
     */
    public static int getListHeight(Context context) {
        return (int) (ROW_HEIGHT_DP * SHOWN_ROWS * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return items.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return items.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // Only a fresh row gets its children; a recycled convertView already has them under the
        // same ids.
        if (row == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight((int) (ROW_HEIGHT_DP * density));
            ImageView icon = new ImageView(activity);
            icon.setId(R.id.icon);
            row.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            TextView label = new TextView(activity);
            label.setId(R.id.label);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox tick = new CheckBox(activity);
            tick.setId(R.id.checkbox);
            // Unclickable and unfocusable, so taps and focus go to the list row rather than the
            // box.
            tick.setClickable(false);
            tick.setFocusable(false);
            row.addView(tick);
        }
        // Icon, label, tick and alpha are all set on each call, with a null image and an empty
        // label as fallbacks, so a recycled row keeps nothing from its previous item.
        ListItem2 item = items.getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon().isEmpty() ? null : item.getIcon().loadDrawable(activity));
        ((TextView) row.findViewById(R.id.label)).setText(item.getLabel() == null ? "" : item.getLabel());
        CheckBox tick = (CheckBox) row.findViewById(R.id.checkbox);
        // GONE rather than INVISIBLE, so the label takes the freed width when the list cannot
        // select.
        tick.setVisibility(items.showsSelect() ? View.VISIBLE : View.GONE);
        tick.setChecked(item.isSelected());
        row.setAlpha(item.isEnabled() ? 1f : 0.5f);
        return row;
    }
}
