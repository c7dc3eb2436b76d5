/*
 * Holds a profile as an array of contexts indexed by slot, a pair of task ids, a priority and a
 * bit set of flags, plus a collapsed flag for the list and a runtime state. pack writes these
 * fields to a SceneBundle, and the SceneBundle constructor reads them back under the same keys, so
 * the two must change together; copy relies on that round trip. The context, task id and flag
 * setters call markEdited, and state and shareInfo are never packed.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Environment;

import com.fenvolia.taskerm.datashare.export.ShareInfo;

import java.io.File;

/**
 * A profile: up to one context per slot (see ProfileContext) and an enter task (slot 0) and an
 * exit task (slot 1), held by id. While all its contexts hold, the profile is active.
 */
public class Profile extends ListItem implements Taskable, Importable {

    public enum SortOrder {
        Alpha,
        AgeNewestFirst,
        AgeOldestFirst,
        ActiveAlpha,
        ActiveContext,
        User
    }

    public static final String TYPE_NAME = "Profile";
    public static final int ENTER = 0;
    public static final int EXIT = 1;

    private static final int FLAG_FLAGGED = 1;
    private static final int FLAG_NEEDS_API = 2;
    private static final int FLAG_HAPTIC = 4;
    private static final int FLAG_UNAVAILABLE = 8;
    private static final int FLAG_DELETE_ON_DISABLE = 16;

    private int id;
    /**
     * A context's index here equals its type: addContext places it by getType, and the bundle
     * constructor and renumberContexts set the type to match the index.
     */
    private final ProfileContext[] contexts = new ProfileContext[ProfileContext.SLOT_COUNT];
    /**
     * A value of -1 marks an empty slot, and hasTask tests for it.
     */
    private final int[] taskIds = {-1, -1};
    private int priority = 5;
    /**
     * Bit set of the FLAG_ constants, saved as "flags". FLAG_UNAVAILABLE is inverted: when the bit
     * is set, the profile is not available.
     */
    private int flags;
    private boolean collapsed;
    private int state;
    private ShareInfo shareInfo;

    public Profile(int id) {
        this.id = id;
    }

    public Profile(SceneBundle b) {
        b.expect(TYPE_NAME, 1);
        readBase(b);
        id = b.getRequiredInt("id");
        // Missing keys fall back to the same values a new profile starts with: -1 for the tasks, 5
        // for the priority, and 0 for the flags.
        taskIds[ENTER] = b.getInt("mid0", -1);
        taskIds[EXIT] = b.getInt("mid1", -1);
        priority = b.getInt("pri", 5);
        flags = b.getInt("flags", 0);
        collapsed = b.getBoolean("col", false);
        for (int slot = 0; slot < contexts.length; slot++) {
            SceneBundle cb = b.getBundle(SceneBundle.indexedKey("ctx", slot));
            if (cb != null) {
                ProfileContext c = ProfileContext.fromBundle(cb);
                // The slot taken from the key overrides the type the context read, so a state
                // stored under slot 5 lands in slot 5 with type 5.
                c.setType(slot);
                contexts[slot] = c;
            }
        }
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        writeBase(b, flags);
        b.put("id", id);
        b.put("mid0", taskIds[ENTER]);
        b.put("mid1", taskIds[EXIT]);
        b.put("pri", priority);
        // this.flags is the profile's bit set. The flags parameter only goes to writeBase and the
        // context bundles.
        b.put("flags", this.flags);
        // Written only when true; reading treats a missing key as false.
        if (collapsed)
            b.putBoolean("col", true);
        for (int slot = 0; slot < contexts.length; slot++)
            if (contexts[slot] != null)
                b.putBundle(SceneBundle.indexedKey("ctx", slot), contexts[slot].toSceneBundle(flags));
        return b;
    }

    /**
     * A copy with the same contexts and task slots under another id.
     */
    public Profile copy(int newId) {
        // The copy is rebuilt from a bundle, so its contexts are new objects. state and shareInfo
        // are not written by pack, so they are not carried over.
        Profile p = new Profile(pack(0));
        p.id = newId;
        return p;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Profile;
    }

