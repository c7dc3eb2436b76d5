/*
 * Checks variable names and references with regular expressions, lists built-in variables ordered
 * by how often each was picked, inserts a picked name into a text field, and reads and writes
 * global values. Use counts live in the "varuse" preferences, keyed by built-in name; recordUse
 * raises them and listVariables sorts by them. Call prepare before a picker dialog opens so
 * insertName can use the remembered cursor position; insertName then clears it. expand and the
 * user-variable lists read the same "vars" store that setValue and deleteVariable change.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variable names and the values of global variables. A name is % followed by a letter and at
 * least one more letter, digit or underscore. All lower case: local to a task run; any upper
 * case: global; all upper case: built in. Global values are kept in the "vars" preferences.
 */
public final class VarNameUtil {

    /**
     * Intent extra key under which attachVariables passes the sorted name list.
     */
    public static final String EXTRA_VARIABLES = "relvars";

    private static final String PREFS = "vars";
    private static final String USE_PREFS = "varuse";

    /**
     * Needs at least two characters after %, so %a is not a name but %ab is; an underscore or
     * digit is allowed only after the first letter.
     */
    private static final Pattern NAME = Pattern.compile("%[A-Za-z][A-Za-z0-9_]+");
    /**
     * The optional part in parentheses may be a number, #, <, >, *, #? followed by anything, a
     * range such as 2:5, 2: or :5, or another variable name; %arr(2:) matches through \d+:\d* and
     * %arr(:3) through :\d+.
     */
    private static final Pattern REF = Pattern.compile("%[A-Za-z][A-Za-z0-9_]+(\\((\\d+|#|<|>|\\*|#\\?.*|\\d+:\\d*|:\\d+|%[A-Za-z][A-Za-z0-9_]+)\\))?");

    /**
     * Accepts only single-element forms: a number, #, <, > or a variable index. Ranges, * and #?
     * are excluded, so %arr(1:2) fails here.
     */
    private static final Pattern SINGLE_REF = Pattern.compile("%[A-Za-z][A-Za-z0-9_]+\\((\\d+|#|<|>|%[A-Za-z][A-Za-z0-9_]+)\\)");

    /**
     * builtinName, isAvailable, listVariables and recordUse address a built-in by its position in
     * this array, so reordering it changes which variable an index means.
     */
    private static final String[] BUILTINS = {
            "%AIR", "%AIRR", "%BATT", "%BLUE", "%BRIGHT", "%CALS", "%CALTITLE", "%CALDESCR", "%CALLOC",
            "%CNAME", "%CNUM", "%CDATE", "%CTIME", "%CDUR", "%CELLID", "%CELLSIG", "%CELLSRV", "%CLIP",
            "%CONAME", "%CONUM", "%CODATE", "%COTIME", "%CODUR", "%CPUFREQ", "%CPUGOV", "%DATE", "%DAYM",
            "%DAYW", "%DEVID", "%DEVMAN", "%DEVMOD", "%DEVPROD", "%DEVTID", "%EFROM", "%ESUBJ", "%EDATE",
            "%ETIME", "%HEART", "%HTTPR", "%HTTPD", "%HUMIDITY", "%INTERRUPT", "%KEYG", "%LAPP", "%LIGHT",
            "%LOC", "%LOCACC", "%LOCALT", "%LOCSPD", "%LOCTMS", "%LOCN", "%LOCNACC", "%LOCNTMS", "%MFIELD",
            "%MTRACK", "%MUTED", "%NIGHT", "%NTITLE", "%PACTIVE", "%PENABLED", "%PRESSURE", "%ROOT",
            "%SCREEN", "%SDK", "%SILENT", "%SIMNUM", "%SIMSTATE", "%SPEECH", "%TEMP", "%TETHER", "%TIME",
            "%TIMEMS", "%TIMES", "%TNET", "%TRUN", "%UPS", "%VOLA", "%VOLC", "%VOLD", "%VOLM", "%VOLN",
            "%VOLR", "%VOLS", "%WIFI", "%WIFII", "%WIN"
    };

