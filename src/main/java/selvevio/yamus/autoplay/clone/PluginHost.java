package selvevio.yamus.autoplay.clone;

import android.os.Bundle;

/**
 * What a plugin may ask for in the configuration bundle it returns.
 */
public final class PluginHost {
    private PluginHost() {
    }

    /**
     * The time, in milliseconds, the plugin asks its action to be given to finish.
     */
    public static final class Extras {
        public static final String TIMEOUT_MS = "plugin.TIMEOUT_MS";

        private Extras() {
        }

        public static boolean hasTimeout(Bundle bundle) {
            return bundle.containsKey(TIMEOUT_MS);
        }

        public static int getTimeoutMs(Bundle bundle) {
            return bundle.getInt(TIMEOUT_MS, 0);
        }

        public static void removeTimeout(Bundle bundle) {
            bundle.remove(TIMEOUT_MS);
        }
    }
}
