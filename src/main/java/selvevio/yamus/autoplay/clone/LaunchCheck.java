package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * How the app in the foreground is found.
 */
public final class LaunchCheck {
    private LaunchCheck() {
    }

    /**
     * True when the check polls the usage stats, which exist from Lollipop on (app check method 1).
     */
    public static boolean isPostLollipop(Context context) {
        return Storage.isPostLollipop() && Settings.getAppCheckMethod(context, Storage.getPrefs(context)) == 1;
    }
}
