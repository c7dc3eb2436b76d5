package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;

/**
 * One condition of a profile. A profile holds at most one context of each type, except the
 * states, which take the slots 4 to 6: 0 app, 1 time, 2 day, 3 location, 4-6 state, 7 event.
 * A named location context is global: profiles share it by name.
 */
public abstract class ProfileContext {

    public static final int APP = 0;
    public static final int TIME = 1;
    public static final int DAY = 2;
    public static final int LOCATION = 3;
    public static final int STATE_FIRST = 4;
    public static final int STATE_LAST = 6;
    public static final int EVENT = 7;
    public static final int SLOT_COUNT = 8;

    private static final int[] typeIcons = {
            R.attr.iconContextApp, R.attr.iconContextTime, R.attr.iconContextDay, R.attr.iconContextLoc,
            R.attr.iconContextState, R.attr.iconContextState, R.attr.iconContextState, R.attr.iconContextEvent
    };

    private int type;
    private String name;

    protected ProfileContext(int type) {
        this.type = type;
    }

    /**
     * Reads the name and, for a state, its slot, as writeBase wrote them.
     */
    protected ProfileContext(int type, SceneBundle b) {
        this.type = b.getInt("slot", type);
        name = b.getString("nme");
    }

    public abstract SceneBundle toSceneBundle(int flags);

    protected SceneBundle writeBase(SceneBundle b) {
        if (isStateType(type))
            b.put("slot", type);
        if (name != null)
            b.put("nme", name);
        return b;
    }

    /**
     * The context held in a saved bundle, of the class its type names.
     */
    public static ProfileContext fromBundle(SceneBundle b) {
        switch (b.getType()) {
            case AppRef.TYPE_NAME:
                return new AppRef(b);
            case TimeContext.TYPE_NAME:
                return new TimeContext(b);
            case DayContext.TYPE_NAME:
                return new DayContext(b);
            case LocationContext.TYPE_NAME:
                return new LocationContext(b);
            case State.TYPE_NAME:
                return new State(b);
            case TaskerEvent.TYPE_NAME:
                return new TaskerEvent(b);
            default:
                throw new SceneBundle.BundleTypeException("Context", 1, b.getType(), b.getVersion());
        }
    }

    public ProfileContext copy() {
        return fromBundle(toSceneBundle(0));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name == null || name.length() == 0) ? null : name;
    }

    public boolean hasName() {
        return name != null;
    }

    public boolean isNamed() {
        return hasName();
    }

    public boolean isGlobal() {
        return type == LOCATION && hasName();
    }

    public String describe(Context context) {
        String label = getTypeName(context.getResources(), type);
        return hasName() ? label + " " + name : label;
    }

    public static boolean isStateType(int type) {
        return type >= STATE_FIRST && type <= STATE_LAST;
    }

    public static String getTypeName(Resources res, int type) {
        return res.getStringArray(R.array.profile_context_types)[type];
    }

    public static int getTypeIcon(int type) {
        return typeIcons[type];
    }
}
