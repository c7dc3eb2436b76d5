package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The scenes on show, by name. The listener hears of every change.
 */
public final class ActiveScenes {

    private static final Map<String, Scene> shown = new LinkedHashMap<>();
    private static Handler listener = null;

    private ActiveScenes() {
    }

    public static synchronized int count() {
        return shown.size();
    }

    public static synchronized void setListener(Handler handler) {
        listener = handler;
    }

    /** Takes the edited copy of a scene that is on show. */
    public static synchronized void updateScene(Context context, Scene scene) {
        if (shown.containsKey(scene.getName())) {
            shown.put(scene.getName(), scene);
            changed();
        }
    }

    public static synchronized void destroyAll(Context context) {
        shown.clear();
        changed();
    }

    private static void changed() {
        if (listener != null)
            listener.sendEmptyMessage(0);
    }
}
