package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvolia.taskerm.util.PermissionArgs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Starts Main as the launcher does and works its popups, name dialogs and confirmations. */
final class MainHarness {
    private MainHarness() {
    }

    /** A fresh shared store (read from the empty data file) for the test to fill before start. */
    static BackupFileStore store() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionArgs.getStoragePermissions());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BackupFileStore.open(BackupFileStore.LoadMode.Passive, app, true);
        BackupFileStore data = BackupFileStore.get(app);
        if (data.getProjectCount() == 0)
            data.addProject(new Project(Project.create(app)));
        return data;
    }

    static Main start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Main.class.getName());
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        for (long end = System.currentTimeMillis() + 60000; !initDone(main) && System.currentTimeMillis() < end; )
            idle(10);
        assertTrue("Main initialised", initDone(main));
        idle(0);
        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        org.robolectric.shadows.ShadowToast.reset();
        return main;
    }

    private static boolean initDone(Main main) {
        return ReflectionHelpers.<Boolean>getField(main, "initDone");
    }

    /** Runs the main looper, waiting a little for work posted from background threads. */
    static void idle(long waitMs) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // a frame: layout
        if (waitMs > 0) {
            Thread.sleep(waitMs);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the item with that id in the ListPopup on screen. */
    static void choose(int id) throws InterruptedException {
        idle(50);
        PopupWindow window = popup();
        assertTrue("a popup is showing", window != null && window.isShowing());
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                idle(50);
                return;
            }
        }
        throw new AssertionError("no item " + id + " in the popup");
    }

    /** Types the text into the NameDialog on screen and presses OK. */
    static void name(String text) throws InterruptedException {
        idle(50);
        PopupWindow window = popup();
        assertTrue("a name dialog is showing", window instanceof NameDialog && window.isShowing());
        find(window.getContentView(), EditText.class).setText(text);
        ViewGroup buttons = (ViewGroup) find(window.getContentView(), Button.class).getParent();
        buttons.getChildAt(1).performClick();
        idle(50);
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog on screen. */
    static void answer(int which) throws InterruptedException {
        idle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is showing", dialog);
        dialog.getButton(which).performClick();
        ShadowDialog.reset();
        idle(50);
    }

    /** Runs the screen Main started last with its intent, lets work act on it, hands its answer to Main. */
    static <A extends Activity> A pick(Main main, Class<A> type, java.util.function.Consumer<A> work) throws Exception {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("a screen was started", started);
        org.junit.Assert.assertEquals(type.getName(), started.intent.getComponent().getClassName());
        A picker = Robolectric.buildActivity(type, started.intent).setup().get();
        work.accept(picker);
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        return picker;
    }

    static <T extends View> T find(View root, Class<T> type) {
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

    static ActionMode actionMode(Main main) {
        return ReflectionHelpers.getField(main, "actionMode");
    }

    /** Clicks the item with that id in Main's action mode (the bar of a multi-selection). */
    static void action(Main main, int id) throws Exception {
        ActionMode mode = actionMode(main);
        assertNotNull("an action mode is on", mode);
        assertNotNull("item " + id + " is offered", mode.getMenu().findItem(id));
        mode.getMenu().performIdentifierAction(id, 0);
        idle(50);
    }

    /** The tab of the entity list (Profile, Task, Scene, Variable) at the top of Main. */
    static View entityTab(Main main, ListItem.EntityType type) {
        return ReflectionHelpers.<TabBar>getField(main, "entityTabs").getTabView(type.ordinal());
    }

    /** A finger put on the row at that position of the list and moved a little: starts its drag. */
    static void drag(ListView list, int position) throws Exception {
        idle(50);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getRight() - 2, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x, y + 10, 0));
        idle(50);
    }

    /** The platform's drag events of a drop at x, y on the target view: start and end reach every view. */
    static void drop(View target, float x, float y) throws Exception {
        for (int action : new int[]{android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED})
            (action == android.view.DragEvent.ACTION_DROP ? target : target.getRootView())
                    .dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
        idle(50);
    }
}
