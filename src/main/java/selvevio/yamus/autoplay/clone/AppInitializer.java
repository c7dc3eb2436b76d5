package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * Sets up the app's shared data (app list, root check, strings) once per process.
 */
public final class AppInitializer {

    private static boolean done = false;

    private AppInitializer() {
    }

    /** With again, it is set up anew even when that was done before. */
    public static synchronized void init(Context context, boolean again) {
        if (done && !again)
            return;
        AppSelect.reset();
        RootChecker.reinit(context);
        ResourceUtils.reinit(context);
        DataSource.init(context);
        ActionSpecs.initLabels(context);
        done = true;
    }
}
