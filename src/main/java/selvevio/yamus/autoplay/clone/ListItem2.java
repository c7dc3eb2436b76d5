/*
 * Holds one item's label, icon, action and selected and enabled flags, and packs them into a
 * SceneBundle of type "ListItem"; the bundle constructor reads the same keys back with matching
 * defaults. The icon is never null, because each constructor and setIcon replace a null or missing
 * icon with an empty TaskIcon, which pack then leaves out.
 */
package selvevio.yamus.autoplay.clone;

/**
 * One item of a menu or list: a label and/or icon, and the action run when it is tapped. The
 * selected item is the menu's default.
 */
public class ListItem2 implements SceneBundle.Packable {
    private String label;
    private TaskIcon icon;
    private Action action;
    private boolean selected;
    private boolean enabled = true;

    public ListItem2(String label, TaskIcon icon, Action action) {
        this.label = label;
        this.icon = icon == null ? new TaskIcon() : icon;
        this.action = action;
    }

    public ListItem2(SceneBundle b) {
        label = b.getString("lbl");
        // A missing "icn" gives an empty icon and a missing "act" gives a null action, matching
        // what pack omits.
        icon = b.has("icn") ? new TaskIcon(b.getBundle("icn")) : new TaskIcon();
        action = b.has("act") ? new Action(b.getBundle("act")) : null;
        selected = b.getBoolean("sel", false);
        enabled = b.getBoolean("on", true);
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle("ListItem", 1);
        // Only non-default values are written: a null label, an empty icon, no action, unselected
        // and enabled all leave their keys out.
        if (label != null)
            b.put("lbl", label);
        if (!icon.isEmpty())
            b.putBundle("icn", icon.toBundle(flags));
        if (action != null)
            b.putBundle("act", action.pack(flags));
        if (selected)
            b.putBoolean("sel", true);
        if (!enabled)
            b.putBoolean("on", false);
        return b;
    }

    public String getLabel() {
        return label;
    }

    public TaskIcon getIcon() {
        return icon;
    }

    public Action getAction() {
        return action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(TaskIcon icon) {
        this.icon = icon == null ? new TaskIcon() : icon;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setDefault() {
        // Same as setSelected(true).
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
