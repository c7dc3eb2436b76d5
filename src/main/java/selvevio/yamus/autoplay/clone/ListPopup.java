/*
 * Collects rows in a list and, on each show, builds a new PopupWindow holding an optional title
 * and a ListView over those rows. The outcome of that showing is kept in cancelled, longClicked
 * and selected, and the dismiss listener reads it when the window closes. Items added with Top
 * gravity go before all Bottom items, in the order they were added. Dividers carry a reserved id
 * and can never be chosen. show resets the outcome first, so what is read after a close describes
 * only that showing.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of items (id, label, optional icon) shown under an anchor view. When it closes, the
 * dismiss listener learns whether an item was chosen (wasCancelled) and which one.
 */
public class ListPopup {
    public enum PopupGravity {
        Top, Bottom
    }

    public interface PopupDismissListener {
        void onDismiss(ListPopup popup);
    }

    /**
     * Reserved id that marks a divider row; any item given this id is treated as a divider.
     */
    private static final int DIVIDER_ID = Integer.MIN_VALUE;

    private static final class Item {
        final int id;
        final String label;
        final Drawable icon;
        /**
         * A row background colour, with 0 meaning the row keeps its own.
         */
        final int background;

        Item(int id, String label, Drawable icon, int background) {
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.background = background;
        }
    }

    private final Context context;
    private final View anchor;
    private final List<Item> items = new ArrayList<Item>();
    /**
     * How many Top items sit at the front of items; each new Top item goes in at this index, so
     * Top items keep the order they were added in.
     */
    private int topCount;
    private String title;
    private PopupDismissListener dismissListener;
    private TextUtils.TruncateAt ellipsize;
    private boolean compact;
    private boolean snap;
    private int xOffset;
    /**
     * Integer.MIN_VALUE means no item is checked.
     */
    private int checkedId = Integer.MIN_VALUE;
    private boolean scrollToChecked;

    /**
     * The outcome of the latest showing: cancelled stays true unless choose runs, and selected is
     * the chosen item.
     */
    private boolean cancelled = true;
    private boolean longClicked;
    private Item selected;

