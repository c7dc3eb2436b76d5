/*
 * Holds a list of apps, each a String array of package, class and label, as the picker sends and
 * receives them. getName, getValue and getType read slots 0, 1 and 2, and the First, Second and
 * Third getters read entry 0. Unlike AppArg.add, add stores an empty class as it is.
 */
package selvevio.yamus.autoplay.clone;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of chosen apps (package, class, label) as passed to and from the app picker.
 */
public class AppArgs {
    private final List<String[]> apps = new ArrayList<>();

    public AppArgs() {
    }

    public AppArgs(AppArg arg) {
        for (int i = 0; i < arg.getCount(); i++)
            add(arg.keyAt(i), arg.valueAt(i), arg.labelAt(i));
    }

    /**
     * Reads indexed pkg keys until the first missing one, the same keys AppArg uses.
     */
    public AppArgs(SceneBundle b) {
        int i = 0;
        String key;
        while (b.has(key = SceneBundle.indexedKey("pkg", i))) {
            add(b.getString(key), b.getString(SceneBundle.indexedKey("cls", i)), b.getString(SceneBundle.indexedKey("lbl", i)));
            i++;
        }
    }

    public SceneBundle pack() {
        // The type name is "Apps", whereas AppArg writes "App". The entry keys are shared.
        SceneBundle b = new SceneBundle("Apps", 1);
        for (int i = 0; i < apps.size(); i++) {
            b.put(SceneBundle.indexedKey("pkg", i), getName(i));
            if (getValue(i) != null)
                b.put(SceneBundle.indexedKey("cls", i), getValue(i));
            if (getType(i) != null)
                b.put(SceneBundle.indexedKey("lbl", i), getType(i));
        }
        return b;
    }

    public void add(String pkg, String cls, String label) {
        apps.add(new String[]{pkg, cls, label});
    }

    public int getCount() {
        return apps.size();
    }

    public String getName(int i) {
        return apps.get(i)[0];
    }

    public String getValue(int i) {
        return apps.get(i)[1];
    }

    public String getType(int i) {
        return apps.get(i)[2];
    }

    public String getFirst() {
        return getName(0);
    }

    public String getSecond() {
        return getValue(0);
    }

    public String getThird() {
        return getType(0);
    }

    /**
     * Needs at least one entry, because getName(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public AppArg first() {
        AppArg arg = new AppArg();
        arg.add(getFirst(), getSecond(), getThird());
        return arg;
    }
}
