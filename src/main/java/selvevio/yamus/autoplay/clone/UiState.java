package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * Whether the main screen is open; kept in the state prefs ("uiActive") so the services can see it.
 */
public final class UiState {

    private UiState() {
    }

    public static void setActive(Context context, boolean active) {
        Storage.getStatePrefs(context).edit().putBoolean("uiActive", active).commit();
    }
}
