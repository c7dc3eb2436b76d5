/*
 * Each subclass fixes a tile index (0, 1 or 2), which picks the task name and status stored for
 * that tile. While the system listens to a tile, its service is registered with QstTasks so that
 * QstTasks.save() can refresh it. refresh puts the stored name, or the tile's default label when
 * there is none, and the stored status on the tile. A tap looks the task up by name and runs it,
 * or shows an error naming the tile or the missing task.
 */
package selvevio.yamus.autoplay.clone;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

/**
 * A quick settings tile of the app (one service per tile): a tap runs the tile's task.
 */
public abstract class QstTileService extends TileService {
    public static final class First extends QstTileService {
        public First() {
            super(0);
        }
    }

    public static final class Second extends QstTileService {
        public Second() {
            super(1);
        }
    }

    public static final class Third extends QstTileService {
        public Third() {
            super(2);
        }
    }

    private final int index;

    QstTileService(int index) {
        this.index = index;
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Register before refreshing, so a save() that comes during or after this first refresh
        // reaches the tile.
        QstTasks.setShowing(this, true);
        refresh();
    }

    @Override
    public void onStopListening() {
        // Unregister before the tile stops listening, so save() does not update a tile that is no
        // longer shown.
        QstTasks.setShowing(this, false);
        super.onStopListening();
    }

    @Override
    public void onClick() {
        String name = Settings.getQstTask(this, index);
        // An empty name skips the lookup; the error below then names the tile instead of a task.
        Task task = TextUtils.isEmpty(name) ? null : BackupFileStore.get(this).getTaskByName(name);

        if (task != null) ExecuteService.runTask(this, task);
        else if (TextUtils.isEmpty(name)) Storage.showError(this, R.string.f_qst_no_task, QstTasks.getLabel(getResources(), index));
        else Storage.showError(this, R.string.f_no_task_named, name);
    }

    void refresh() {
        Tile tile = getQsTile();
        String name = Settings.getQstTask(this, index);

        tile.setLabel(TextUtils.isEmpty(name) ? QstTasks.getLabel(getResources(), index) : name);
        tile.setState(Settings.getQstStatus(this, index));
        tile.updateTile();
    }
}
