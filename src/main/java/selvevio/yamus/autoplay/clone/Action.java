/*
 * Building from a code asks ActionSpecs for the spec, sizes args from it and fills each slot
 * through newArg, by the type the catalogue gives for that index. The SceneBundle constructor
 * first builds that fresh layout, then overwrites it with saved values through readArg, and pack
 * writes everything back through packArg. Setters, isArgUsed and describe branch on the runtime
 * class of each argument object. The static permissionsByCode table feeds getRequiredPermissions
 * and addPermissions. describe, gatherVariables and buildTreeNode read the same arguments for
 * display, variable lists and search.
 */
package selvevio.yamus.autoplay.clone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One action of a task: a catalogue code, its arguments (typed as the catalogue says), an
 * optional label and condition, whether the task stops when it fails, and for menus its items.
 */
public class Action implements HasArgs, SceneBundle.Packable {
    /**
     * Progress of the last run, held in status; setStatus sets it, and reset puts it back to null,
     * meaning no run recorded.
     */
    public enum ActionStatus {
        Running,
        Done,
        Failed,
        Skipped
    }

    /**
     * The type tag and version 1 are written by pack and checked by expect when reading, so the
     * two must change together.
     */
    private static final String TYPE_NAME = "Action";
    /**
     * Extra key under which a plugin bundle carries its short summary; setBundleArg stores that
     * text with the bundle.
     */
    private static final String PLUGIN_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    /**
     * A percent sign, then a letter, then letters, digits or underscores: "%Foo_1" matches, while
     * "%1x" and a lone "%" do not.
     */
    private static final Pattern VARIABLE = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*");

    // Android permissions some built-in actions need, by action code.
    private static final Map<Integer, String[]> permissionsByCode = new HashMap<>();

