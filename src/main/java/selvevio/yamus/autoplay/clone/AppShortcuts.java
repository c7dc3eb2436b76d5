package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcuts on the app's launcher icon: slot n runs the task named by pref "astn", while the
 * shortcuts are on ("asactions").
 */
public final class AppShortcuts {
    private static final String EXTRA_TASK = "task";

    private AppShortcuts() {
    }

    public static int count() {
        return 4;
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static boolean isSupported() {
        return isAvailable();
    }

    /**
     * The slot's own name; with withTask the name of its task, once it has one.
     */
    public static String getLabel(Context context, int n, boolean withTask) {
        String task = Settings.getAppShortcut(context, n);

        return withTask && !TextUtils.isEmpty(task) ? task : context.getString(R.string.app_shortcut_label, n + 1);
    }

    /**
     * Publishes a shortcut for each slot that names a task. With showErrors, a slot whose task
     * does not exist is reported.
     */
    public static void save(Context context, boolean showErrors) {
        if (!isAvailable()) return;

        List<ShortcutInfo> shortcuts = new ArrayList<>();

        if (Settings.isAsActions(context)) {
            BackupFileStore data = BackupFileStore.get(context);

            for (int i = 0; i < count(); i++) {
                String name = Settings.getAppShortcut(context, i);

                if (TextUtils.isEmpty(name)) continue;

                if (data.getTaskByName(name) == null) {
                    if (showErrors) Storage.showError(context, R.string.f_no_task_named, name);
                }
                else shortcuts.add(new ShortcutInfo.Builder(context, Settings.getAppShortcutKey(i))
                        .setShortLabel(getLabel(context, i, true))
                        .setIntent(runTaskIntent(context, name))
                        .build());
            }
        }

        context.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts);
    }

    /**
     * Starts RunTask for the task of that name (a shortcut, a button of the monitor's notification).
     */
    public static Intent runTaskIntent(Context context, String task) {
        return new Intent(context, RunTask.class).setAction(Intent.ACTION_VIEW).putExtra(EXTRA_TASK, task);
    }

    /**
     * Started by a shortcut or a notification button: runs its task and closes.
     */
    public static final class RunTask extends Activity {
        @Override
        protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);

            String name = getIntent().getStringExtra(EXTRA_TASK);
            Task task = BackupFileStore.get(this).getTaskByName(name);

            if (task == null) Storage.showError(this, R.string.f_no_task_named, name);
            else ExecuteService.runTask(this, task);

            finish();
        }
    }
}
