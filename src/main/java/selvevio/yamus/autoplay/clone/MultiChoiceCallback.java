package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * The selection mode of a list: keeps the adapter's checked rows and shows the count as the mode's
 * title. Screens subclass it for the items and their actions. The views the screens pass stay as
 * they are: Main's add button is the bin of a drag of the checked rows.
 */
public class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
    /**
     * The checked rows as the screens read them.
     */
    public final class Selection {
        public boolean hasSingle() {
            return isSingleSelection();
        }

        public Object firstChecked() {
            List<Integer> positions = adapter.getCheckedPositions();
            return positions.isEmpty() ? null : adapter.getItem(positions.get(0));
        }

        public List<Object> checkedItems() {
            return adapter.getCheckedItems();
        }
    }

    protected final Activity activity;
    private final MultiChoiceAdapter adapter;
    private final Selection selection = new Selection();

    /**
     * The row checked last that is still checked, or -1.
     */
    protected int checkedPosition = -1;

    public MultiChoiceCallback(Activity activity, MultiChoiceAdapter adapter, View... views) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public MultiChoiceAdapter getAdapter() {
        return adapter;
    }

    public Selection selection() {
        return selection;
    }

    public boolean isSingleSelection() {
        return adapter.getCheckedPositions().size() == 1;
    }

    /**
     * Starts a selection with no row checked.
     */
    public void prepareSelection() {
        adapter.clearChecked();
        checkedPosition = -1;
    }

    /**
     * Checks every row of the list (each check reaches onItemCheckedStateChanged).
     */
    public void selectAll(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, true);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.setChecked(position, checked);
        if (checked) {
            checkedPosition = position;
        } else if (position == checkedPosition) {
            List<Integer> left = adapter.getCheckedPositions();
            checkedPosition = left.isEmpty() ? -1 : left.get(left.size() - 1);
        }
        mode.invalidate();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        prepareActionMode(mode, menu, false);
        return true;
    }

    /**
     * Titles the mode with the number of checked rows; unless keepItems, the menu is emptied for
     * the caller to fill.
     */
    public void prepareActionMode(ActionMode mode, Menu menu, boolean keepItems) {
        if (!keepItems) {
            menu.clear();
        }
        mode.setTitle(String.valueOf(adapter.getCheckedPositions().size()));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearChecked();
        checkedPosition = -1;
    }
}
