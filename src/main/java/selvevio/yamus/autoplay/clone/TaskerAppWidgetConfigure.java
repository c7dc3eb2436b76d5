package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings for running tasks from a widget or a screen of the app.
 */
public class TaskerAppWidgetConfigure {
    // A task run from a widget or a screen goes before profile tasks at the default priority 5.
    private static final int UI_PRIORITY = 7;

    /**
     * The priority a task or action started from a screen runs at.
     */
    public static int getDefaultPriority(Context context) {
        return UI_PRIORITY;
    }

    /**
     * The names a widget can be addressed by: a widget shows a named task under its name, and a
     * timer widget is one whose task has a timer.
     */
    public static List<String> getWidgetNames(Context context, boolean timersOnly) {
        List<String> names = new ArrayList<>();
        for (Task task : BackupFileStore.get(context).getTasks(BackupFileStore.ALL_PROJECTS, Task.SortOrder.Alpha))
            if (!timersOnly || task.hasTimer())
                names.add(task.getName());
        return names;
    }
}
