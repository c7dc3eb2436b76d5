package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;
import android.os.Build;
import android.service.quicksettings.TileService;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's quick settings tiles (QstTileService): tile n runs the task named by pref "qstn" and
 * shows the status stored as "qstsn".
 */
public final class QstTasks {
    /**
     * A tile's status; the ordinal is the system's Tile.STATE_* value.
     */
    public enum Status {
        Unavailable,
        Inactive,
        Active
    }

    private static final Set<QstTileService> showing = new HashSet<>();

    private QstTasks() {
    }

    public static int count() {
        return 3;
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isSupported() {
        return isAvailable();
    }

    public static Status getDefault() {
        return Status.Inactive;
    }

    /**
     * What the system sends when a tile is long pressed.
     */
    public static String getIntentAction() {
        return TileService.ACTION_QS_TILE_PREFERENCES;
    }

    public static String getLabel(Resources resources, int n) {
        return getArg0Labels(resources)[n];
    }

    public static String[] getArg0Labels(Resources resources) {
        return resources.getStringArray(R.array.qst_tile_names);
    }

    /**
     * One label per Status, in ordinal order.
     */
    public static String[] getArg2Labels(Resources resources) {
        return resources.getStringArray(R.array.qst_status_names);
    }

    static synchronized void setShowing(QstTileService tile, boolean shown) {
        if (shown) showing.add(tile);
        else showing.remove(tile);
    }

    /**
     * Puts the stored task names and statuses on the tiles shown now; the others read them when
     * they are next shown.
     */
    public static synchronized void save() {
        for (QstTileService tile : showing) tile.refresh();
    }
}
