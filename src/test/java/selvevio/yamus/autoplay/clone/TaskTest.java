/*
 * Tests Task on an app that AppInitializer sets up before each test: editing the action list by
 * index, checking and closing If and For blocks, a round trip through the packed XML form, and
 * describing actions and gathering their permissions. task and codes convert between a list of
 * action codes and a Task, so each expectation is written as codes in order. As the test messages
 * and descriptions show, 37 is If closed by 38, 43 is Else, 39 is For closed by 40, and 548 is
 * Flash.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A task's action list, its If/Else/For blocks and its saved form. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts from an application initialised here with AppInitializer.
        AppInitializer.init(context, true);
    }

    static Task task(int... codes) {
        // Id 1 for each such task, one new Action per code in the order given.
        Task t = new Task(1);
        for (int code : codes)
            t.addAction(new Action(code));
        return t;
    }

    static List<Integer> codes(Task t) {
        List<Integer> codes = new ArrayList<>();
        for (Action a : t.getActions())
            codes.add(a.getCode());
        return codes;
    }

    @Test
    public void editActionList() {
        Task t = task(548, 30, 130);
        // Inserting at 1 shifts 30 and 130 right; index 9 is past the end of the four actions, and
        // the list stays as it was.
        t.insertAction(new Action(547), 1);
        t.insertAction(new Action(37), 9);
        assertEquals(List.of(548, 547, 30, 130), codes(t));
        // Moving 548 from index 0 to 3 puts it last; moving from 4, past the end, leaves the list
        // unchanged.
        t.moveAction(0, 3);
        assertEquals(List.of(547, 30, 130, 548), codes(t));
        t.moveAction(4, 0);
        assertEquals(List.of(547, 30, 130, 548), codes(t));
        // the first two after the last one
        t.moveActionRange(0, 2, 3);
        assertEquals(List.of(130, 548, 547, 30), codes(t));
        t.getAction(1).setArg(0, "original");
        // The copy has its own actions: changing an argument and removing an action in the copy
        // leaves the original's text and its four actions as they were.
        Task copy = t.copy();
        copy.getAction(1).setArg(0, "changed");
        copy.removeAction(0);
        assertEquals("original", t.getAction(1).getStringArg(0).getValue());
        assertEquals(4, t.getActionCount());
        assertEquals(List.of(548, 547, 30), codes(copy));
        assertEquals(130, t.removeAction(0).getCode());
        // On three actions index 3 is past the end, so setAction returns false; index 2 is
        // replaced and true is returned.
        assertFalse(t.setAction(3, new Action(30)));
        assertTrue(t.setAction(2, new Action(43)));
        assertEquals(List.of(548, 547, 43), codes(t));
        assertNull(t.getAction(3));
    }

    @Test
    public void checkAndCloseBlocks() {
        // Balanced when each opener is closed in reverse order and an Else sits directly inside an
        // open If.
        assertTrue(task(37, 548, 43, 548, 38).checkLoopsBalanced());
        assertTrue(task(39, 37, 43, 38, 40).checkLoopsBalanced());
        assertFalse("Else in a For", task(37, 39, 43, 40, 38).checkLoopsBalanced());
        assertFalse("Else after End If", task(37, 38, 43).checkLoopsBalanced());

        Task open = task(39, 37, 548);
        // The enclosing blocks of the action at index 2 come innermost first: the If, then the For
        // around it.
        List<Action> enclosing = open.getEnclosingActions(2, true, false, true);
        assertEquals(37, enclosing.get(0).getCode());
        assertEquals(39, enclosing.get(1).getCode());
        // Closers are added innermost first, End If then End For; the original count stays 3, and
        // a second call still returns true with nothing left to add.
        assertTrue(open.appendMissingClosers(true));
        assertEquals(List.of(39, 37, 548, 38, 40), codes(open));
        assertEquals(3, open.getOriginalActionCount());
        assertTrue(open.appendMissingClosers(true));
        assertEquals(5, open.getActionCount());
        assertEquals(0, open.getEnclosingActions(4, true, true, true).size());

        Task crossed = task(39, 37, 40, 38);
        // In 39, 37, 40, 38 the For is closed while the If is still open, so no closers are added,
        // false is returned and the four actions stay.
        assertFalse(crossed.appendMissingClosers(true));
        assertEquals(4, crossed.getActionCount());
        assertFalse(task(38).appendMissingClosers(false));
    }

    @Test
    public void saveAndLoadBundle() {
        Task t = new Task(12);
        t.setName("Morning");
        t.setPriority(7);
        t.setStayAwake(true);
        t.setRepeatType(1);
        t.setIcon(new TaskIcon("mw_action_alarm"));
        Action flash = new Action(548);
        flash.setArg(0, "Hello %NAME\r\n<b>&amp;</b>");
        flash.setArg(1, true);
        flash.setLabel("greet");
        Action ifAction = new Action(37);
        FlowTarget cond = new FlowTarget(new EmptyFlow("%NAME", 0, "Bob*"));
        cond.add(new EmptyFlow("%COUNT", 5, "3"), true);
        ifAction.setConditions(cond);
        Action run = new Action(130);
        run.setArg(0, "Other");
        run.setArg(1, 8);
        run.setStopOnError(false);
        run.setEnabled(false);
        t.addAction(flash);
        t.addAction(ifAction);
        t.addAction(run);
        t.addAction(new Action(38));

        // Packing the read-back task gives the same XML, so the CR LF, tags and entity in the
        // Flash text survive escaping.
        String xml = t.pack(0).serialize(0);
        Task back = new Task(SceneBundle.fromXml(xml));
        assertEquals(xml, back.pack(0).serialize(0));
        assertEquals(12, back.getId());
        assertEquals("Morning", back.getName());
        assertEquals(7, back.getPriority());
        assertTrue(back.isStayAwake());
        assertEquals("mw_action_alarm", back.getIcon().getPath());
        assertEquals(List.of(548, 37, 130, 38), codes(back));
        assertEquals("Hello %NAME\r\n<b>&amp;</b>", back.getAction(0).getStringArg(0).getValue());
        assertTrue(back.getAction(0).getBoolArg(1).getValue());
        assertEquals("greet", back.getAction(0).getLabel());
        FlowTarget c = back.getAction(1).getCondition();
        assertEquals(2, c.size());
        assertTrue(c.isOr(1));
        assertEquals("%COUNT > 3", c.get(1).describe());
        assertEquals(8, back.getAction(2).getIntArg(1).getValue());
        assertFalse(back.getAction(2).stopsOnError());
        assertFalse(back.getAction(2).isEnabled());

        // an action the catalogue does not know is dropped; the others keep their order
        SceneBundle b = t.pack(0);
        // act1 holds the second action, the If; with code 998 unknown, only that action is
        // dropped.
        b.getBundle("act1").put("code", 998);
        assertEquals(List.of(548, 130, 38), codes(new Task(b)));
        try {
            // A profile's bundle is refused with BundleTypeException; the AssertionError thrown in
            // the try is not caught, so it fails the test if no exception came.
            new Task(new Profile(3).pack(0));
            throw new AssertionError("a profile read as a task");
        } catch (SceneBundle.BundleTypeException expected) {
        }
    }

    @Test
    public void describeAndPermissions() {
        Task t = task(548, 37, 41, 47);
        t.setName("Send");
        t.getAction(0).setArg(0, "Hi");
        t.getAction(1).setConditions(new FlowTarget(new EmptyFlow("%A", 6, "1")));
        // With a limit of 9999 each action is written as "An: Name [ args ]"; with 1 the text is
        // cut and ends with a tab and three dots.
        String d = t.describeActions(context.getResources(), 9999, false);
        assertTrue(d, d.contains("A1: Flash [ Hi ]"));
        assertTrue(d, d.contains("A2: If [ %A = 1 ]"));
        assertTrue(t.describeActions(context.getResources(), 1, false).endsWith("\t..."));
        // The four actions give exactly two permissions, SEND_SMS and SYSTEM_ALERT_WINDOW.
        Set<TaskPermission> perms = t.getPermissions(context.getPackageManager());
        assertTrue(perms.contains(TaskPermission.forPermission(Manifest.permission.SEND_SMS)));
        assertTrue(perms.contains(TaskPermission.forPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)));
        assertEquals(2, perms.size());
        // Once the task is in a store, the store maps SEND_SMS to the names of the tasks that need
        // it.
        BackupFileStore store = new BackupFileStore();
        store.addTask(t, BackupFileStore.NO_PROJECT);
        assertEquals(List.of("Send"), store.getRequiredPermissions(context, false).get(Manifest.permission.SEND_SMS));
    }
}
