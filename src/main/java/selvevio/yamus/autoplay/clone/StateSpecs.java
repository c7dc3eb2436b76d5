package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The state catalogue, read from the registered state types.
 */
public final class StateSpecs {
    // The application context, for names asked for without one.
    private static Context appContext;

    private StateSpecs() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Null for a code no state type has.
     */
    public static StateSpec getSpec(int code) {
        StateBase<?, ?, ?> state = StateRegistry.getState(code);
        return state == null ? null : state.getSpec();
    }

    /**
     * The category of the code's spec, -1 for an unknown code.
     */
    public static int getSpecCode(int code) {
        StateSpec spec = getSpec(code);
        return spec == null ? -1 : spec.getCategory();
    }

    public static String getStateName(Resources res, int code) {
        StateSpec spec = getSpec(code);
        return spec == null ? String.valueOf(code) : res.getString(spec.getNameResId());
    }

    /**
     * The names of all state types, in catalogue order.
     */
    public static List<String> getNames(Resources res) {
        List<String> names = new ArrayList<>();
        for (StateBase<?, ?, ?> state : StateRegistry.getAllStates().getAllConfigurables()) {
            names.add(getStateName(res, state.getCode()));
        }
        return names;
    }

    public static String getStateNameByCode(int code) {
        return getStateName(appContext.getResources(), code);
    }
}
