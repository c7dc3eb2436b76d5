package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.datashare.export.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Task extends ListItem implements Importable {
    private int taskId;
    private int priority;
    private int handleMode;
    private String label;
    private TaskTimer timer;
    private TaskIcon icon;
    private boolean stayAwake;
    private long startTime;

    // Dialog timeout handling.
    private int timeout;
    private int defaultAction;
    private String backLabel;

    List<Action> actions = new ArrayList<>();
    private int currentIndex;
    private int flags = 0;
    private long flagTime = 0;
    private TaskExtras extras = null;
    private Set<Integer> flaggedIds = null;
    private Object lock = new Object();
    private int resumeIndex = Integer.MIN_VALUE;
    private int savedIndex = -1;
    private String note = null;
    private int addedCount;
    private int repeatType;
    private long endTime;
    private int parentIndex;
    private TaskSettings settings;
    private ShareInfo shareInfo;
    // The task's local variables while it runs.
    private final Bundle vars = new Bundle();

    public Task(SceneBundle br) {
        repeatType = 0;
        startTime = 0;
        parentIndex = -1;

        settings = null;

        super.readBase(br);

        br.expect(getTypeName(), getSchemaVersion());

        // These defaults (priority 5, repeat type 0, stay awake off) are the values
        // pack leaves out, so a written task reads back the same.
        taskId = br.getRequiredInt("id");
        repeatType = br.getInt("rty", 0);
        priority = br.getInt("pri", 5);
        label = br.getString("lbl");
        stayAwake = br.getBoolean("stayawake", false);

        if (br.has("tmr"))
            timer = new TaskTimer(br.getBundle("tmr"));
        else
            timer = null;

        if (br.has("icn")) {
            SceneBundle trb = br.getBundle("icn");
            icon = new TaskIcon(trb);
        } else
            icon = new TaskIcon();

        handleMode = br.getInt("handle", 0);

        // The dialog fields are only read for handle mode 1. Otherwise timeout and defaultAction
        // stay 0.
        if (handleMode == 1) {
            timeout = br.getInt("timeout", 30);
            defaultAction = br.getInt("default", -1);
            backLabel = br.getString("back");
        }

        String acode;

        int count = 0;

        // Actions are read from consecutive indexed keys until the first missing one. Invalid
        // actions and ones that fail to unpack are dropped, so the actions after them get lower
        // indices than they were saved with.
        while (br.has((acode = SceneBundle.indexedKey("act", count)))) {
            SceneBundle act = br.getBundle(acode);
            try {
                Action action = new Action(act);
                if (!action.isInvalid())
                    actions.add(action);
            } catch (SceneBundle.BundleFormatException e) {
                Log.warn("Task", getDisplayId() + ": action " + count + ": code: " + Action.codeOf(act) + ": unpack failure: " + e.toString());
            } catch (SceneBundle.BundleTypeException e) {
                Log.warn("Task", getDisplayId() + ": action " + count + ": code: " + Action.codeOf(act) + ": unpack failure: " + e.toString());
            }
            count++;
        }

        extras = TaskExtras.fromBundle(br);
    }

    private StringBuilder outputBuffer = null;

    /**
     * typeId must be a valid index into the task type labels array.
     */
    public static String getTypeLabel(Resources resources, int typeId) {
        return ResourceUtils.getStringArray(resources, R.array.task_type_labels)[typeId];
    }

    public static File getTasksDir() {
        return BackupFileStore.getUserDir("tasks");
    }

    /**
     * Returns null when no last task id is stored, store is null, or the id is not in store.
     */
    public static String getLastTask(Context context, BackupFileStore store) {
        int id = Storage.getPrefs(context).getInt("lTsk", -1);
        if (id == -1) {
            Log.info("Task", "no last task recorded");
        } else if (store == null) {
            Log.debug("Task", "getLastTask: data null");
        } else {
            if (store.hasTask(id)) {
                return store.getTaskName(id);
            }
            Log.debug("Task", "getLastTask: unknown task: " + id);
        }
        return null;
    }

    /**
     * Replaces all actions with a single code 551 action that lists the current actions as items.
     * Handle mode is then cleared, so isTimeoutHandle returns false afterwards.
     */
    public void displayTask(BackupFileStore is) {
        Action gpa = new Action(551);

        // Uses the icon grid only when every action is a step option or a marked option at
        // argument 0. Any other action switches to the standard layout.
        GridMode.GridModeValue orientation = GridMode.GridModeValue.IconGrid;
        for (Action action : this.actions) {
            if (!ActionSpecs.isStepOption(action, 0)
                    && !ActionSpecs.isMarkedOption(action, 0)) {
                orientation = GridMode.GridModeValue.Standard;
                break;
            }
        }
        List<ListItem2> lis = new ArrayList<>();
        for (Action action : this.actions) {
            String label;
            TaskIcon icon = null;
            if (ActionSpecs.isStepOption(action, 0)) {
                label = null;
                icon = action.getAppArg(0).getIcon();
            } else if (ActionSpecs.isMarkedOption(action, 0)) {
                label = action.getStringArg(0).getValue();
                Task td = is.getTaskByName(label);
                if (td != null) {
                    TaskIcon ic = td.getIcon();
                    if (!ic.isEmpty())
                        icon = ic;
                }
            } else {
                label = action.getName();
            }
            // An action's own label overrides the derived one, including the null label of a step
            // option.
            if (action.hasLabel())
                label = action.getLabel();
            lis.add(new ListItem2(label, icon, action));
        }

        // An out-of-range defaultAction, such as -1, marks no item.
        if (defaultAction >= 0 && defaultAction < lis.size())
            lis.get(defaultAction).setDefault();

        // The cap of 600 is written back into the field itself.
        if (timeout > 600)
            timeout = 600;

        gpa.setArg(0, hasName() ? getName() : "");

        gpa.setArg(2, orientation.equals(GridMode.GridModeValue.IconGrid)
                ? Layouts.iconGridMenuSceneName() : Layouts.standardMenuSceneName());

        gpa.setArg(3, timeout);
        gpa.setArg(1, backLabel == null ? "" : backLabel);
        gpa.setArg(4, true);

        gpa.setItems(lis);

        // Must come after the loop, which reads this.actions.
        clearActions();
        addAction(gpa);
        handleMode = 0;
    }

    public final List<Action> getActions() {
        return actions;
    }

    public Task(int taskId) {
        this.taskId = taskId;
        priority = 5;
        handleMode = 0;
        label = null;
        timer = null;
        stayAwake = false;
        startTime = 0;
        parentIndex = -1;

        icon = new TaskIcon();
        extras = null;
    }

    /**
     * Created on first use and never written to the bundle.
     */
    public TaskSettings getSettings() {
        if (settings == null)
            settings = new TaskSettings();
        return settings;
    }

    public Bundle getVars() {
        return vars;
    }

    public String getVar(String name) {
        return vars.getString(name);
    }

    public void setVar(String name, String value) {
        vars.putString(name, value);
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(int pi) {
        parentIndex = pi;
    }

    /**
     * Relies on icon being non-null; both constructors set one.
     */
    public boolean hasIcon() {
        return !getIcon().isEmpty();
    }

    public boolean isTimeoutHandle() {
        return handleMode == 1;
    }

    public boolean hasTimer() {
        return getTimer() != null;
    }

    public String getDescription(Resources r) {
        return describeActions(r, 9999, false);
    }

    @Override
    public String describe(Context context, BackupFileStore is) {
        return getDescription(context.getResources());
    }

    /**
     * Same order as the SortOrder constants.
     */
    public static String[] getSortLabels(Resources r) {
        return ResourceUtils.getStrings(r, sortLabelIds);
    }

    /**
     * For example, 1 gives "%par1".
     */
    public static String getParamName(int which) {
        return "%par" + which;
    }

    public String getDisplayName() {
        if (label != null)
            return label;
        return getName();
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    /**
     * An out-of-range index is logged and the action is not added.
     */
    public void insertAction(Action action, int index) {
        try {
            actions.add(index, action);
        } catch (Exception edx) {
            Log.debug("Task", "Can't insert action", edx);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns null past the end. A negative index goes to the list and throws.
     */
    public Action getAction(int i) {
        if (actions.size() <= i) {
            return null;
        }
        return actions.get(i);
    }

    /**
     * Returns false and leaves the list unchanged for an out-of-range index.
     */
    public boolean setAction(int i, Action a) {
        if (i < 0) {
            Log.warn("Task", "setting negative action index "
                    + i +
                    " in task, acode: " + a.getCode());
        } else if (i < actions.size()) {
            actions.set(i, a);
            return true;
        } else {
            Log.warn("Task", "setting action index "
                    + i + ", only " + actions.size() + " in task, acode: " + a.getCode());
        }

        return false;
    }

    public int getActionCount() {
        return actions.size();
    }

    /**
     * Output starts with a newline. Each action gets one line, preceded by a label line when it
     * has a label. At most maxactions actions are listed, and a tab and "..." are added when some
     * were cut.
     */
    public String describeActions(Resources r, int maxactions, boolean showlabels) {
        String desc = "\n";

        int count = Math.min(maxactions, getActionCount());
        for (int i = 0; i < count; i++) {
            try {
                Action o = getAction(i);
                if (o.hasLabel())
                    desc += "\t<" + o.getLabel() + ">\n";
                desc += "\t" + "A" + (i + 1) + ": ";
                desc += o.describe(r, showlabels) + ' ';
                if (o.hasCondition()) {
                    // A condition is shown after the code 37 label, except on a code 37 action
                    // itself.
                    if (o.getCode() != 37)
                        desc += ActionSpecs.getLabel(37) + ' ';
                    desc += "[ " + o.getCondition().describe(r) + " ]";
                }
                desc += "\n";
            } catch (Exception edx) {
                desc += "error getting description";
                Log.debug("Task", "getString", edx);
            }
        }

        if (count < getActionCount())
            desc += "\t...";

        return desc;
    }

    public TaskTimer getTimer() {
        return timer;
    }

    public TaskIcon getIcon() {
        return icon;
    }

    public void clearActions() {
        actions.clear();
    }

    public void setTimer(TaskTimer timer) {
        this.timer = timer;
    }

    public void setIcon(TaskIcon icon) {
        this.icon = icon;
    }

    public int getId() {
        return taskId;
    }

    public void setId(int id) {
        taskId = id;
    }

    public Action removeAction(int i) {
        return actions.remove(i);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * Writes only non-default values, and the constructor's defaults fill the rest back in. Handle
     * mode, the dialog fields, flags, note and run state are not written.
     */
    @Override
    public SceneBundle pack(int boot_context) {
        SceneBundle br = new SceneBundle(getTypeName(), getSchemaVersion());
        super.writeBase(br, boot_context);

        br.put("id", taskId);
        if (priority != 5)
            br.put("pri", priority);
        if (repeatType != 0)
            br.put("rty", repeatType);

        if (label != null)
            br.put("lbl", label);

        if (timer != null)
            br.putBundle("tmr", timer.toBundle(0));

        if (!icon.isEmpty())
            br.putBundle("icn", icon.toBundle(0));

        if (stayAwake)
            br.putBoolean("stayawake", stayAwake);

        br.putList("act", actions, boot_context);

        TaskExtras.write(br, extras, boot_context);

        return br;
    }

    /**
     * -1 when the current action is the last one or beyond it.
     */
    public int getNextActionCode() {
        int acode = -1;
        if (getCurrentIndex() < actions.size() - 1)
            acode = getAction(getCurrentIndex() + 1).getCode();
        return acode;
    }

    /**
     * -1 when at the first action or before it.
     */
    public int getPreviousActionCode() {
        int acode = -1;
        if (getCurrentIndex() > 0)
            acode = getAction(getCurrentIndex() - 1).getCode();
        return acode;
    }

    /**
     * Null for an out-of-range index; only negative values are logged.
     */
    public Action getCurrentAction() {
        Action action = null;
        if (currentIndex < 0)
            Log.warn("Task", "getCurrentAction: negative: " + currentIndex);
        else if (currentIndex < actions.size())
            action = actions.get(currentIndex);

        return action;
    }

    /**
     * Out-of-range indices are still stored. Both too-low and too-high values are logged and set
     * flag 128 with flag 2 set.
     */
    public void setCurrentIndex(int currentIndex) {
        if (currentIndex < 0 || currentIndex >= getActionCount()) {
            Log.warn("Task", "setCurrentAction: negative current action");
            setStateFlag(true);
        }
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Before any setRunning call flagTime is 0, so this returns the current epoch milliseconds.
     */
    public long getFlagAge() {
        return System.currentTimeMillis() - flagTime;
    }

    public boolean isRunning() {
        return (getFlags() & 0x20) > 0;
    }

    /**
     * flagTime is refreshed on both set and clear, so getFlagAge measures from the last change of
     * the running flag.
     */
    public void setRunning(boolean running) {
        setFlag(32, running);

        flagTime = System.currentTimeMillis();
    }

    public boolean isPaused() {
        return (getFlags() & 0x40) > 0;
    }

    public void setPaused(boolean paused) {
        setFlag(64, paused);
    }

    public void clearFlag128() {
        setFlag(128, false);
    }

    public void markFlag4() {
        markFlag(4);
    }

    public void markFlag8() {
        markFlag(8);
    }

    public void markFlag16() {
        markFlag(16);
    }

    public boolean hasFlag8() {
        return (getFlags() & 8) > 0;
    }

    public boolean hasFlag16() {
        return (getFlags() & 0x10) > 0;
    }

    public boolean hasFlag128() {
        return (getFlags() & 0x80) > 0;
    }

    /**
     * Flag 128 records that a state was set; flag 2 holds which one.
     */
    public void setStateFlag(boolean whichState) {
        setFlag(128, true);
        setFlag(2, whichState);
    }

    public void setFlag(int flag, boolean whichState) {
        if (whichState) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    public int getFlags() {
        return flags;
    }

    public void clearFlag(int flag) {
        setFlag(flag, false);
    }

    public void markFlag(int flag) {
        setFlag(flag, true);
    }

    /**
     * True when any bit of which is set in flags.
     */
    public boolean hasFlag(int which) {
        return (which & flags) > 0;
    }

    /**
     * Stepping past the last action sets flag 128 with flag 2 cleared.
     */
    public void advanceCurrentIndex() {
        currentIndex++;
        if (currentIndex >= actions.size())
            setStateFlag(false);
    }

    public void retreatCurrentIndex() {
        currentIndex--;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Whole seconds, truncated; 0 while startTime is unset.
     */
    public int getElapsedSeconds() {
        if (startTime == 0)
            return 0;

        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public boolean isStayAwake() {
        return stayAwake;
    }

    public void setStayAwake(boolean stayAwake) {
        this.stayAwake = stayAwake;
    }

    /**
     * The copy goes through pack, so it carries only what that writes plus the parent
     * index. Flags, flagged ids, run state and the dialog fields start fresh.
     */
    public Task copy() {
        Task to = new Task(pack(0));
        to.setParentIndex(getParentIndex());
        return to;
    }

    public String getDisplayId() {
        if (hasName())
            return getName();
        return String.valueOf(getId());
    }

    public String describeSettings(Resources resources, boolean showAll) {
        StringBuilder builder = new StringBuilder();
        if (showAll || getRepeatType() != 0) {
            if (builder.length() > 0)
                builder.append(", ");
            // getRepeatType must be a valid index into the repeat type array.
            builder.append(ResourceUtils.getStringArray(resources, R.array.macroedit_repeat_type_select)[getRepeatType()]);
        }
        if (showAll || isStayAwake()) {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(resources.getString(R.string.task_stay_awake));
        }
        return builder.toString();
    }

    /**
     * Moves the actions in [start, end) to index to, keeping their order. Example with a0..a6,
     * start 1, end 3, to 5: a1 and a2 are removed, to becomes 4, and the list ends as a0 a3 a4 a5
     * a1 a2 a6.
     */
    public void moveActionRange(int start, int end, int to) {
        List<Action> tmp = new ArrayList<>();
        int length = end - start;
        int ct = length;

        while (ct-- > 0)
            tmp.add(removeAction(start));

        if (to > start)
            to -= length - 1;

        ct = length;
        // Inserting from the last saved action backwards at the same index leaves the range in its
        // original order.
        while (ct-- > 0)
            actions.add(to, tmp.get(ct));
    }

    /**
     * Only the upper bounds are checked, so x and y must be non-negative. y counts after the
     * removal: moving 0 to 2 in a b c gives b c a.
     */
    public void moveAction(int x, int y) {
        if (x > actions.size() - 1) {
            Log.warn("Task", "moveAction: x too large (" + x + ")");
        } else if (y > actions.size() - 1) {
            Log.warn("Task", "moveAction: y too large (" + y + ")");
        } else if (x != y) {
            insertAction(removeAction(x), y);
        }
    }

    /**
     * With flag 8 the caller is read from %caller. Otherwise it is preamble, "=" and the name or
     * "anon", for example "task=anon".
     */
    public static String formatCaller(Task td, String preamble) {
        String caller;
        if (td.hasFlag8())
            caller = td.getVar("%caller");
        else {
            caller = preamble +
                    "=";
            if (td.hasName())
                caller += td.getName();
            else
                caller += "anon";
        }
        return caller;
    }

    // Every action with code 43 must have a code 37 action as its nearest
    // enclosing 37/39 action.
    public boolean checkLoopsBalanced() {
        for (int i = 0; i < actions.size(); i++) {
            Action a = actions.get(i);
            if (a.getCode() == 43) {
                boolean enclosed = false;
                // Innermost first, so the first 37 or 39 met decides; 43s are not tracked in this
                // call.
                for (Action na : getEnclosingActions(i, true, false, true)) {
                    final int code = na.getCode();
                    if (code == 37) {
                        enclosed = true;
                        break;
                    }
                    if (code == 39) {
                        break;
                    }
                }
                if (!enclosed)
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns the blocks open at stop_index, innermost first. Code 37 is always tracked, 39 only
     * with include_ifs and 43 only with include_loops. A 38 closes a 37, first dropping any 43s on
     * top when loops are tracked, and a 40 closes a 39. The action at stop_index is never pushed,
     * and if it is a closer it pops only when if_ok is set.
     */
    public List<Action> getEnclosingActions(int stop_index, boolean include_ifs, boolean include_loops, boolean if_ok) {
        List<Action> enc = new ArrayList<>();

        for (int i = 0; i <= stop_index; i++) {
            Action a = getAction(i);
            int code = a.getCode();
            boolean is_stop = stop_index == i;
            if (!is_stop &&
                    ((include_ifs && code == 39) ||
                            code == 37 ||
                            (include_loops && code == 43))) {
                enc.add(0, a);
            } else if (enc.size() > 0) {
                if (code == 38) {
                    if (include_loops) {
                        while (enc.size() > 0 &&
                                enc.get(0).getCode() == 43)
                            enc.remove(0);
                    }
                    if (enc.size() > 0 &&
                            enc.get(0).getCode() == 37 &&
                            (!is_stop || if_ok)) {
                        enc.remove(0);
                    }
                } else if ((code == 40) &
                        include_ifs && enc.get(0).getCode() == 39
                        && (!is_stop || if_ok))
                    enc.remove(0);
            }
        }

        return enc;
    }

    /**
     * The action count minus the closers added by appendMissingClosers.
     */
    public int getOriginalActionCount() {
        return getActionCount() - addedCount;
    }

    /**
     * Checks that every 38 closes a 37 and every 40 closes a 39 in nesting order, and returns
     * false at the first mismatch, appending nothing. With append set, closers for blocks still
     * open are added innermost first: a 39 followed by a 37 left open appends 38, then 40.
     */
    public boolean appendMissingClosers(boolean append) {
        List<Integer> enclosers = new ArrayList<>();

        boolean wellformed = true;
        for (Action a : getActions()) {
            int code = a.getCode();
            if (code == 39) {
                enclosers.add(0, 40);
            } else if (code == 37) {
                enclosers.add(0, 38);
            } else if (code == 38 || code == 40) {
                if (enclosers.size() <= 0 || enclosers.get(0) != code) {
                    wellformed = false;
                    break;
                }
                enclosers.remove(0);
            }
        }

        if (wellformed && append) {
            for (int a : enclosers) {
                addAction(new Action(a));
                // Counted so that getOriginalActionCount leaves the appended closers out.
                addedCount++;
            }
        }

        return wellformed;
    }

    public int indexOfCodeFrom(int from, int code) {
        for (int i = from; i < actions.size(); i++) {
            if (getAction(i).getCode() == code)
                return i;
        }
        return -1;
    }

    public int lastIndexOfCodeFrom(int from, int code) {
        for (int i = from; i >= 0; i--) {
            if (getAction(i).getCode() == code)
                return i;
        }
        return -1;
    }

    /**
     * Compares each label, expanded with extras, to label exactly and case-sensitively.
     */
    public int findLabelIndex(Context context, String label, Bundle extras) {
        for (int i = 0; i < actions.size(); i++) {
            Action a = getAction(i);
            if (a.hasLabel() && a.getExpandedLabel(context, extras).equals(label))
                return i;
        }

        return -1;
    }

    /**
     * Unexpanded labels with duplicates dropped, in first-seen order.
     */
    public ArrayList<String> getLabels() {
        ArrayList<String> labels = new ArrayList<>();

        for (Action a : actions) {
            if (a.hasLabel()) {
                String l = a.getLabel();
                if (!labels.contains(l))
                    labels.add(l);
            }
        }

        return labels;
    }

    /**
     * ********************* FLAGGED IDs METHODS **************************
     */

    public void addFlaggedId(int id) {
        synchronized (lock) {
            if (flaggedIds == null)
                flaggedIds = new HashSet<>();

            flaggedIds.add(id);
        }
    }

    /**
     * Returns the set held by this task, or null when it has no ids.
     */
    public Set<Integer> getFlaggedIds() {
        synchronized (lock) {
            return flaggedIds;
        }
    }

    /**
     * The set is dropped once it empties, so a non-null set normally has ids.
     */
    public void removeFlaggedId(int id) {
        synchronized (lock) {
            if (flaggedIds != null) {
                flaggedIds.remove(id);
                if (flaggedIds.isEmpty())
                    flaggedIds = null;
            }
        }
    }

    public boolean hasFlaggedIds() {
        synchronized (lock) {
            return flaggedIds != null;
        }
    }

    public boolean isFlagged(int id) {
        synchronized (lock) {
            // hasFlaggedIds takes the same lock again, which Java allows for the thread that holds
            // it.
            return hasFlaggedIds() &&
                    flaggedIds.contains(id);
        }
    }

    /**
     * Adds the ids of to into this task. to must have flagged ids, or a null set reaches addAll.
     */
    public void copyFlaggedIds(Task to) {
        synchronized (lock) {
            if (flaggedIds == null)
                flaggedIds = new HashSet<>();
            flaggedIds.addAll(to.getFlaggedIds());
        }
    }

    public int getResumeIndex() {
        return resumeIndex;
    }

    public void setResumeIndex(int resumeIndex) {
        this.resumeIndex = resumeIndex;
    }

    public int getSavedIndex() {
        return savedIndex;
    }

    public void setSavedIndex(int savedIndex) {
        this.savedIndex = savedIndex;
    }

    public boolean hasNote() {
        return note != null;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Matches by identity, not by equals.
     */
    public int indexOfAction(Action a) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i) == a)
                return i;
        }
        return -1;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Task;
    }

    public static String typeName() {
        return "Task";
    }

    @Override
    public String getTypeName() {
        return typeName();
    }

    @Override
    public String getDescription(Context context, BackupFileStore data) {
        return getDescription(context.getResources());
    }

    @Override
    public void setConfig(ShareInfo info) {
        shareInfo = info;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public static int getSchemaVersion() {
        return 1;
    }

    public enum TaskState {
        RejBad(R.string.dc_task_rejected_bad),
        RejCopy(R.string.dc_task_rejected_copy),
        RejMaxQ(R.string.dc_task_rejected_max_q),
        RejOff(R.string.dc_task_rejected_off),
        Running(R.string.dc_task_running),
        ExitErr(R.string.dc_task_exit_err),
        ExitOK(R.string.dc_task_exit_ok),
        ExitRep(R.string.dc_task_exit_rep),
        ExitKill(R.string.dc_task_exit_kill);
        private int stringResId;

        public int getStringResId() {
            return this.stringResId;
        }

        public String getLabel(Context c) {
            return ResourceUtils.getString(c, getStringResId());
        }

        TaskState(int stringResId) {
            this.stringResId = stringResId;
        }
    }

    private static final int[] sortLabelIds = {
            R.string.ml_sort_age_newest_first, R.string.ml_sort_age_oldest_first,
            R.string.ml_alpha_sort, R.string.ml_user_sort
    };

    @Override
    public Set<TaskPermission> getPermissions(PackageManager pm) {
        HashSet<TaskPermission> perms = new HashSet<>();

        // Icon permissions are only added for a non-empty icon.
        if (hasIcon())
            icon.addPermissions(perms);

        for (Action a : actions) {
            a.addPermissions(pm, perms);
        }

        return perms;
    }

    public boolean hasSupportedAction(Context context) {
        for (Action action : actions) {
            if (action.isSupported(context))
                return true;
        }
        return false;
    }

    public void updateActions(PackageManager pm, BackupFileStore es) {
        for (Action action : actions) {
            action.updateReferences(pm, es, null);
        }
    }

    public TaskExtras getExtras() {
        return extras;
    }

    public void setExtras(TaskExtras extras) {
        this.extras = extras;
    }

    private void ensureOutputBuffer() {
        if (outputBuffer == null) {
            outputBuffer = new StringBuilder();
        }
    }

    public void appendOutput(String m) {
        ensureOutputBuffer();
        outputBuffer.append(m);
    }

    public StringBuilder getOutputBuffer() {
        ensureOutputBuffer();
        return outputBuffer;
    }

    /**
     * Null when nothing was appended, unlike getOutputBuffer, which creates the buffer.
     */
    public String getOutputText() {
        if (outputBuffer == null) {
            return null;
        }
        return outputBuffer.toString();
    }

    /**
     * Returns null when neither the task nor any action matches. If only actions match, the root
     * uses the display id and is not flagged as a label match.
     */
    public TreeNode buildTreeNode(Resources res, TreeFilter filter) {
        TreeNode root = null;

        boolean showLevel = filter.matchesKind(res, TreeNode.NodeKind.UserTask);

        boolean matchLabel =
                hasName() && filter.matches(getName());

        if (showLevel || matchLabel) {
            root = new TreeNode(
                    TreeNode.NodeKind.UserTask,
                    hasName() ? getName() : ResourceUtils.getString(res, R.string.word_anon_short),
                    getIcon(),
                    matchLabel,
                    this);
        }

        for (int i = 0; i < getActionCount(); i++) {
            Action a = actions.get(i);

            TreeNode actionNode = a.buildTreeNode(res, filter);
            if (actionNode != null) {
                if (root == null)
                    root = new TreeNode(
                            TreeNode.NodeKind.UserTask,
                            getDisplayId(),
                            getIcon(),
                            false,
                            this);
                root.addChild(actionNode);
            }
        }

        // root is non-null here because showLevel created it above.
        if (showLevel)
            root.expanded = true;

        return root;
    }

    /**
     * Appends the first argument of every action with code 69 to targets.
     *
     * @return targets, created when it was null and something was added.
     */
    public ArrayList<String> collectTargets(ArrayList<String> targets) {
        for (Action action : actions) {
            if (action.getCode() == 69) {
                if (targets == null) {
                    targets = new ArrayList<>();
                }
                targets.add(action.getStringArg(0).getValue());
            }
        }
        return targets;
    }

    /**
     * Collects Java object name hints from the enabled actions with code 664.
     *
     * @param ctx        A context
     * @param maxActions Index of the last action to look at; negative means all actions.
     */
    public void collectObjectRefs(Context ctx, int maxActions, boolean markForUi, HashMap<String, String> allRefs) {
        int ctr = 0;

        if (maxActions < 0)
            maxActions = getActionCount() - 1;

        Action a;
        while (ctr <= maxActions) {
            a = getAction(ctr);
            ctr++;
            if (!a.isEnabled())
                continue;

            int code = a.getCode();
            if (code == 664) {
                String[] explode = ObjectRefs.parseMapping(VarNameUtil.expand(ctx, a.getStringArg(2).getValue()));
                if (explode != null) {
                    ObjectRefs.init(ctx);
                    String var = VarNameUtil.expand(ctx, a.getStringArg(1).getValue());
                    // A name that still holds % after expansion is not resolved.
                    if (!var.contains("%")) {
                        ObjectRefs.RefResult refResult = ObjectRefs.resolve(ctx, var, ObjectRefs.RefKind.Obj, null, null,
                                null, allRefs, "getJavaObjectRefs");
                        if (refResult.className != null && !refResult.error)
                            addNameHint(allRefs, markForUi, refResult.name, refResult.className);
                    }

                    String name = ObjectRefs.getFunctionName(explode[1], true);
                    if (ObjectRefs.isKnownClass(name))
                        addNameHint(allRefs, markForUi, VarNameUtil.expand(ctx, a.getStringArg(0).getValue()), name);
                    String[] arglist = ObjectRefs.getFunctionArgs(explode[1], true);
                    if (arglist == null)
                        continue;
                    int idx = 3;
                    for (String val : arglist) {
                        addNameHint(allRefs, markForUi, VarNameUtil.expand(ctx, a.getStringArg(idx++).getValue()), val);
                    }
                }
            }
        }
    }

    // Counts the dots after the first character.
    private int countDots(String s) {
        int count = 0;
        // Starting at 1 skips a leading dot, so ".a.b" counts 1.
        int pos = s.indexOf('.', 1);
        while (pos != -1) {
            count++;
            pos = s.indexOf('.', pos + 1);
        }

        return count;
    }

    /**
     * Stores hint as the class hint for the name actionVarArg if the name is usable.
     *
     * @param allRefs      The map holding name hints
     * @param markForUi    If false, names rejected by {@link VarNameUtil#isGlobal(String)} are not added.
     * @param actionVarArg The name to add.
     * @param hint         The hint to add.
     * @return true if the map was changed.
     */
    private boolean addNameHint(HashMap<String, String> allRefs, boolean markForUi,
                                String actionVarArg, String hint) {
        final String v = "addNameHint";
        Log.debug("Task", v + ": " + actionVarArg + " / " + hint + " want local: " + markForUi);

        // Any rejection below leaves allRefs unchanged.
        if (TextUtils.isEmpty(actionVarArg))
            return false;

        if (actionVarArg.contains("%"))
            return false;

        if (ObjectRefs.isReserved(actionVarArg))
            return false;

        if (ObjectRefs.lookup(actionVarArg) != null)
            return false;

        ObjectRefs.RefResult refResult = ObjectRefs.resolve(null, actionVarArg, ObjectRefs.RefKind.Both, null, null,
                null, allRefs, "getJavaObjectRefs");

        if (refResult.error || refResult.incomplete)
            return false;

        // A resolved reference replaces both the name and the hint.
        if (refResult != null && refResult.resolved) {
            hint = refResult.className;
            actionVarArg = refResult.name;
        }

        if (!markForUi && VarNameUtil.isGlobal(actionVarArg)) {
            return false;
        }

        if (!allRefs.containsKey(actionVarArg)) {
            allRefs.put(actionVarArg, hint);
            return true;
        }

        // Under the dot rule, java.lang.String (2 dots) replaces String (0 dots), and an equal
        // count keeps the old hint.
        String prevHint = allRefs.get(actionVarArg);

        // There is an existing hint, so see if the new one is better: prefer an explicit
        // class over a generic one, and a name with more dots over one with fewer.
        if ((prevHint == null)
                || prevHint.equals(Void.class.getName())
                || ((prevHint.equals(Object.class.getName()) && !Object.class.getName().equals(hint)))
                || (countDots(hint) > countDots(prevHint))) {
            allRefs.put(actionVarArg, hint);
            return true;
        }

        return false;
    }

    /**
     * 0 removes %err; any other code is stored as its decimal text.
     */
    public void setErrorCode(int ec) {
        if (ec == 0) {
            getVars().remove("%err");
        } else {
            setVar("%err", String.valueOf(ec));
        }
    }

    public void clearActionStatuses() {
        if (actions != null) {
            for (Action a : actions) {
                a.setStatus((Action.ActionStatus) null);
            }
        }
    }

    public void resetActions() {
        if (actions != null) {
            for (Action action : actions) {
                action.reset();
            }
        }
    }

    public void setActionStatus(int index, Action.ActionStatus status) {
        if (index < 0 || index >= getActionCount())
            Log.warn("Task", "setActionStatus: bad action index: " + index);
        else {
            Action a = getAction(index);
            a.setStatus(status);
        }
    }

    /**
     * start is inclusive and end exclusive. The loop ends at the first index out of range, so a
     * negative start sets nothing.
     */
    public void setActionStatusRange(int start, int end, Action.ActionStatus status) {
        for (int i = start; i >= 0 && i < getActionCount() && i < end; i++) {
            Action a = getAction(i);
            a.setStatus(status);
        }
    }

    /**
     * The array always has limit entries, and those past the action count stay null.
     */
    public Action.ActionStatus[] getActionStatuses(int limit) {
        Action.ActionStatus[] statuses = new Action.ActionStatus[limit];
        int pos = 0;
        while (pos < limit && pos < getActionCount()) {
            Action a = getAction(pos);
            Action.ActionStatus s = a.getStatus();
            statuses[pos] = s;
            pos++;
        }
        return statuses;
    }

    public HashMap<String, List<String>> gatherVariables(Context context, HashMap<String, List<String>> varmap) {
        if (varmap == null) {
            varmap = new HashMap<>();
        }
        for (Action action : getActions()) {
            action.gatherVariables(context, varmap);
        }
        return varmap;
    }

    /**
     * Searches the actions after start, wrapping round, up to and including end: first the
     * labels, then the names, then the descriptions. A goal made only of digits is taken as a
     * 1-based action index.
     *
     * @param res   Resources to use to print action descriptions.
     * @param goal  The text to search for.
     * @param start Index of action to start searching from; -1 means 0. Will not be searched first.
     * @param end   Index to stop searching at; -1 means the last action.
     * @return The index of the match, or -1 if no match was found.
     */
    public int findAction(Resources res, String goal, int start, int end) {

        if (start == -1)
            start = 0;
        if (end == -1)
            end = getActionCount() - 1;

        int found = -1;

        // A digits-only goal is returned as a 0-based index with no range check; "0" gives -1 and
        // falls through to the text searches.
        if (TextUtils.isDigitsOnly(goal)) {
            try {
                int index = Integer.valueOf(goal);
                index--;
                found = index;
            } catch (NumberFormatException e) {
                found = -1;
            }
        }

        // Each search starts just after start, wraps with modulo and stops after visiting end.
        // With 5 actions, start 3 and end 1 visit 4, 0, 1. When start equals end every action is
        // visited, start last. With start and end both -1, index 0 is never visited.
        if (found == -1 && getActionCount() == 0)
            return -1;
        if (found == -1) {
            int offset = start;
            do {
                offset++;
                offset %= getActionCount();
                Action action = getAction(offset);
                if (action.hasLabel()) {
                    // Labels, names and descriptions are lowercased but goal is not, so goal has
                    // to be lowercase to match letters.
                    String label = action.getLabel().toLowerCase();
                    if (label.contains(goal)) {
                        found = offset;
                        break;
                    }
                }
            } while (offset != end);
        }

        if (found == -1) {
            int offset = start;
            do {
                offset++;
                offset %= getActionCount();
                Action action = getAction(offset);
                String sig = action.getName().toLowerCase();
                if (sig.contains(goal)) {
                    found = offset;
                    break;
                }
            } while (offset != end);
        }

        if (found == -1) {
            int offset = start;
            do {
                offset++;
                offset %= getActionCount();
                Action action = getAction(offset);
                String asis = action.describe(res).toLowerCase();
                if (asis.contains(goal)) {
                    found = offset;
                    break;
                }
            } while (offset != end);
        }

        return found;
    }

    public Drawable getIconDrawable(Context context, int w) {
        Drawable d = null;

        if (hasIcon()) {
            TaskIcon icon = getIcon();
            d = icon.loadDrawable(context);
            IconDrawables.decorate(context, icon, d, w);
        }

        return d;
    }

    public enum SortOrder {
        AgeNewestFirst,
        AgeOldestFirst,
        Alpha,
        User
    }

    public void execute(Context context) {
        ExecuteService.runTask(context, this);
    }

    public static class PriorityComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareByPriority((Task) a, (Task) b);
        }

        /**
         * Higher priority sorts first: 7 against 5 gives -1.
         */
        public int compareByPriority(Task t, Task u) {
            final int left = t.getPriority();
            final int right = u.getPriority();
            if (left > right) {
                return -1;
            } else if (left < right) {
                return 1;
            }
            return 0;
        }
    }
}
