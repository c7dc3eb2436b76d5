package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selvevio.yamus.autoplay.clone.AeSteps.find;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Drives Main, the scene editor and the element editor the way a user does. */
final class SceneRobot {
    private SceneRobot() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Main startMain() throws Exception {
        Application app = app();
        Storage.getStatePrefs(app).edit().putBoolean("dscl", true).commit();
        Storage.getPrefs(app).edit().putBoolean(DeviceUtil.KEY_HIDE_TIPS, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Main.class.getName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        java.lang.reflect.Field done = MyActivity.class.getDeclaredField("initDone");
        done.setAccessible(true);
        for (long end = System.currentTimeMillis() + 60000; !done.getBoolean(main) && System.currentTimeMillis() < end; )
            idle(10);
        assertTrue("Main initialised", done.getBoolean(main));
        ShadowDialog.reset();
        return main;
    }

    /** A fresh store with one project and a scene of 160x235 holding elements of those types. */
    static Scene storeScene(String name, SceneElement.ElementType... types) {
        BackupFileStore data = BackupFileStore.open(BackupFileStore.LoadMode.Load, app(), true);
        data.addProject(new Project("Base"));
        Scene scene = new Scene();
        scene.setName(name);
        scene.setWidth(Scene.Orientation.Port, 160);
        scene.setHeight(Scene.Orientation.Port, 235);
        scene.setWidth(Scene.Orientation.Land, 235);
        scene.setHeight(Scene.Orientation.Land, 160);
        for (SceneElement.ElementType type : types) {
            SceneElement e = SceneElement.create(app(), type);
            e.setName(scene.newElementName(app().getResources(), type));
            e.setX(Scene.Orientation.Port, 20);
            e.setY(Scene.Orientation.Port, 40 + 60 * scene.getElementCount());
            e.setWidth(Scene.Orientation.Port, 100);
            e.setHeight(Scene.Orientation.Port, 40);
            scene.addElement(e);
        }
        data.addScene(scene, 0);
        return scene;
    }

    /** The editor on a stored scene, which it shows zoomed to 2 in its 320x470. */
    static SceneEdit smallScene(SceneElement.ElementType... types) throws Exception {
        storeScene("S", types);
        return editScene("S");
    }

    static Scene scene(SceneEdit edit) throws Exception {
        return get(edit, "scene");
    }

    /** The element editor on the element picked from the scene editor's element list. */
    static SceneEditElement pick(SceneEdit edit, int index) throws Exception {
        click(edit, R.id.button_element_picker);
        choose(index);
        return follow(SceneEditElement.class);
    }

    /** The scene editor as Main starts it for a stored scene. */
    static SceneEdit editScene(String name) throws Exception {
        return open(SceneEdit.class, new Intent(app(), SceneEdit.class).putExtra("name", name));
    }

    /** Main's scene tab, then the add button, the new name, OK: the scene editor Main starts. */
    static SceneEdit newScene(Main main, String name) throws Exception {
        TabBar tabs = get(main, "entityTabs");
        tabs.getTabView(ListItem.EntityType.Scene.ordinal()).performClick();
        idle(0);
        main.findViewById(R.id.button_add).performClick();
        idle(0);
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        find(window.getContentView(), EditText.class).setText(name);
        ((ViewGroup) find(window.getContentView(), Button.class).getParent()).getChildAt(1).performClick();
        idle(0);
        return follow(SceneEdit.class);
    }

    private static final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        startedBy.put(activity, intent);
        idle(20);
        return activity;
    }

    /** The next activity of that type the app started for a result (others are passed over). */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(app()).getNextStartedActivityForResult();
            assertNotNull("no " + type.getSimpleName() + " was started for a result", started);
        } while (!type.getName().equals(started.intent.getComponent().getClassName()));
        return open(type, started.intent);
    }

    /** Gives the result that the finished activity set to the one that started it. */
    static void answer(Activity from, Activity to) throws Exception {
        assertTrue("finished (" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", to.isFinishing());
        shadowOf(from).receiveResult(startedBy.remove(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle(20);
    }

    /** Clicks the view and lets the layout pass run. */
    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static void idle(long waitMs) throws InterruptedException {
        Thread.sleep(waitMs);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item with that id in the list popup on screen. */
    static void choose(int id) throws InterruptedException {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue("a popup is showing", window != null && window.isShowing());
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                idle(0);
                return;
            }
        throw new AssertionError("no item " + id + " in the popup");
    }

    static void button(int which) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is showing", dialog);
        dialog.getButton(which).performClick();
        ShadowDialog.reset();
        idle(0);
    }

    /** A touch on the view: down at the first point, moves through the rest, held holdMs, up at the last. */
    static void touch(View view, long holdMs, int... xy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle(0);
    }

    /** A drag on the element of the scene editor from its centre by dx, dy. */
    static void drag(SceneEdit edit, int index, int dx, int dy) throws Exception {
        Rect b = scene(edit).getElement(index).getBounds();
        touch(container(edit), 0, b.centerX(), b.centerY(),
                b.centerX() + dx / 2, b.centerY() + dy / 2, b.centerX() + dx, b.centerY() + dy);
    }

    /** A long press on the element, then the item of the element menu. */
    static void elementMenu(SceneEdit edit, int index, int item) throws Exception {
        Rect b = scene(edit).getElement(index).getBounds();
        touch(container(edit), 1100, b.centerX(), b.centerY());
        choose(item);
    }

    static View container(SceneEdit edit) {
        return edit.findViewById(R.id.element_container_layout);
    }

    static EditText[] edits(SceneEditElement see) throws Exception {
        return get(see, "argEdits");
    }

    static TabBar tabs(SceneEditElement see) throws Exception {
        return get(see, "tabBar");
    }

    static void tab(SceneEditElement see, int tab) throws Exception {
        tabs(see).getTabView(tab).performClick();
        idle(0);
    }

    static <T extends View> T inDialog(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        throw new NoSuchFieldException(name);
    }
}
