package selvevio.yamus.autoplay.clone;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.taskerm.rx.RxHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A list adapter that knows which of its rows are checked in the list's selection mode. The
 * MultiChoiceCallback of the list keeps it up to date.
 */
public abstract class MultiChoiceAdapter extends BaseAdapter {
    private final TreeSet<Integer> checked = new TreeSet<Integer>();

    public void setChecked(int position, boolean isChecked) {
        if (isChecked) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
    }

    public void clearChecked() {
        checked.clear();
    }

    public boolean isChecked(int position) {
        return checked.contains(position);
    }

    /**
     * The checked positions in ascending order.
     */
    public List<Integer> getCheckedPositions() {
        return new ArrayList<Integer>(checked);
    }

    public List<Object> getCheckedItems() {
        List<Object> items = new ArrayList<Object>();
        for (int position : checked) {
            items.add(getItem(position));
        }
        return items;
    }

    /**
     * Whether rows are being selected, i.e. at least one is checked.
     */
    public boolean isMultiSelect() {
        return !checked.isEmpty();
    }

    /**
     * Whether more than one row is checked.
     */
    public boolean hasSelection() {
        return checked.size() > 1;
    }

    public boolean allChecked() {
        return checked.size() == getCount();
    }

    public static boolean isRowChecked(ListView list, int position) {
        return list.isItemChecked(position);
    }

    /**
     * The list hears of a change on the main thread, also when the data was read in the
     * background (as Main does while it starts).
     */
    @Override
    public void notifyDataSetChanged() {
        RxHelper.runOnUi((Runnable) super::notifyDataSetChanged);
    }

    @Override
    public void notifyDataSetInvalidated() {
        RxHelper.runOnUi((Runnable) super::notifyDataSetInvalidated);
    }
}
