package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Drives Main, the event and state editors and the monitor as a user and Android do (EVENTS' tests). */
public final class EventsHarness {
    public final Context app = RuntimeEnvironment.getApplication();
    public Main main;
    public ServiceController<MonitorService> monitor;

    public static void idle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends View> T find(View v, Class<T> type, String text) {
        return type.cast(find(v, x -> type.isInstance(x) && (text == null || String.valueOf(((TextView) x).getText()).startsWith(text))));
    }

    public static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void clickRow(ListView list, long id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text == null ? list.getAdapter().getItemId(i) == id : String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        fail("no row " + id + " " + text);
    }

    /** Taps the row with this id in the latest popup menu. */
    public static void clickPopup(int id) {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickRow(find(pw.getContentView(), ListView.class, null), id, null);
    }

    /** Taps the row with this text in the latest dialog's list. */
    public static void clickDialogRow(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow(find(d.getWindow().getDecorView(), ListView.class, null), 0, text);
    }

    /** A fresh process: no store read yet. */
    public EventsHarness() {
        BackupFileStore.open(BackupFileStore.LoadMode.Passive, app, true);
    }

    /** Main from the launcher. */
    public EventsHarness start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
        main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        for (int i = 0; i < 100 && MainHost.initRunning(); i++)
            idle();
        idle();
        return this;
    }

    public void close() {
        if (monitor != null)
            monitor.destroy();
    }

    /** A named task whose For action copies the items text (variables expanded) into a global. */
    public Task storeTask(String global, String items) {
        Task task = BackupFileStore.createTask();
        task.setName("Copy " + items);
        Action copy = new Action(39);
        copy.setArg(0, global);
        copy.setArg(1, items);
        task.addAction(copy);
        BackupFileStore.get(app).addTask(task, 0);
        return task;
    }

    /** The activity Main started for a result, opened as Android would open it. */
    public <T extends Activity> T open(Class<T> cls, Intent[] started) {
        do
            started[0] = shadowOf(main).getNextStartedActivityForResult().intent;
        while (!started[0].getComponent().getClassName().equals(cls.getName()));
        T activity = Robolectric.buildActivity(cls, started[0]).setup().get();
        idle();
        return activity;
    }

    /** Back on the editor; its result goes to Main. */
    public void back(Activity editor, Intent started) {
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        if (editor.isFinishing())
            shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /** Main's "+" on the profile list, then the context type (ProfileContext slot). */
    public void addContext(int type) {
        main.findViewById(R.id.button_add).performClick();
        idle();
        clickPopup(type);
    }

    /** A new profile from Main: its event chosen by name in EventEdit, filled, saved, then its task. */
    public Profile addEventProfile(String eventName, Consumer<EventEdit> fill, Task task) {
        addContext(ProfileContext.EVENT);
        Intent[] started = new Intent[1];
        EventEdit edit = open(EventEdit.class, started);
        clickDialogRow(eventName);
        if (fill != null)
            fill.accept(edit);
        back(edit, started[0]);
        if (task != null)
            clickPopup(task.getId());
        return lastProfile();
    }

    public Profile lastProfile() {
        BackupFileStore data = BackupFileStore.get(app);
        Profile last = null;
        for (int id : data.getProfileIds())
            if (last == null || id > last.getId())
                last = data.getProfile(id);
        assertNotNull("no profile", last);
        return last;
    }

    /** The text view on Main's profile list that starts with text, or null. */
    public TextView shown(String text) {
        idle();
        return find(main.getWindow().getDecorView(), TextView.class, text);
    }

    /** Main's monitor switch (options item 42), then the service Android starts. */
    public MonitorService monitorOn() {
        shadowOf(main).clickMenuItem(42);
        idle();
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            intent = next;
        assertNotNull("monitor not started", intent);
        return startMonitor(intent);
    }

    /** Android starts the monitor; a screen binding to it later connects to it. */
    public MonitorService startMonitor(Intent intent) {
        monitor = Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorService.class), monitor.get().onBind(intent));
        idle();
        return monitor.get();
    }

    /** Runs the tasks ExecuteService was asked to run; false when none was. */
    public static boolean runTasks() {
        idle();
        Intent intent;
        boolean ran = false;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(ExecuteService.class.getName()))
                continue;
            ran = true;
            ServiceController<ExecuteService> c = Robolectric.buildService(ExecuteService.class, intent).create().startCommand(0, 1);
            for (int i = 0; i < 100 && !shadowOf(c.get()).isStoppedBySelf(); i++)
                idle();
        }
        return ran;
    }

    public static String global(String name) {
        return VarNameUtil.getValue(RuntimeEnvironment.getApplication(), name);
    }
}
