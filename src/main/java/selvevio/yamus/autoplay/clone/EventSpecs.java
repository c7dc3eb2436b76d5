package selvevio.yamus.autoplay.clone;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The event catalogue: what the event editor and the monitor need to know about an event code,
 * read from the registered event types.
 */
public class EventSpecs {
    // The application context, for names asked for without one.
    private static Context appContext;

    protected EventSpecs() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Null for a code no event type has.
     */
    public static EventSpec getSpec(int code) {
        EventBase<?, ?, ?, ?> event = EventRegistry.getEvent(code);
        return event == null ? null : event.getSpec();
    }

    /**
     * The category of the code's spec, -1 for an unknown code.
     */
    public static int getSpecCode(int code) {
        return getCategory(code);
    }

    public static int getCategory(int code) {
        EventSpec spec = getSpec(code);
        return spec == null ? -1 : spec.getCategory();
    }

    public static String getEventName(Resources res, int code) {
        EventSpec spec = getSpec(code);
        return spec == null ? String.valueOf(code) : res.getString(spec.getNameResId());
    }

    /**
     * The names of all event types, in catalogue order.
     */
    public static List<String> getNames(Resources res) {
        List<String> names = new ArrayList<>();
        for (EventBase<?, ?, ?, ?> event : EventRegistry.getAllEvents().getAllConfigurables()) {
            names.add(getEventName(res, event.getCode()));
        }
        return names;
    }

    public static String getEventNameByCode(int code) {
        return getEventName(appContext.getResources(), code);
    }

    public static String getArgKind(int code, int arg) {
        return getSpec(code).getArgKind(arg);
    }

    /**
     * The spec, as what there is to edit beyond the arguments; null for an unknown code.
     */
    public static Object getArgSpec(int code) {
        return getSpec(code);
    }

    public static boolean needsAccessibility(TaskerEvent event) {
        return requiredPermissions(event).contains(Manifest.permission.BIND_ACCESSIBILITY_SERVICE);
    }

    /**
     * The event needs notification access (PermissionArgs' pseudo permission for it).
     */
    public static boolean needsNotificationListener(int code) {
        return requiredPermissions(new TaskerEvent(code)).contains("android.permission.NOTIFICATION_ACCESS");
    }

    private static List<String> requiredPermissions(TaskerEvent event) {
        EventBase<?, ?, ?, ?> base = EventRegistry.getEvent(event.getCode());
        String[] permissions = base == null ? null : permissionsOf(base, event);
        return Arrays.asList(permissions == null ? new String[0] : permissions);
    }

    private static <T> String[] permissionsOf(EventBase<T, ?, ?, ?> base, TaskerEvent event) {
        return base.getRequiredPermissions(appContext, base.toInput(event, appContext));
    }

    public static boolean supportsPriority(int code) {
        EventSpec spec = getSpec(code);
        return spec != null && spec.supportsPriority();
    }

    public static boolean supportsAbort(int code) {
        EventSpec spec = getSpec(code);
        return spec != null && spec.supportsAbort();
    }

    /**
     * Codes the catalogue does not have belong to plugins.
     */
    public static boolean isPlugin(int code) {
        return getSpec(code) == null;
    }

    /**
     * The number of lines of a text argument ("kind:lines" spec), 1 when not given.
     */
    public static int getLines(int code, int arg) {
        return getSpec(code).getArgNumber(arg, 1, 1);
    }

    public static boolean isStringRequired(int code, int arg) {
        return !getSpec(code).isOptional(arg);
    }

    public static boolean isNumRequired(int code, int arg) {
        return !getSpec(code).isOptional(arg);
    }

    /**
     * The spinner choices of a number argument, or null when it is entered as a number.
     */
    public static String[] getOptions(Resources res, int code, int arg, TaskerEvent event) {
        EventBase<?, ?, ?, ?> base = EventRegistry.getEvent(code);
        Integer arrayResId = base == null ? null : base.getSources(res, arg, event);
        return arrayResId == null ? null : res.getStringArray(arrayResId);
    }

    /**
     * Integer.MIN_VALUE when the argument has no default.
     */
    public static int getDefaultInt(int code, int arg) {
        return getSpec(code).isOptional(arg) ? Integer.MIN_VALUE : getMinInt(code, arg);
    }

    public static int getMaxInt(int code, int arg) {
        return getSpec(code).getArgNumber(arg, 1, Integer.MAX_VALUE);
    }

    public static int getMinInt(int code, int arg) {
        return getSpec(code).getArgNumber(arg, 0, 0);
    }

    public static String formatValue(Context context, int code, int arg, int value) {
        return String.valueOf(value);
    }

    /**
     * Reads "x, y, z" triples of a recorded gesture into the lists; false when the text is not
     * such a list.
     */
    public static boolean parseGesture(String text, List<Float> x, List<Float> y, List<Float> z) {
        String[] parts = text.split(",");
        if (parts.length % 3 != 0) {
            return false;
        }
        try {
            for (int i = 0; i < parts.length; i += 3) {
                x.add(Float.parseFloat(parts[i].trim()));
                y.add(Float.parseFloat(parts[i + 1].trim()));
                z.add(Float.parseFloat(parts[i + 2].trim()));
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
