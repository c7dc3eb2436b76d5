package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the action editor's tests share: open it as its callers do, pick, save, run. */
public final class AeSteps {
    private AeSteps() {
    }

    /** The task editor as Main opens it for a task id (-1: a new task). */
    public static MacroEdit openTaskEditor(int taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class)
                .putExtra("son", true).putExtra("amt", -1).putExtra("tid", taskId);
        return Robolectric.buildActivity(MacroEdit.class, intent).setup().get();
    }

    /** The task editor's add button, then the action type code in the type dialog. */
    public static ActionEdit addAction(MacroEdit taskEditor, int code) {
        taskEditor.findViewById(R.id.button_add_action).performClick();
        ActionEdit editor = start(started(ActionEdit.class.getName()), ActionEdit.class);
        pickAction(code);
        return editor;
    }

    /** The next activity started (for a result or not) whose class or intent action is name. */
    public static IntentForResult started(String name) {
        IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            Intent in = next.intent;
            if (name.equals(in.getAction()) || (in.getComponent() != null && name.equals(in.getComponent().getClassName())))
                return next;
        }
        throw new AssertionError("not started: " + name);
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null)
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits for a worker thread to start an activity, then gives it as started(name) does. */
    public static IntentForResult awaitStarted(String name) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult() != null);
        return started(name);
    }

    public static <T extends Activity> T start(IntentForResult started, Class<T> type) {
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Delivers the result that finished set to caller, which started it. */
    public static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** In the open action-type dialog: the category of code, then code. */
    public static void pickAction(int code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickRow(dialog, ActionSpecs.getStringResource(RuntimeEnvironment.getApplication().getResources(), ActionSpecs.getSpecCode(code)));
        clickRow(dialog, ActionSpecs.getLabel(code));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row showing text in the dialog's list. */
    public static void clickRow(Dialog dialog, String text) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The up arrow: accept. */
    public static void up(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
    }

    /** The action the editor gave back to its caller, null while it has given none. */
    public static Action result(ActionEdit editor) {
        Intent data = shadowOf(editor).getResultIntent();
        return data == null ? null : new Action(new SceneBundle(data.getBundleExtra("actisss")));
    }

    /** Lets the main looper and the app's worker threads run until done is true (at most 5 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the ExecuteService start the app just asked for, until the run is over. */
    public static void runExecuteService() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        Service service = Robolectric.buildService(ExecuteService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