    /**
     * isDynamic consults this set, and when dynamicOnly is set, listVariables keeps only the
     * BUILTINS entries that appear here.
     */
    private static final Set<String> DYNAMIC = new HashSet<>(Arrays.asList(
            "%AIR", "%BATT", "%BLUE", "%BRIGHT", "%CELLID", "%CELLSIG", "%CELLSRV", "%CLIP", "%HEART",
            "%HUMIDITY", "%INTERRUPT", "%KEYG", "%LIGHT", "%LOC", "%LOCN", "%MFIELD", "%MUTED", "%NIGHT",
            "%NTITLE", "%PACTIVE", "%PENABLED", "%PRESSURE", "%SCREEN", "%SILENT", "%SPEECH", "%TEMP",
            "%TETHER", "%TIME", "%TRUN", "%TNET", "%VOLA", "%VOLC", "%VOLD", "%VOLM", "%VOLN", "%VOLR",
            "%VOLS", "%WIFI", "%WIFII", "%WIN"));

    /**
     * Field and cursor position saved by prepare and used, then reset, by insertName; -1 means
     * none is saved. Because these are static, every caller shares one saved position.
     */
    private static EditText cursorField;
    private static int cursorPos = -1;

    private VarNameUtil() {
    }

    // ---- names ----

    public static boolean isValidVarName(String s) {
        // matches() needs the whole string to be a name, so "%ab c" fails.
        return s != null && NAME.matcher(s).matches();
    }

    /**
     * A name, or an array element reference such as %arr(2), %arr(#) or %arr(%index).
     */
    public static boolean isValidVarRef(String s) {
        return s != null && REF.matcher(s).matches();
    }

    public static boolean isArrayReference(String s) {
        // Only a reference with an index part ends in ')', because a plain name cannot hold
        // parentheses.
        return isValidVarRef(s) && s.endsWith(")");
    }

    /**
     * A name, or a reference to one element of an array (not to a range or to all of it).
     */
    public static boolean isVarOrSingleArrayRef(String s) {
        return isValidVarName(s) || (s != null && SINGLE_REF.matcher(s).matches());
    }

    public static boolean looksLikeVar(String s) {
        // Checks only the leading %, so "%" alone or "%1" count; isValidVarName is the check for a
        // real name.
        return s != null && s.startsWith("%");
    }

    public static boolean looksLikeVariable(String s) {
        return looksLikeVar(s);
    }

    public static boolean isValidName(String s) {
        return isValidVarName(s);
    }

    public static boolean isValidVariableName(String s) {
        return isValidVarName(s);
    }

    public static boolean containsVar(String s) {
        // find() accepts a name anywhere in the text, so "x %ab y" is true.
        return s != null && NAME.matcher(s).find();
    }

    public static boolean isLocal(String name) {
        // A name with no upper-case letter is local: %my_var is local, %My_var is global. Digits
        // and underscores count neither way.
        return isValidVarName(name) && name.equals(name.toLowerCase());
    }

    public static boolean isGlobal(String name) {
        return isValidVarName(name) && !name.equals(name.toLowerCase());
    }

    public static boolean isBuiltIn(String name) {
        // %BATT is built in and global, while %Batt is global but not built in; membership in
        // BUILTINS is not checked.
        return isValidVarName(name) && name.equals(name.toUpperCase()) && name.matches(".*[A-Z].*");
    }

    public static boolean isDynamic(String name) {
        // Exact, case-sensitive lookup: %batt is not dynamic.
        return DYNAMIC.contains(name);
    }

    public static boolean hasLocalVar(String s) {
        if (s == null)
            return false;
        Matcher m = NAME.matcher(s);
        // Stops at the first local name; a text holding only globals, such as "%A1 and %Bx", gives
        // false.
        while (m.find())
            if (isLocal(m.group()))
                return true;
        return false;
    }

    public static String toLocalName(String name) {
        return name.toLowerCase();
    }