    public ListPopup(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public ListPopup addItem(int id, int labelRes, int iconAttr) {
        return addItem(id, labelRes, iconAttr, PopupGravity.Bottom);
    }

    public ListPopup addItem(int id, int labelRes, int iconAttr, PopupGravity gravity) {
        // The label resource is resolved at once, and an iconAttr of 0 gives a row without an
        // icon.
        return addItem(id, context.getString(labelRes), attrIcon(iconAttr), 0, gravity);
    }

    public ListPopup addItem(int id, String label, int iconAttr) {
        return addItem(id, label, attrIcon(iconAttr), 0, PopupGravity.Bottom);
    }

    public ListPopup addItem(int id, String label, TaskIcon icon, PopupGravity gravity) {
        // A null TaskIcon gives a row without an icon.
        return addItem(id, label, icon == null ? null : icon.loadDrawable(context), 0, gravity);
    }

    // addItem under the name parts of the app call it by.

    public ListPopup add(int id, int labelRes, int iconAttr) {
        return addItem(id, labelRes, iconAttr);
    }

    public ListPopup add(int id, int labelRes, int iconAttr, PopupGravity gravity) {
        return addItem(id, labelRes, iconAttr, gravity);
    }

    public ListPopup add(int id, String label, int iconAttr) {
        return addItem(id, label, iconAttr);
    }

    public ListPopup add(int id, String label, TaskIcon icon, PopupGravity gravity) {
        return addItem(id, label, icon, gravity);
    }

    /**
     * background 0 leaves the row's own background.
     */
    public ListPopup addItem(int id, String label, Drawable icon, int background, PopupGravity gravity) {
        Item item = new Item(id, label, icon, background);
        if (gravity == PopupGravity.Top) {
            // Example: adding B1 (Bottom), T1 (Top), B2 (Bottom), T2 (Top) gives T1 T2 B1 B2, as
            // T1 goes in at 0 and T2 at 1.
            items.add(topCount++, item);
        } else {
            items.add(item);
        }
        return this;
    }

    public ListPopup addDivider() {
        // A divider always goes at the current end and leaves topCount alone, so a later Top item
        // still lands before it.
        items.add(new Item(DIVIDER_ID, null, null, 0));
        return this;
    }

    public void clearItems() {
        items.clear();
        // topCount must reset with the list; otherwise the next Top item would be inserted past
        // the end and throw IndexOutOfBoundsException.
        topCount = 0;
    }

    /**
     * Forgets the outcome of an earlier showing.
     */
    public void prepare() {
        // show calls this itself, so the dismiss listener only ever sees the showing that just
        // closed.
        cancelled = true;
        longClicked = false;
        selected = null;
    }

    public int getItemCount() {
        return items.size();
    }

    public ListPopup setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public ListPopup setTitle(String title) {
        this.title = title;
        return this;
    }

    public ListPopup setEllipsize(TextUtils.TruncateAt where) {
        ellipsize = where;
        return this;
    }

    /**
     * Smaller rows.
     */
    public ListPopup compact() {
        compact = true;
        return this;
    }

    /**
     * The popup covers its anchor instead of opening below it.
     */
    public void snapToAnchor() {
        snap = true;
    }

    public void setHorizontalOffset(int offset) {
        xOffset = offset;
    }

    /**
     * Marks the item with that id as the current choice; scrollTo brings it into view.
     */
    public void selectItem(int id, boolean checked, boolean scrollTo) {
        // Passing checked false clears whichever id was checked, not only this one.
        checkedId = checked ? id : Integer.MIN_VALUE;
        scrollToChecked = scrollTo;
    }

    public ListPopup setOnDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public ListPopup setDismissListener(PopupDismissListener listener) {
        return setOnDismissListener(listener);
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean wasLongClicked() {
        return longClicked;
    }

    public int getSelectedId() {
        // Gives -1 when nothing was chosen; check wasCancelled if -1 can also be a real id.
        return selected == null ? -1 : selected.id;
    }

    public String getSelectedLabel() {
        return selected == null ? null : selected.label;
    }

    public void show() {
        prepare();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeSettings.getBackgroundColour(context));
        // The same padding goes around the title and each row and before each label: 6dp when
        // compact, 12dp otherwise.
        int pad = ThemeSettings.dpToPx(compact ? 6 : 12);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setPadding(pad, pad, pad, pad);
            content.addView(titleView);
        }
        ListView list = new ListView(context);
        list.setAdapter(new Rows(pad));
        content.addView(list);

        // A focusable window 280dp wide that wraps its height; with a background set and outside
        // touches on, a tap outside closes it with cancelled still true.
        final PopupWindow window = new PopupWindow(content, ThemeSettings.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(ThemeSettings.getBackgroundColour(context)));
        window.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions index items directly, because the title is a separate view and
                // not a list header.
                choose(items.get(position), false, window);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so a plain click does not also fire.
                choose(items.get(position), true, window);
                return true;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every close, chosen or cancelled; the listener tells them apart with
                // wasCancelled.
                if (dismissListener != null) {
                    dismissListener.onDismiss(ListPopup.this);
                }
            }
        });
        if (scrollToChecked) {
            // If several items share the checked id, the last of them is the one scrolled to.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == checkedId) {
                    list.setSelection(i);
                }
            }
        }
        // With snap, a y offset of minus the anchor's height lifts the popup over the anchor;
        // xOffset shifts it sideways.
        window.showAsDropDown(anchor, xOffset, snap ? -anchor.getHeight() : 0, Gravity.START);
    }

    private void choose(Item item, boolean longClick, PopupWindow window) {
        // Dividers are already disabled in the adapter; this check also keeps one from ever
        // becoming the choice.
        if (item.id == DIVIDER_ID) {
            return;
        }
        // The outcome is set before dismiss, because dismiss runs the dismiss listener, which
        // reads it.
        selected = item;
        cancelled = false;
        longClicked = longClick;
        window.dismiss();
    }

    private Drawable attrIcon(int iconAttr) {
        return iconAttr == 0 ? null : DeviceUtil.getDrawableFromAttr(context, iconAttr);
    }

    private final class Rows extends BaseAdapter {
        private final int pad;

        Rows(int pad) {
            this.pad = pad;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).id != DIVIDER_ID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = items.get(position);
            if (item.id == DIVIDER_ID) {
                View line = new View(context);
                line.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                line.setBackgroundColor(ThemeSettings.getDividerColour(context));
                return line;
            }
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            if (item.background != 0) {
                row.setBackgroundColor(item.background);
            }
            if (item.icon != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.icon);
                // Icons are 24dp square when compact and 32dp otherwise.
                int size = ThemeSettings.dpToPx(compact ? 24 : 32);
                row.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
            TextView label = new TextView(context);
            label.setText(item.label);
            label.setPadding(pad, 0, 0, 0);
            // With an ellipsize mode the label is one truncated line; without one it wraps.
            label.setSingleLine(ellipsize != null);
            label.setEllipsize(ellipsize);
            // The checked item's label is shown in bold.
            if (item.id == checkedId) {
                label.setTypeface(null, android.graphics.Typeface.BOLD);
            }
            row.addView(label);
            return row;
        }
    }
}
