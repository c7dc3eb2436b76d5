/*
 * Constants for preference file names, keys and defaults, grouped in nested classes. Only
 * getAppCheckDefault depends on the device.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * Preference file names, keys and default values shared by several screens.
 */
public final class PrefDefaults {

    public static final String PRIVATE_PREFS = "private";

    public static final class Dates {
        public static final String KEY_INSTALLDATE = "instd";
        public static final String KEY_INSTALLDATE2 = "vald";

        public static final class Defaults {
            public static final ListItem.EntityType LAST_ENTITY = ListItem.EntityType.Profile;
        }
    }

    public static final class DefaultValues {
        public static final int clockAlarm = 0;
        public static final String lastScene = "";

        public static final class DefaultBools {
            public static final boolean hardwareAccel = true;
            /**
             * This default and themeMaterial are stored as enum ordinals, so reordering those enum
             * constants changes which value the default selects.
             */
            public static final int sortProfiles = Profile.SortOrder.AgeNewestFirst.ordinal();

            public static final class ThemeDefault {
                public static final int themeMaterial = ThemeSettings.ThemeId.Auto.ordinal();
            }
        }

        public static final class DefaultInts {
            /**
             * Usage stats (1) where the system offers them, else accessibility (0).
             */
            public static int getAppCheckDefault(Context context) {
                // Returns 1 when the system returns a usage stats service and 0 when it returns
                // null.
                return context.getSystemService(Context.USAGE_STATS_SERVICE) != null ? 1 : 0;
            }
        }
    }
}
