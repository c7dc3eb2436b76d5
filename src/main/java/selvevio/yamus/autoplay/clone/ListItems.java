package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * The items of a menu, a spinner or a scene's title bar, as the editors change them.
 */
public interface ListItems {

    /**
     * How many items can be selected (the order of the selection mode spinner).
     */
    enum Mode {
        None,
        Single,
        Multiple
    }

    List<ListItem2> getItems();

    int getItemCount();

    ListItem2 getItem(int index);

    void addItem(ListItem2 item);

    void removeItems(List<Integer> positions);

    /**
     * Moves the items at positions, in their order, to position to (counted before the move).
     */
    void moveItems(List<Integer> positions, int to);

    void select(int index);

    void deselect(int index);

    int getSelectionCount();

    boolean showsSelect();

    void setSelectionMode(Mode mode);

    void setIcon(PackageManager pm, int index, TaskIcon icon);

    /**
     * Tells the list's adapter, if any, that the items changed.
     */
    void notifyChanged();

    ElementListAdapter createAdapter(Activity activity, DragHelper dragHelper, ElementListAdapter.Mode mode, Object listener);
}
