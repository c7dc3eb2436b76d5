/*
 * Holds the fields every saved item kind shares (name, enabled and lock flags, creation and edit
 * times), which readBase and writeBase read and write under the same keys for each kind. setName,
 * and setEnabled when the value really changes, call markEdited, which stamps the edit time and
 * sets the dirty flag; only setDirty clears that flag again. getLabelRes maps each EntityType to
 * its plural label.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the user's items (profiles, tasks, scenes, variables): a name, enabled and locked
 * flags and the creation and edit times, saved under the same keys by every kind.
 */
public abstract class ListItem {

    public enum EntityType {
        Profile,
        Task,
        Scene,
        Variable
    }

    /**
     * Indexed by EntityType.ordinal(), so the entries must stay in the enum's order; a new type
     * without an entry here makes getLabelRes throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] labelResIds = {
            R.string.word_profiles, R.string.word_tasks, R.string.word_scenes, R.string.word_variables
    };

    private String name;
    private boolean enabled = true;
    private boolean locked;
    private boolean dirty;
    private long creationDate = System.currentTimeMillis();
    /**
     * A new item starts with its edit time equal to its creation time.
     */
    private long editDate = creationDate;

    protected ListItem() {
    }

    protected ListItem(String name) {
        // Goes through setName, so a new named item starts dirty and an empty name is stored as
        // null.
        setName(name);
    }

    public abstract EntityType getEntityType();

    public EntityType getType() {
        return getEntityType();
    }

    public static int getLabelRes(EntityType type) {
        return labelResIds[type.ordinal()];
    }

    protected void readBase(SceneBundle b) {
        name = b.getString("nme");
        enabled = b.getBoolean("on", true);
        locked = b.getBoolean("lck", false);
        // Without "cdate" the creation time is 0, and without "edate" the edit time equals the
        // creation time; reading leaves the dirty flag alone.
        creationDate = b.getLong("cdate", 0);
        editDate = b.getLong("edate", creationDate);
    }

    protected void writeBase(SceneBundle b, int flags) {
        // Only non-default flags are written ("on" only when false, "lck" only when true),
        // matching the defaults readBase falls back to; both dates are always written.
        if (name != null)
            b.put("nme", name);
        if (!enabled)
            b.putBoolean("on", false);
        if (locked)
            b.putBoolean("lck", true);
        b.put("cdate", creationDate);
        b.put("edate", editDate);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // An empty string is stored as null, so hasName is false for "" too. The item is marked
        // edited even when the name does not change.
        this.name = TextUtils.isEmpty(name) ? null : name;
        markEdited();
    }

    public boolean hasName() {
        return name != null;
    }

    public boolean isNamed() {
        return hasName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            markEdited();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // Unlike setEnabled, changing the lock does not mark the item edited.
        this.locked = locked;
    }

    public boolean needsUnlock() {
        return locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void markEdited() {
        editDate = System.currentTimeMillis();
        dirty = true;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getEditDate() {
        return editDate;
    }

    public String describe(Context context, BackupFileStore store) {
        // An unnamed item describes as an empty string.
        return hasName() ? getName() : "";
    }

    public Set<TaskPermission> getPermissions(PackageManager pm) {
        return new HashSet<>();
    }
}
