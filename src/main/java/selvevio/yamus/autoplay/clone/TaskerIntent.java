package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The app's own broadcasts that tell a screen a piece of work has ended; the work is named by its
 * title.
 */
public final class TaskerIntent {
    private static final String ACTION_PREFIX = "selvevio.yamus.autoplay.clone.DONE:";

    private TaskerIntent() {
    }

    public static IntentFilter createFilter(String name) {
        return new IntentFilter(ACTION_PREFIX + name);
    }

    public static Intent create(Context context, String name) {
        return new Intent(ACTION_PREFIX + name).setPackage(context.getPackageName());
    }
}