    public static String typeName() {
        return TYPE_NAME;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    public int getId() {
        return id;
    }

    public int getProfileId() {
        return getId();
    }

    public void setId(int id) {
        this.id = id;
    }

    // ---- contexts ----

    public ProfileContext getContext(int slot) {
        return contexts[slot];
    }

    public boolean hasContext(int slot) {
        return slot >= 0 && slot < contexts.length && contexts[slot] != null;
    }

    /**
     * Puts the context in the slot of its type, replacing what was there.
     */
    public void addContext(ProfileContext c) {
        // The type must be 0 to 7 or this throws. A second context of the same type replaces the
        // first.
        contexts[c.getType()] = c;
        markEdited();
    }

    public void removeContext(int slot) {
        contexts[slot] = null;
        markEdited();
    }

    /**
     * Moves the states up so that they fill the slots from 4 on without a gap.
     */
    public void renumberContexts() {
        // For example, with slot 4 empty and states in slots 5 and 6, the first state moves to 4
        // and the second to 5, each retyped to match.
        int free = ProfileContext.STATE_FIRST;
        for (int slot = ProfileContext.STATE_FIRST; slot <= ProfileContext.STATE_LAST; slot++) {
            ProfileContext c = contexts[slot];
            if (c != null) {
                contexts[slot] = null;
                c.setType(free);
                contexts[free++] = c;
            }
        }
    }

    public int getContextCount() {
        int count = 0;
        for (ProfileContext c : contexts)
            if (c != null)
                count++;
        return count;
    }

    /**
     * An event profile runs its task once when the event comes; it has no exit task.
     */
    public boolean isSingleTask(Context context) {
        // True exactly when slot 7 holds a context; the Context argument is not used.
        return hasContext(ProfileContext.EVENT);
    }

    // ---- tasks ----

    public int getTaskId(int slot) {
        return taskIds[slot];
    }

    public void setTaskId(int slot, int taskId) {
        taskIds[slot] = taskId;
        markEdited();
    }

    public boolean hasTask(int slot) {
        // Bounds are checked here, unlike getTaskId, which throws for a slot outside 0 and 1.
        return slot >= 0 && slot < taskIds.length && taskIds[slot] != -1;
    }

    public boolean usesTask(int taskId) {
        // Passing -1 returns true when either slot is empty.
        return taskIds[ENTER] == taskId || taskIds[EXIT] == taskId;
    }

    public int getTaskCount() {
        return (hasTask(ENTER) ? 1 : 0) + (hasTask(EXIT) ? 1 : 0);
    }

    // ---- properties ----

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    private boolean hasFlag(int f) {
        return (flags & f) != 0;
    }

    private void setFlag(int f, boolean on) {
        // For example, flags 5 (FLAGGED and HAPTIC) with HAPTIC cleared gives 5 & ~4 = 1.
        // markEdited runs even when the bit does not change.
        flags = on ? flags | f : flags & ~f;
        markEdited();
    }

    public boolean isFlagged() {
        return hasFlag(FLAG_FLAGGED);
    }

    public void setFlagged(boolean on) {
        setFlag(FLAG_FLAGGED, on);
    }

    public boolean needsApi() {
        return hasFlag(FLAG_NEEDS_API);
    }

    public void setNeedsApi(boolean on) {
        setFlag(FLAG_NEEDS_API, on);
    }

    public boolean hasHapticFeedback() {
        return hasFlag(FLAG_HAPTIC);
    }

    public void setHapticFeedback(boolean on) {
        setFlag(FLAG_HAPTIC, on);
    }

    public boolean isAvailable() {
        return !hasFlag(FLAG_UNAVAILABLE);
    }

    public void setAvailable(boolean on) {
        setFlag(FLAG_UNAVAILABLE, !on);
    }

    public boolean isDeleteOnDisable() {
        return hasFlag(FLAG_DELETE_ON_DISABLE);
    }

    public void setDeleteOnDisable(boolean on) {
        setFlag(FLAG_DELETE_ON_DISABLE, on);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void collapse() {
        collapsed = true;
    }

    public void expand() {
        collapsed = false;
    }

    /**
     * 1 while the monitor finds the profile active, 0 otherwise; not saved.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isActive() {
        // Any nonzero state counts as active.
        return state != 0;
    }

    // ---- export ----

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    @Override
    public void setConfig(ShareInfo info) {
        shareInfo = info;
    }

    @Override
    public String getDescription(Context context, BackupFileStore data) {
        return data.describeProfile(this, context, true);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    /**
     * One line per context (or all on one line), optionally led by the name and followed by the
     * on/off state.
     */
    public String describe(Context context, boolean withName, boolean withState, boolean multiLine) {
        // For example, with the name "Home", two contexts, withState true and single-line output,
        // the result is "Home, first, second, " followed by the on/off word.
        String sep = multiLine ? "\n" : ", ";
        StringBuilder sb = new StringBuilder();
        if (withName && hasName())
            sb.append(getName());
        for (ProfileContext c : contexts) {
            if (c != null) {
                // The separator goes only between items, so the text never starts with one.
                if (sb.length() > 0)
                    sb.append(sep);
                sb.append(c.describe(context));
            }
        }
        // The separator is added even when nothing came before, so a profile with no name and no
        // contexts gives text that starts with the separator.
        if (withState)
            sb.append(sep).append(context.getString(isEnabled() ? R.string.word_on : R.string.word_off));
        return sb.toString();
    }

    @Override
    public String describe(Context context, BackupFileStore store) {
        return describe(context, true, false, false);
    }

    public static File getExportDir() {
        return BackupFileStore.getUserDir("profiles");
    }

    /**
     * Where downloaded profile files wait to be imported.
     */
    public static File getImportDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