    // ---- built-in variables ----

    public static String builtinName(int index) {
        // An index outside BUILTINS throws ArrayIndexOutOfBoundsException; isAvailable and
        // recordUse check the range instead.
        return BUILTINS[index];
    }

    /**
     * Whether the device has what the built-in variable reports on (any other variable is).
     */
    public static boolean isAvailable(Context context, int index) {
        // An index outside BUILTINS names no built-in, so it counts as available.
        if (index < 0 || index >= BUILTINS.length)
            return true;
        PackageManager pm = context.getPackageManager();
        String name = BUILTINS[index];
        // The prefixes are broad: %CNAME, %CONUM, %CDATE, %CTIME and the other call entries
        // starting with these letters all need telephony.
        if (name.startsWith("%CELL") || name.startsWith("%SIM") || name.startsWith("%CN") || name.startsWith("%CO")
                || name.startsWith("%CD") || name.startsWith("%CT") || name.equals("%TNET"))
            return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (name.equals("%BLUE"))
            return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        // The %LOC prefix covers %LOC, %LOCACC, %LOCN and the other location variables.
        if (name.startsWith("%LOC"))
            return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
        if (name.equals("%LIGHT"))
            return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        if (name.equals("%HEART"))
            return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE);
        // Any name not matched above, such as %BATT, is taken as present.
        return true;
    }

    /**
     * Fills nums with the built-in variable numbers in list order (most used first, then by
     * name, only dynamic ones if asked) and returns their names in the same order.
     */
    public static String[] listVariables(Context context, List<Integer> nums, boolean dynamicOnly) {
        final SharedPreferences uses = context.getSharedPreferences(USE_PREFS, Context.MODE_PRIVATE);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < BUILTINS.length; i++)
            if (!dynamicOnly || isDynamic(BUILTINS[i]))
                order.add(i);
        // Higher use count comes first, and ties, including never-used variables at 0, fall back
        // to name order. For example, %TIME used 3 times comes before %BATT used once, and two
        // unused ones sort %AIR before %BATT.
        Collections.sort(order, (a, b) -> {
            int ua = uses.getInt(BUILTINS[a], 0);
            int ub = uses.getInt(BUILTINS[b], 0);
            return ua != ub ? ub - ua : BUILTINS[a].compareTo(BUILTINS[b]);
        });
        // nums is cleared and refilled so that nums.get(i) is the BUILTINS index of names[i],
        // letting a caller map a chosen row back to its index.
        nums.clear();
        nums.addAll(order);
        String[] names = new String[order.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = BUILTINS[order.get(i)];
        return names;
    }

    public static void recordUse(Context context, int index) {
        // Indexes outside BUILTINS are ignored.
        if (index < 0 || index >= BUILTINS.length)
            return;
        SharedPreferences uses = context.getSharedPreferences(USE_PREFS, Context.MODE_PRIVATE);
        // Reads, increments and writes back with apply(), so a count such as %BATT's goes 0, 1, 2,
        // and listVariables sorts by it.
        uses.edit().putInt(BUILTINS[index], uses.getInt(BUILTINS[index], 0) + 1).apply();
    }

    // ---- inserting into a text field ----

    /**
     * Remembers where the cursor of the field is, for insertName after a picker dialog.
     */
    public static void prepare(EditText field) {
        cursorField = field;
        // A null field clears the saved state; getSelectionStart gives -1 when the field has no
        // selection.
        cursorPos = field == null ? -1 : field.getSelectionStart();
    }

    public static void insertName(Context context, String name, EditText target) {
        // The saved position applies only to the same field prepare saw; any other target uses its
        // own cursor.
        int pos = (target == cursorField && cursorPos >= 0) ? cursorPos : target.getSelectionStart();
        // A negative or past-the-end position, such as one saved before the text was shortened,
        // appends at the end instead.
        if (pos < 0 || pos > target.length())
            pos = target.length();
        target.getText().insert(pos, name);
        // The cursor moves behind the inserted name: inserting %ab at 3 leaves it at 6.
        target.setSelection(pos + name.length());
        // The saved state is one-shot, so a later insert without prepare uses the field's own
        // cursor.
        cursorField = null;
        cursorPos = -1;
    }

    // ---- global values ----

    private static SharedPreferences values(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String name) {
        // Gives null for an unset variable, which expand leaves as written.
        return values(context).getString(name, null);
    }

    public static void setValue(Context context, String name, String value, String caller) {
        Log.debug("VarNameUtil", caller + ": set " + name);
        values(context).edit().putString(name, value).commit();
    }

    /**
     * Sets a local variable in the task's variables (when given) or else a global one.
     */
    public static void setVariable(Context context, String name, String value, boolean allowLocal, Bundle taskVars, String caller) {
        // A name goes to taskVars only when it is lower case, a bundle is given and local use is
        // allowed. Anything else, including a local name with no bundle, is written to the global
        // store.
        if (allowLocal && taskVars != null && isLocal(name))
            taskVars.putString(name, value);
        else
            setValue(context, name, value, caller);
    }

    public static void deleteVariable(Context context, String name) {
        values(context).edit().remove(name).commit();
    }

    public static void clearAll(Context context) {
        values(context).edit().clear().commit();
    }

    /**
     * The global variables set by the user, by name.
     */
    public static Map<String, String> getGlobalVariables(Context context) {
        // Keys compare ignoring case: they sort that way, and two stored names differing only in
        // case collapse into one entry, keeping whichever getAll yields last.
        Map<String, String> vars = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, ?> e : values(context).getAll().entrySet())
            vars.put(e.getKey(), String.valueOf(e.getValue()));
        return vars;
    }

    /**
     * Names of the user's global variables and of the variables the data refers to.
     */
    public static List<String> getUserVariables(Context context, BackupFileStore data) {
        // The HashSet is case-sensitive, unlike the TreeMap keys it starts from, so %Ab from the
        // data is added beside a stored %AB.
        Set<String> names = new HashSet<>(getGlobalVariables(context).keySet());
        // Only global names from the data that are not all upper case are added, so local names
        // and built-ins such as %BATT are left out.
        if (data != null)
            for (String n : data.getReferencedVariables(context, -2))
                if (isGlobal(n) && !isBuiltIn(n))
                    names.add(n);
        List<String> list = new ArrayList<>(names);
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        return list;
    }

    public static String[] names(Context context, BackupFileStore data) {
        return getUserVariables(context, data).toArray(new String[0]);
    }

    /**
     * Hands the user variable names to an editor for its variable picker.
     */
    public static void attachVariables(Context context, BackupFileStore data, Intent intent) {
        intent.putStringArrayListExtra(EXTRA_VARIABLES, new ArrayList<>(getUserVariables(context, data)));
    }

    public static boolean isReferenced(Context context, String name) {
        // Fetches the references through BackupFileStore.get on every call; VariableAdapter calls
        // this once per listed variable.
        return BackupFileStore.get(context).getReferencedVariables(context, -2).contains(name);
    }

    public static String toDisplayText(Context context, String name) {
        // Returns the name unchanged; VariableAdapter shows each row's name through it.
        return name;
    }

    /**
     * Replaces the global variables in s by their values; unset ones stay as they are.
     */
    public static String expand(Context context, String s) {
        // Returns early, with the same string object, when no name is present.
        if (s == null || !containsVar(s))
            return s;
        Matcher m = NAME.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Only global names are looked up, and local ones such as %abc are copied as written,
            // unlike VariableExpander, which also reads task-local values.
            String value = isGlobal(m.group()) ? getValue(context, m.group()) : null;
            // quoteReplacement keeps $ and \ in a value literal; otherwise a value such as "$5"
            // would be read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        // Copies the text after the last match, so "a %Xy b" keeps its trailing " b".
        m.appendTail(sb);
        return sb.toString();
    }
}
