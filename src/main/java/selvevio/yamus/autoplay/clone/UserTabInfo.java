package selvevio.yamus.autoplay.clone;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile tabs of data saved before projects existed: per tab whether it was used, its profile
 * sort, its icon and the order of its profiles ("pid,position" entries). They are kept in the
 * prefs (keys uTab, uTabS, uTabI, uTabP with the tab number) or, in a backup, in usertabs.xml.
 * Main turns each used tab into a project.
 */
public class UserTabInfo {

    private static Map<Integer, ArrayList<String>> profileOrder = null;

    private final boolean used;
    private final int sortIndex;
    private final int icon;

    private UserTabInfo(boolean used, int sortIndex, int icon) {
        this.used = used;
        this.sortIndex = sortIndex;
        this.icon = icon;
    }

    public boolean isUsed() {
        return used;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean hasIcon() {
        return icon != 0;
    }

    public int getIcon() {
        return icon;
    }

    public static void readFromPrefs(SharedPreferences prefs, UserTabInfo[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            if (prefs.contains("uTab" + i)) {
                tabs[i] = new UserTabInfo(prefs.getBoolean("uTab" + i, false), prefs.getInt("uTabS" + i, 0),
                        prefs.getInt("uTabI" + i, 0));
                addOrder(i, prefs.getString("uTabP" + i, ""));
            }
        }
    }

    public static void readFromFile(File dir, String name, UserTabInfo[] tabs) {
        File file = new File(dir, name);
        SceneBundle b = file.exists() ? SceneBundle.readFile(file) : null;
        if (b == null)
            return;
        for (int i = 0; i < tabs.length; i++) {
            if (b.has("uTab" + i)) {
                tabs[i] = new UserTabInfo(b.getBoolean("uTab" + i, false), b.getInt("uTabS" + i, 0), b.getInt("uTabI" + i, 0));
                addOrder(i, b.getString("uTabP" + i, ""));
            }
        }
    }

    /** Writes the tabs still held in the prefs to a file, so a backup keeps them; nothing when none. */
    public static void save(SharedPreferences prefs, File dir, String name) {
        SceneBundle b = new SceneBundle("UserTabs", 1);
        boolean any = false;
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("uTab"))
                continue;
            any = true;
            Object value = prefs.getAll().get(key);
            if (value instanceof Boolean)
                b.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                b.put(key, (Integer) value);
            else
                b.put(key, String.valueOf(value));
        }
        if (any)
            b.writeFile(new File(dir, name), 0);
    }

    private static void addOrder(int tab, String entries) {
        if (entries.length() == 0)
            return;
        if (profileOrder == null)
            profileOrder = new HashMap<>();
        profileOrder.put(tab, new ArrayList<>(Arrays.asList(entries.split(";"))));
    }

    public static void clearPrefs(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet())
            if (key.startsWith("uTab"))
                editor.remove(key);
        editor.commit();
    }

    /** Tab number to "pid,position" entries, or null when no tab had an order. */
    public static Map<Integer, ArrayList<String>> getProfileOrder() {
        return profileOrder;
    }

    public static void reset() {
        profileOrder = null;
    }
}
