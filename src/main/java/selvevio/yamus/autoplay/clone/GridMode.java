package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.List;

/**
 * The menu element: a list of items, each shown with the item layout (a sub-scene, argument 4),
 * filled by hand or from a variable. An action with items (a menu or a list of switches) edits
 * them through one of these too.
 */
public class GridMode extends ListElement {

    /**
     * The two menu layouts an action can show its items in.
     */
    public enum GridModeValue {
        Standard,
        IconGrid
    }

    /**
     * The item layouts the template dialog offers, in the order of getTemplateNames.
     */
    public enum Template {
        Text,
        Icon,
        IconText,
        IconGrid
    }

    private final FillSettings fill = new FillSettings(this, 1, 2, 4);

    GridMode(String name) {
        super(ElementType.MENU, name);
        setSelectionMode(Mode.Single);
    }

    public GridMode(SceneBundle b) {
        super(b);
    }

    /**
     * A menu over items (which it changes in place), laid out as mode.
     */
    public GridMode(Context context, GridModeValue mode, List<ListItem2> items) {
        super(ElementType.MENU, getTypeName(context.getResources(), ElementType.MENU), items);
        setSelectionMode(Mode.Single);
        setScene(4, Layouts.create(context, mode == GridModeValue.IconGrid ? Template.IconGrid : Template.IconText));
    }

    public static String[] getTemplateNames(Resources res) {
        return res.getStringArray(R.array.scene_menu_templates);
    }

    @Override
    public FillSettings getFill() {
        return fill;
    }

    @Override
    protected Mode getSelectionMode() {
        return Mode.values()[getInt(3)];
    }

    @Override
    public void setSelectionMode(Mode mode) {
        setInt(3, mode.ordinal());
        super.setSelectionMode(mode);
    }

    /**
     * The layout each item is shown with.
     */
    public Scene getItemScene() {
        return getSceneArg(4);
    }

    public void setItems(List<ListItem2> items) {
        if (items != getItems()) {
            getItems().clear();
            getItems().addAll(items);
        }
        notifyChanged();
    }

    public void enableItem(int index) {
        getItem(index).setEnabled(true);
    }

    public void disableItem(int index) {
        getItem(index).setEnabled(false);
    }

    /**
     * Gives item index its action. Unless this is a later edit of the item, its label and icon
     * follow the action: an app's icon, a task's name and icon, or else the action's name.
     */
    public void setAction(BackupFileStore store, PackageManager pm, int index, Action action, boolean subsequent) {
        action.updateReferences(pm, store, null);
        ListItem2 item = getItem(index);
        item.setAction(action);
        if (!subsequent || item.getLabel() == null || item.getLabel().length() == 0) {
            if (ActionSpecs.isStepOption(action, 0)) {
                item.setIcon(action.getAppArg(0).getIcon());
            } else if (ActionSpecs.isMarkedOption(action, 0)) {
                String name = action.getStringArg(0).getValue();
                item.setLabel(name);
                Task task = store.getTaskByName(name);
                if (task != null && !task.getIcon().isEmpty())
                    item.setIcon(task.getIcon());
            } else {
                item.setLabel(action.hasLabel() ? action.getLabel() : action.getName());
            }
        }
        notifyChanged();
    }
}