    static {
        // Every code in each of the two loops below maps to the same shared array instance.
        String[] writeSettings = {Manifest.permission.WRITE_SETTINGS};
        String[] overlay = {Manifest.permission.SYSTEM_ALERT_WINDOW};
        for (int code : new int[]{136, 177, 808, 810, 812, 822, 427})
            permissionsByCode.put(code, writeSettings);
        for (int code : new int[]{47, 550, 551, 552, 595, 941, 15})
            permissionsByCode.put(code, overlay);
        // Codes are map keys, so a second put for the same code would replace the first; each code
        // here appears only once.
        permissionsByCode.put(41, new String[]{Manifest.permission.SEND_SMS});
        permissionsByCode.put(42, new String[]{Manifest.permission.SEND_SMS});
        permissionsByCode.put(90, new String[]{Manifest.permission.CALL_PHONE});
        permissionsByCode.put(95, new String[]{Manifest.permission.CALL_PHONE});
        permissionsByCode.put(97, new String[]{Manifest.permission.CALL_PHONE});
        permissionsByCode.put(99, new String[]{Manifest.permission.CALL_PHONE});
        permissionsByCode.put(731, new String[]{Manifest.permission.ANSWER_PHONE_CALLS});
        permissionsByCode.put(733, new String[]{Manifest.permission.ANSWER_PHONE_CALLS});
        permissionsByCode.put(910, new String[]{Manifest.permission.WRITE_CALL_LOG});
        permissionsByCode.put(909, new String[]{Manifest.permission.READ_CONTACTS});
        permissionsByCode.put(567, new String[]{Manifest.permission.WRITE_CALENDAR});
        permissionsByCode.put(101, new String[]{Manifest.permission.CAMERA});
        permissionsByCode.put(455, new String[]{Manifest.permission.RECORD_AUDIO});
        permissionsByCode.put(902, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        permissionsByCode.put(109, new String[]{Manifest.permission.SET_WALLPAPER});
        permissionsByCode.put(18, new String[]{Manifest.permission.KILL_BACKGROUND_PROCESSES});
        permissionsByCode.put(566, new String[]{"com.android.alarm.permission.SET_ALARM"});
        permissionsByCode.put(543, new String[]{"com.android.alarm.permission.SET_ALARM"});
        permissionsByCode.put(61, new String[]{Manifest.permission.VIBRATE});
        permissionsByCode.put(62, new String[]{Manifest.permission.VIBRATE});
        permissionsByCode.put(425, new String[]{Manifest.permission.CHANGE_WIFI_STATE});
        permissionsByCode.put(426, new String[]{Manifest.permission.CHANGE_WIFI_STATE});
        permissionsByCode.put(294, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
        permissionsByCode.put(295, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
        permissionsByCode.put(331, new String[]{Manifest.permission.WRITE_SYNC_SETTINGS});
        permissionsByCode.put(440, new String[]{Manifest.permission.SET_TIME_ZONE});
        permissionsByCode.put(116, new String[]{Manifest.permission.INTERNET});
        permissionsByCode.put(117, new String[]{Manifest.permission.INTERNET});
        permissionsByCode.put(118, new String[]{Manifest.permission.INTERNET});
        // Unlike the two loops above, this loop builds a new array for each code.
        for (int code : new int[]{523, 525, 536, 538})
            permissionsByCode.put(code, new String[]{Manifest.permission.POST_NOTIFICATIONS});
    }

    /**
     * Fixed for the action's life, because args was sized and typed from it.
     */
    private final int code;
    /**
     * One object per catalogue argument. Its length never changes after construction, though
     * setIconArg may replace an element.
     */
    private final Object[] args;
    private String label;
    /**
     * These defaults match both pack, which writes "se" and "on" only when they are false, and the
     * reader's defaults of true. An action left at its defaults therefore saves without these
     * keys.
     */
    private boolean stopOnError = true;
    private boolean enabled = true;
    /**
     * May be null; hasCondition also treats an empty condition as none.
     */
    private FlowTarget condition;
    /**
     * Null unless the action was read with items, or setItems or initGrid ran; pack writes items
     * only when this is non-null.
     */
    private List<ListItem2> items;
    /**
     * Editing model built by initGrid; pack does not save it.
     */
    private GridMode grid;
    private ActionStatus status;

    public Action(int code) {
        this.code = code;
        ActionSpec spec = ActionSpecs.getSpecByCode(code);
        // An unknown code gives a spec of null and so an action with no arguments, which isInvalid
        // then reports. Otherwise the count comes from spec.getPriority(), and each slot gets a
        // fresh empty object of the type getOptionData(i) gives.
        int count = spec == null ? 0 : spec.getPriority();
        args = new Object[count];
        for (int i = 0; i < count; i++)
            args[i] = newArg(spec.getOptionData(i));
    }

    /**
     * Reads a saved action. Arguments the catalogue no longer has are dropped; ones it has
     * gained start unset.
     */
    public Action(SceneBundle b) {
        // Delegating with codeOf sizes and types args from the current catalogue before any saved
        // value is read.
        this(codeOf(b));
        // Checks the tag and version that pack wrote.
        b.expect(TYPE_NAME, 1);
        label = b.getString("lbl");
        stopOnError = b.getBoolean("se", true);
        enabled = b.getBoolean("on", true);
        if (b.has("cond"))
            condition = new FlowTarget(b.getBundle("cond"));
        // Only indices the current catalogue has are looked up, so a saved fifth argument of a now
        // four-argument action is never read. A missing key keeps the empty object made by newArg.
        for (int i = 0; i < args.length; i++) {
            String key = SceneBundle.indexedKey("arg", i);
            if (b.has(key))
                args[i] = readArg(getArgType(i), b.getBundle(key));
        }
        // Whether the index-0 item key exists decides if there are items; without it items stays
        // null, not an empty list.
        if (b.has(SceneBundle.indexedKey("item", 0))) {
            items = new ArrayList<>();
            for (SceneBundle ib : b.getBundleList("item"))
                items.add(new ListItem2(ib));
        }
    }

    public static int codeOf(SceneBundle b) {
        return b.getRequiredInt("code");
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        b.put("code", code);
        if (label != null)
            b.put("lbl", label);
        if (!stopOnError)
            b.putBoolean("se", false);
        if (!enabled)
            b.putBoolean("on", false);
        if (condition != null)
            b.putBundle("cond", condition.pack());
        // Every argument is written, set or not, each under its indexed key.
        for (int i = 0; i < args.length; i++)
            b.putBundle(SceneBundle.indexedKey("arg", i), packArg(args[i], flags));
        if (items != null)
            b.putList("item", items, flags);
        return b;
    }

    /**
     * Type numbers 0 to 4 pick the class, and any other number gives a BundleArg. readArg and
     * packArg must keep the same mapping, or saved arguments read back as the wrong class.
     */
    static Object newArg(int type) {
        switch (type) {
            case 0:
                return new IntArg();
            case 1:
                return new StringArg();
            case 2:
                return new AppArg();
            case 3:
                return new BoolArg();
            case 4:
                return new TaskIcon();
            default:
                return new BundleArg();
        }
    }

    static Object readArg(int type, SceneBundle b) {
        switch (type) {
            case 0:
                return new IntArg(b);
            case 1:
                return new StringArg(b);
            case 2:
                return new AppArg(b);
            case 3:
                return new BoolArg(b);
            case 4:
                return new TaskIcon(b);
            default:
                return new BundleArg(b);
        }
    }

    /**
     * Tests the classes in the same order as newArg; any other class is treated as a BundleArg.
     */
    static SceneBundle packArg(Object arg, int flags) {
        if (arg instanceof IntArg)
            return ((IntArg) arg).pack();
        if (arg instanceof StringArg)
            return ((StringArg) arg).pack();
        if (arg instanceof AppArg)
            return ((AppArg) arg).pack();
        if (arg instanceof BoolArg)
            return ((BoolArg) arg).pack();
        // The icon argument is the only one that receives flags.
        if (arg instanceof TaskIcon)
            return ((TaskIcon) arg).toBundle(flags);
        return ((BundleArg) arg).pack();
    }

    @Override
    public int getCode() {
        return code;
    }

    // An action whose code the catalogue does not know.
    public boolean isInvalid() {
        return ActionSpecs.getSpecByCode(code) == null;
    }

    public String getName() {
        return ActionSpecs.getLabel(code);
    }

    public String getHelpKey() {
        // Uses the spec without a null check, so the code must be known to the catalogue (see
        // isInvalid).
        return ActionSpecs.getSpecByCode(code).getTitle();
    }

    // How a Show Scene action displays its scene (argument 1).
    public int getMode() {
        return getIntArg(1).getValue();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSupported(Context context) {
        return ActionSpecs.isSupported(context, this);
    }

    public boolean hasLabel() {
        // A null label and an empty label both count as none.
        return !TextUtils.isEmpty(label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExpandedLabel(Context context, Bundle localVars) {
        // Expands the label against localVars at call time; the stored label keeps its raw text.
        return VariableExpander.expand(context, label, localVars);
    }

    public boolean stopsOnError() {
        return stopOnError;
    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public boolean hasCondition() {
        return condition != null && !condition.isEmpty();
    }

    public FlowTarget getCondition() {
        return condition;
    }

    public void setConditions(FlowTarget condition) {
        this.condition = condition;
    }

    public ActionStatus getStatus() {
        return status;
    }

    public void setStatus(ActionStatus status) {
        this.status = status;
    }

    // Forgets the state of the last run.
    public void reset() {
        status = null;
    }

    @Override
    public int getArgCount() {
        return args.length;
    }

    @Override
    public int getArgType(int index) {
        // Read from the catalogue on every call rather than from the object in args; readArg
        // relies on this when loading.
        return ActionSpecs.getSpecOptionValue(code, index);
    }

    public String getArgLabel(Resources res, int index) {
        return ActionSpecs.getOptionText(res, code, index);
    }

    // A text or image that must be given and has no value yet is marked in the editor.
    public boolean hasArgMarker(int index) {
        // E.g. a required argument whose object reports no value gets a marker, while a set one or
        // an optional one does not.
        return ActionSpecs.needsInputFlag(code, index) && !isArgUsed(index);
    }

    /**
     * Each class decides for itself whether it holds a value: a TaskIcon counts when it is not
     * empty, and a BundleArg when it has data.
     */
    public boolean isArgUsed(int index) {
        Object arg = args[index];
        if (arg instanceof IntArg)
            return ((IntArg) arg).isSet();
        if (arg instanceof StringArg)
            return ((StringArg) arg).isSet();
        if (arg instanceof AppArg)
            return ((AppArg) arg).isSet();
        if (arg instanceof BoolArg)
            return ((BoolArg) arg).isSet();
        if (arg instanceof TaskIcon)
            return !((TaskIcon) arg).isEmpty();
        return ((BundleArg) arg).hasData();
    }

    /**
     * Arguments the user left alone that have no value take the catalogue's default: a number
     * its spec default, a check box its "true"/"false".
     */
    public void setTouchedArgs(boolean[] touched) {
        // Runs to the shorter of args and touched, so extra flags are ignored and arguments past
        // the end of touched are left as they are.
        for (int i = 0; i < args.length && i < touched.length; i++) {
            if (touched[i] || isArgUsed(i))
                continue;
            String spec = ActionSpecs.getOptionName(code, i);
            // A number takes getOffset(spec) only when getLimit(spec) is not Integer.MAX_VALUE. A
            // check box is set only when its option name is exactly "true" or "false", and takes
            // the value isAllowed gives for it.
            if (args[i] instanceof IntArg && OptionHelper.getLimit(spec) != Integer.MAX_VALUE)
                ((IntArg) args[i]).setValue(OptionHelper.getOffset(spec));
            else if (args[i] instanceof BoolArg && (spec.equals("true") || spec.equals("false")))
                ((BoolArg) args[i]).setValue(OptionHelper.isAllowed(spec));
        }
    }

    // Which picker serves argument index: 2 apps, 4 images, 1 scenes, -1 none.
    public int getPickType(int index) {
        int type = getArgType(index);
        // E.g. type 2 returns 2, type 1 with option label "sname" returns 1, and type 1 with any
        // other label returns -1.
        if (type == 2 || type == 4)
            return type;
        if (type == 1 && ActionSpecs.getOptionLabel(code, index).equals("sname"))
            return 1;
        return -1;
    }

    @Override
    public Object getArg(int index) {
        return args[index];
    }

    /**
     * Sets a text argument, the path of an image argument, or a number argument (a text that is
     * not a number becomes its variable).
     */
    public void setArg(int index, String value) {
        Object arg = args[index];
        if (arg instanceof TaskIcon) {
            ((TaskIcon) arg).setImagePath(value);
        } else if (arg instanceof IntArg) {
            // E.g. " 42 " is trimmed and sets 42, while "%count" fails to parse and is kept as the
            // variable.
            try {
                ((IntArg) arg).setValue(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                ((IntArg) arg).setVariable(value);
            }
        } else {
            ((StringArg) arg).setValue(value);
        }
    }

    // Sets a number argument, or the choice of a three-way (off/on/toggle) argument.
    public void setArg(int index, int value) {
        // For a BoolArg the int is the index of a choice, not a 0/1 truth value.
        if (args[index] instanceof BoolArg)
            ((BoolArg) args[index]).setIndex(value);
        else
            ((IntArg) args[index]).setValue(value);
    }

    public void setArg(int index, boolean value) {
        ((BoolArg) args[index]).setValue(value);
    }

    // setArg under the names parts of the action editor call it by.

    public void setValue(int index, String value) {
        setArg(index, value);
    }

    public void setString(int index, String value) {
        setArg(index, value);
    }

    public void setStringArg(int index, String value) {
        setArg(index, value);
    }

    public void setIntValue(int index, int value) {
        setArg(index, value);
    }

    public void setInt(int index, int value) {
        setArg(index, value);
    }

    public void setIntArg(int index, int value) {
        setArg(index, value);
    }

    public void setChoice(int index, int value) {
        setArg(index, value);
    }

    public void setFlag(int index, boolean value) {
        setArg(index, value);
    }

    public void setBool(int index, boolean value) {
        setArg(index, value);
    }

    public void setIconArg(int index, TaskIcon icon) {
        // A null icon is replaced by an empty TaskIcon, so the slot never holds null for
        // isArgUsed, describeArg and packArg.
        args[index] = icon == null ? new TaskIcon() : icon;
    }

    public void setBundleArg(int index, Bundle bundle) {
        // The blurb is read from the same bundle, and is null when the bundle has none.
        getBundleArg(index).setData(bundle, bundle.getString(PLUGIN_BLURB));
    }

    public void setArgFromText(Context context, int index, String text) {
        getAppArg(index).setFromText(context, text);
    }

    public List<ListItem2> getItems() {
        return items;
    }

    public void setItems(List<ListItem2> items) {
        this.items = items;
    }

    // An editable list over this action's items (menu entries), which it changes in place.
    public void initGrid(Context context, GridMode.GridModeValue mode) {
        // Creates the list first so that the grid and pack share one list; the grid edits whatever
        // list items already holds.
        if (items == null)
            items = new ArrayList<>();
        // Each call replaces any earlier grid.
        grid = new GridMode(context, mode, items);
    }

    public GridMode getGrid() {
        return grid;
    }

    public GridMode getGridModel() {
        return grid;
    }

    public GridMode getBundle() {
        return grid;
    }

    /**
     * Brings references up to date: app labels from the package manager, and an empty scene
     * name argument takes sceneName when the store has that scene.
     */
    public void updateReferences(PackageManager pm, BackupFileStore store, String sceneName) {
        // App arguments refresh their labels on every call. A text argument takes sceneName only
        // when its option label is "sname", it is unset, sceneName is not null and the store
        // already has that scene.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof AppArg) {
                ((AppArg) arg).refreshLabels(pm);
            } else if (arg instanceof StringArg && sceneName != null && !((StringArg) arg).isSet()
                    && ActionSpecs.getOptionLabel(code, i).equals("sname") && store.hasScene(sceneName)) {
                ((StringArg) arg).setValue(sceneName);
            }
        }
    }

    /**
     * The Android permissions this action needs, each with whether it is granted. Adds to into
     * when that is given.
     */
    public Map<String, Boolean> getRequiredPermissions(Context context, Map<String, Boolean> into) {
        // When into is given, that same map is filled and returned, so calls for several actions
        // gather into one map with one entry per permission.
        Map<String, Boolean> perms = into == null ? new HashMap<String, Boolean>() : into;
        // A code missing from the table needs nothing and leaves the map unchanged.
        String[] needed = permissionsByCode.get(code);
        if (needed != null) {
            for (String p : needed)
                perms.put(p, context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
        }
        return perms;
    }

    /**
     * Adds what this action needs: its Android permissions, the plugin app of a plugin action,
     * and the apps of icons it shows.
     */
    public void addPermissions(PackageManager pm, Set<TaskPermission> perms) {
        String[] needed = permissionsByCode.get(code);
        if (needed != null) {
            for (String p : needed)
                perms.add(TaskPermission.forPermission(p));
        }
        // For these codes the text of argument 1 is handed to TaskPermission.forApp, and only when
        // it is set.
        if (ActionSpecs.isCustomAction(code) && getStringArg(1).isSet())
            perms.add(TaskPermission.forApp(getStringArg(1).getValue()));
        for (Object arg : args) {
            if (arg instanceof TaskIcon && !((TaskIcon) arg).isEmpty())
                ((TaskIcon) arg).addPermissions(perms);
        }
    }

    /**
     * Adds each variable this action names (label, arguments, condition) to varmap, with the
     * name of this action among its users.
     */
    public void gatherVariables(Context context, HashMap<String, List<String>> varmap) {
        // Gathers every text that may name a variable first, so one pattern pass covers the label,
        // the arguments and both sides of each condition.
        List<String> texts = new ArrayList<>();
        if (label != null)
            texts.add(label);
        for (Object arg : args) {
            if (arg instanceof StringArg)
                texts.add(((StringArg) arg).getValue());
            else if (arg instanceof IntArg && ((IntArg) arg).isVariable())
                texts.add(((IntArg) arg).getVariable());
        }
        if (condition != null) {
            for (int i = 0; i < condition.size(); i++) {
                texts.add(condition.get(i).getLeft());
                texts.add(condition.get(i).getRight());
            }
        }
        // Users are recorded by action name, so two actions of the same kind count as one user.
        String user = getName();
        for (String text : texts) {
            Matcher m = VARIABLE.matcher(text);
            // E.g. "%a and %b_2" yields %a and %b_2; naming %a twice still lists this action only
            // once under %a.
            while (m.find()) {
                List<String> users = varmap.get(m.group());
                if (users == null)
                    varmap.put(m.group(), users = new ArrayList<>());
                if (!users.contains(user))
                    users.add(user);
            }
        }
    }

    public String describe(Resources r) {
        return describe(r, false);
    }

    /**
     * The action name followed by the values of the arguments the catalogue shows in a
     * description, each after its argument label when showLabels is set.
     */
    public String describe(Resources r, boolean showLabels) {
        StringBuilder sb = new StringBuilder(getName());
        // The spec is used without a null check, so describe expects a known code.
        ActionSpec spec = ActionSpecs.getSpecByCode(code);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // Arguments the spec does not describe, those without a value, and those whose
            // description is empty are all left out.
            if (!spec.isDescribed(i) || !isArgUsed(i))
                continue;
            String value = describeArg(r, i);
            if (TextUtils.isEmpty(value))
                continue;
            parts.add(showLabels ? getArgLabel(r, i) + ":" + value : value);
        }
        // E.g. two shown values give "Name [ a b ]", with labels "Name [ L1:a L2:b ]", and with no
        // shown values just "Name".
        if (!parts.isEmpty())
            sb.append(" [ ").append(TextUtils.join(" ", parts)).append(" ]");
        return sb.toString();
    }

    private String describeArg(Resources r, int i) {
        Object arg = args[i];
        if (arg instanceof IntArg) {
            IntArg ia = (IntArg) arg;
            // A variable prints its name. Otherwise a value inside the choice list prints that
            // choice: with choices {Off, On, Toggle}, 2 gives "Toggle", while 7 or -1 print as the
            // number.
            if (ia.isVariable())
                return ia.getVariable();
            String[] choices = ActionSpecs.getChoices(r, code, i, this);
            if (choices != null && ia.getValue() >= 0 && ia.getValue() < choices.length)
                return choices[ia.getValue()];
            return String.valueOf(ia.getValue());
        }
        if (arg instanceof StringArg)
            return ((StringArg) arg).getValue();
        if (arg instanceof AppArg)
            return TextUtils.join(", ", appLabels((AppArg) arg));
        if (arg instanceof BoolArg) {
            BoolArg ba = (BoolArg) arg;
            // A loopable argument prints the string at its index in the catalogue's array, and
            // nothing when the index is past the end. A plain check box prints its own label when
            // true and nothing when false.
            if (ActionSpecs.isLoopable(code, i)) {
                String[] choices = r.getStringArray(ActionSpecs.getChoicesArrayId(code, i));
                return ba.getIndex() < choices.length ? choices[ba.getIndex()] : "";
            }
            return ba.getValue() ? getArgLabel(r, i) : "";
        }
        if (arg instanceof TaskIcon)
            return ((TaskIcon) arg).getPath();
        return ((BundleArg) arg).describe(false);
    }

    private static List<String> appLabels(AppArg app) {
        List<String> labels = new ArrayList<>();
        // Uses the key at that position when the app has no label.
        for (int i = 0; i < app.getCount(); i++)
            labels.add(app.labelAt(i) != null ? app.labelAt(i) : app.keyAt(i));
        return labels;
    }

    /**
     * A node for this action when the filter matches its name, label or description, else null.
     */
    public TreeNode buildTreeNode(Resources res, TreeFilter filter) {
        // The label counts only when one is set, and matchLabel is passed on to the node. The node
        // shows the label when set, else the description, even when the match was on the name.
        boolean matchLabel = hasLabel() && filter.matches(label);
        if (matchLabel || filter.matches(getName()) || filter.matches(describe(res))) {
            return new TreeNode(TreeNode.NodeKind.Action, hasLabel() ? label : describe(res), null, matchLabel, this);
        }
        return null;
    }
}
