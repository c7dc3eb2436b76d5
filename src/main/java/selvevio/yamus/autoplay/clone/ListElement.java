/*
 * Keeps a list element's items in one List that is changed in place, and packs them with the
 * selection mode into a SceneBundle under "item" and "smode". Selection lives on each ListItem2's
 * own selected flag, and the selection mode decides what select does to the other items. None
 * ignores select and clears every flag when it is set, Single clears the others first, and
 * Multiple adds to the selection. The adapter made by createAdapter is kept so that setIcon and
 * notifyChanged can refresh the shown list; before one exists, notifications do nothing.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element with items: the spinner, and the base of the menu and the scene properties (whose
 * items are the title bar's).
 */
public class ListElement extends SceneElement implements ListItems {
    private final List<ListItem2> items;
    private Mode selectionMode = Mode.Single;
    private ElementListAdapter adapter;

    public ListElement(ElementType type, String name) {
        this(type, name, new ArrayList<ListItem2>());
    }

    /**
     * A list over items, which it changes in place.
     */
    ListElement(ElementType type, String name, List<ListItem2> items) {
        super(type, name);
        // The list is kept as given, so adding, removing or moving items here changes the caller's
        // list too.
        this.items = items;
    }

    public ListElement(SceneBundle b) {
        super(b);
        items = new ArrayList<>();
        for (SceneBundle ib : b.getBundleList("item"))
            items.add(new ListItem2(ib));
        // A bundle without "smode" gives Single; a name that is not a Mode makes Mode.valueOf
        // throw IllegalArgumentException.
        selectionMode = Mode.valueOf(b.getString("smode", Mode.Single.name()));
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = super.pack(flags);
        b.putList("item", items, flags);
        b.put("smode", getSelectionMode().name());
        return b;
    }

    @Override
    public ListItems getItemList() {
        return this;
    }

    protected Mode getSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setSelectionMode(Mode mode) {
        selectionMode = mode;
        // Switching to None clears every selected flag, so getSelectionCount is 0 afterwards;
        // switching to Single leaves an earlier multiple selection as it is.
        if (mode == Mode.None)
            for (ListItem2 item : items)
                item.setSelected(false);
    }

    @Override
    public List<ListItem2> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ListItem2 getItem(int index) {
        return items.get(index);
    }

    @Override
    public void addItem(ListItem2 item) {
        items.add(item);
    }

    @Override
    public void removeItems(List<Integer> positions) {
        // Removes from the highest position down so each removal leaves the lower positions still
        // to remove unshifted: removing [1, 3] from A B C D E takes D, then B, leaving A C E.
        // Out-of-range positions are skipped, but a repeated position removes twice.
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        for (int pos : sorted)
            if (pos >= 0 && pos < items.size())
                items.remove(pos);
    }

    @Override
    public void moveItems(List<Integer> positions, int to) {
        // Positions must be valid here, since get throws on one out of range. Items are collected
        // in the order of positions, and those lying before to are counted because removing them
        // shifts the target left.
        List<ListItem2> moved = new ArrayList<>();
        int before = 0;
        for (int pos : positions) {
            moved.add(items.get(pos));
            if (pos < to)
                before++;
        }
        removeItems(positions);
        // Example: with A B C D E, positions [0, 1] and to 4, before is 2, C D E remain, and A B
        // go in at 2, giving C D A B E. The index is clamped to 0..size, so a to past the end
        // appends.
        items.addAll(Math.max(0, Math.min(items.size(), to - before)), moved);
    }

    @Override
    public void select(int index) {
        // In Single mode the other items are cleared first; in Multiple mode earlier selections
        // stay.
        if (getSelectionMode() == Mode.None)
            return;
        if (getSelectionMode() == Mode.Single)
            for (ListItem2 item : items)
                item.setSelected(false);
        items.get(index).setSelected(true);
    }

    @Override
    public void deselect(int index) {
        // Works in every mode, None included.
        items.get(index).setSelected(false);
    }

    @Override
    public int getSelectionCount() {
        int count = 0;
        for (ListItem2 item : items)
            if (item.isSelected())
                count++;
        return count;
    }

    @Override
    public boolean showsSelect() {
        return getSelectionMode() != Mode.None;
    }

    @Override
    public void setIcon(PackageManager pm, int index, TaskIcon icon) {
        items.get(index).setIcon(icon);
        // Refreshes the adapter, if one was created, so the new icon shows.
        notifyChanged();
    }

    @Override
    public void notifyChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public ElementListAdapter createAdapter(Activity activity, DragHelper dragHelper, ElementListAdapter.Mode mode, Object listener) {
        // Creating another adapter replaces this one, and the earlier adapter then gets no more
        // notifications.
        adapter = new ElementListAdapter(activity, this, mode);
        return adapter;
    }
}
