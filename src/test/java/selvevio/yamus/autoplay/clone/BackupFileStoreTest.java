/*
 * Tests of the store that holds the user's projects, profiles, tasks and scenes, run under
 * Robolectric against the app's real files. Each test builds the same sample store with dataSet,
 * changes it through the store's own methods, and checks the result either directly or by
 * comparing xml, the whole store serialized as text. Saving, reloading, archives, restores and
 * exports all go through app storage, so a test's files are the ones the next load or import reads
 * back. Global variables live beside the store in VarNameUtil, and restores are expected to bring
 * them back as well.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The user's data: its items, the data file, backups, archives, exports and imports. */
@RunWith(RobolectricTestRunner.class)
public class BackupFileStoreTest {
    private Context context;

    /**
     * Runs before each test, so every test starts from an initialised app with an opened store,
     * whatever the previous test left behind.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppInitializer.init(context, true);
        BackupFileStore.open(BackupFileStore.LoadMode.Passive, context, true);
    }

    /** Two projects; in Work a profile with a context of each kind, its tasks and a scene. */
    static BackupFileStore dataSet(Context context) {
        // A fresh store that is not yet the app's current one; the tests call save or
        // loadFromStorage on it when they need it stored.
        BackupFileStore s = new BackupFileStore();
        s.addProject(new Project("Home"));
        s.addProject(new Project("Work"));
        s.setProjectIcon(1, new TaskIcon("mw_action_work"));
        s.setTaskSort(1, Task.SortOrder.Alpha);

        // Leave goes into project 1 (Work), while enter and the button's click task go in with
        // NO_PROJECT; the project and import checks later depend on this split.
        Task leave = new Task(0);
        leave.setName("Leave");
        Action show = new Action(47);
        show.setArg(0, "Panel");
        leave.addAction(show);
        s.addTask(leave, 1);
        Task enter = new Task(0);
        Action flash = new Action(548);
        flash.setArg(0, "At work %Count");
        enter.addAction(flash);
        Action run = new Action(130);
        run.setArg(0, "Leave");
        enter.addAction(run);
        s.addTask(enter, BackupFileStore.NO_PROJECT);

        // The profile gets six contexts, the count that both the reload and the profile import
        // assert.
        Profile p = s.newProfile(context);
        p.setName("At Work");
        AppRef app = new AppRef();
        app.setPackages(List.of(context.getPackageName()));
        app.setInverted(true);
        p.addContext(app);
        TimeContext time = new TimeContext();
        // 8 * 60 and 17 * 60 give a start of 480 and an end of 1020.
        time.setStart(8 * 60);
        time.setEnd(17 * 60);
        p.addContext(time);
        DayContext day = new DayContext();
        day.setWeekDay(2, true);
        p.addContext(day);
        LocationContext office = new LocationContext();
        office.setName("Office");
        office.setPosition(52.5, 13.25);
        office.setRadius(80);
        p.addContext(office);
        State wifi = new State(160);
        wifi.getStringArg(0).setValue("OfficeNet");
        p.addContext(wifi);
        p.addContext(new TaskerEvent(2080));
        p.setTaskId(Profile.ENTER, enter.getId());
        p.setTaskId(Profile.EXIT, leave.getId());
        p.setPriority(9);
        s.addProfileToProject(p.getId(), 1);
        // markEdited is called only for At Work; Night is left unmarked.
        s.markEdited(p);
        Profile off = s.newProfile(context);
        off.setName("Night");
        // Night is disabled and placed in project 0, so the alphabetical and project listings
        // below show it apart from the Work items.
        off.setEnabled(false);
        s.addProfileToProject(off.getId(), 0);

        Scene panel = new Scene();
        panel.setName("Panel");
        panel.setWidth(Scene.Orientation.Port, 400);
        panel.setHeight(Scene.Orientation.Port, 300);
        // The button's task is stored apart from the scene and linked by id, so clones, deletes
        // and imports of the scene have to carry that task along.
        SceneElement button = SceneElement.create(context, SceneElement.ElementType.BUTTON);
        Task click = new Task(0);
        click.addAction(new Action(548));
        s.addTask(click, BackupFileStore.NO_PROJECT);
        button.setTaskId(0, click.getId());
        panel.addElement(button);
        s.addScene(panel, 1);
        // %Count is global, not part of the store; describe shows the raw "%Count" text, and
        // restores are expected to bring its value 3 back.
        VarNameUtil.setValue(context, "%Count", "3", "test");
        return s;
    }

    /**
     * Serializes the whole store, so two stores compare equal only when every item and setting
     * matches as text.
     */
    static String xml(BackupFileStore s) {
        return s.pack(0).serialize(0);
    }

    @Test
    public void mainLoadsTheDataFileAndSavesIt() throws Exception {
        BackupFileStore saved = dataSet(context);
        assertTrue(saved.save(context, false, true));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // open with false gives back the store Main loaded; the profile is changed on it, and
        // main.saveData is expected to write that change to storage.
        BackupFileStore data = BackupFileStore.open(BackupFileStore.LoadMode.Passive, context, false);
        assertEquals(xml(saved), xml(data));
        data.getProfileByName("At Work").setEnabled(false);
        assertTrue(main.saveData(false));
        assertFalse(BackupFileStore.loadFromStorage(context).getProfileByName("At Work").isEnabled());
    }

    @Test
    public void saveAndLoadWholeDataSet() {
        BackupFileStore s = dataSet(context);
        assertTrue(s.isDirty());
        // The first save clears the dirty flag, and the second save, with nothing changed, is
        // still expected to return true.
        assertTrue(s.save(context, true, false));
        assertFalse(s.isDirty());
        assertTrue(s.save(context, true, false));
        BackupFileStore back = BackupFileStore.loadFromStorage(context);
        // loadFromStorage also makes the loaded store the one get returns.
        assertSame(back, BackupFileStore.get(context));
        assertEquals(xml(s), xml(back));
        assertTrue(back.validate(false));

        Profile p = back.getProfileByName("At Work");
        assertEquals(6, p.getContextCount());
        assertEquals(List.of(context.getPackageName()), ((AppRef) p.getContext(ProfileContext.APP)).getPackages());
        assertEquals(80, ((LocationContext) p.getContext(ProfileContext.LOCATION)).getRadius());
        assertEquals("OfficeNet", ((State) p.getContext(ProfileContext.STATE_FIRST)).getStringArg(0).getValue());
        assertEquals(2080, ((TaskerEvent) p.getContext(ProfileContext.EVENT)).getCode());
        assertEquals(List.of("Office"), back.getNamesOfType(ProfileContext.LOCATION));
        assertEquals("Leave", back.getTask(p.getTaskId(Profile.EXIT)).getName());
        assertFalse(back.getProfileByName("Night").isEnabled());
        assertEquals(1, back.getProjectIndexOfScene("Panel"));
        Task click = back.getTask(back.getScene("Panel").getElement(0).getTaskId(0));
        assertEquals(548, click.getAction(0).getCode());
        assertEquals("mw_action_work", back.getProject(1).getIcon().getPath());

        // describe gives a readable text of the whole store; the checks expect project, profile,
        // enter-task, action and scene lines, including the 400x300 size set in dataSet.
        String text = back.describe(context);
        assertTrue(text, text.contains("Project Work"));
        assertTrue(text, text.contains("At Work"));
        assertTrue(text, text.contains("Enter: "));
        assertTrue(text, text.contains("A1: Flash [ At work %Count ]"));
        assertTrue(text, text.contains("Leave\n\tA1: Show scene [ Panel"));
        assertTrue(text, text.contains("Scene Panel 400x300"));
    }

    /**
     * Item names in the order the store listed them, so the tests check both the contents and the
     * sort order.
     */
    static List<String> names(List<? extends ListItem> items) {
        List<String> names = new ArrayList<>();
        for (ListItem i : items)
            names.add(i.getName());
        return names;
    }

    @Test
    public void createRenameCloneMoveDeleteItems() {
        BackupFileStore s = dataSet(context);
        Profile p = s.getProfileByName("At Work");
        Task leave = s.getTaskByName("Leave");
        int enterId = p.getTaskId(Profile.ENTER);

        // projects
        s.addProject(new Project("Spare"));
        s.renameProject(2, "Car");
        assertEquals(2, s.getProjectIndex("Car"));

        // profiles: clone copies the unnamed enter task and shares the named exit task
        Profile clone = s.copyProfile(p, true);
        // The clone is put into the same project as its source, project 1.
        assertEquals(1, s.getProjectIndexOfProfile(clone.getId()));
        assertEquals(leave.getId(), clone.getTaskId(Profile.EXIT));
        assertTrue(clone.getTaskId(Profile.ENTER) != enterId);
        assertEquals("At work %Count", s.getTask(clone.getTaskId(Profile.ENTER)).getAction(0).getStringArg(0).getValue());
        clone.setName("Clone");
        clone.setEnabled(false);
        s.removeProfileFromProject(1, clone.getId());
        s.addProfileToProject(clone.getId(), 2);
        assertEquals(List.of("Clone"), names(s.getProfiles(2, Profile.SortOrder.User)));
        assertEquals(List.of("At Work", "Clone", "Night"), names(s.getProfiles(BackupFileStore.ALL_PROJECTS, Profile.SortOrder.Alpha)));
        // The clone is moved to position 0 of project 1, so the user order becomes Clone, then At
        // Work.
        s.moveProfile(clone.getId(), 1, 0);
        assertEquals(List.of("Clone", "At Work"), names(s.getProfiles(1, Profile.SortOrder.User)));
        int cloneEnter = clone.getTaskId(Profile.ENTER);
        // Deleting the clone also deletes its own unnamed enter task, but not Leave, which the
        // original profile still uses.
        s.deleteProfile(clone.getId());
        assertFalse(s.hasTask(cloneEnter));
        assertTrue(s.hasTask(leave.getId()));

        // tasks: a rename reaches the actions that name the task
        assertEquals(1, s.renameTask(leave, "Go Home", -1));
        assertEquals("Go Home", s.getTask(enterId).getAction(1).getStringArg(0).getValue());
        // The copy keeps Leave's action, which names the scene, so the scene rename below reaches
        // it.
        Task copy = leave.copy();
        copy.setId(-1);
        copy.setName("Another");
        s.addTask(copy, 0);
        assertEquals(List.of("Another", "Go Home"), names(s.getTasks(BackupFileStore.ALL_PROJECTS, Task.SortOrder.Alpha)));
        // Assigning at position 0 puts the copy ahead of Leave in project 1; removing it from
        // project 0 leaves it only there.
        s.assignTask(copy.getId(), 1, 0);
        s.removeTaskFromProject(0, copy.getId());
        assertEquals(List.of(copy.getId(), leave.getId()), s.getProject(1).getTaskIds());
        s.deleteTask(leave.getId());
        // Deleting a task clears the profile's reference to it, and -1 is the value left behind.
        assertEquals(-1, p.getTaskId(Profile.EXIT));

        // scenes: a rename reaches Show Scene; a clone gets its own element tasks
        Scene panel = s.getScene("Panel");
        assertEquals(1, s.renameScene(panel, "Board"));
        assertEquals("Board", copy.getAction(0).getStringArg(0).getValue());
        assertEquals(List.of("Board"), s.getProject(1).getSceneNames());
        Scene twin = panel.copy();
        twin.setName("Twin");
        // setData(s) ties the copy to the store before addScene, and the checks expect twin's
        // element to run a task of its own, distinct from Board's.
        twin.setData(s);
        s.addScene(twin, 0);
        int clickId = panel.getElement(0).getTaskId(0);
        assertTrue(twin.getElement(0).getTaskId(0) != clickId);
        SceneElement text = SceneElement.create(context, SceneElement.ElementType.TEXT);
        // makeUniqueName turns "Button" into "Button1", and moving the new element to index 0
        // gives the order checked next.
        text.setName(twin.makeUniqueName(twin.getElement(0).getName()));
        twin.addElement(text);
        twin.moveElement(1, 0);
        assertEquals(List.of("Button1", "Button"), twin.getElementNames());
        // Deleting Board removes its element task but keeps twin's separate one.
        s.deleteScene("Board");
        assertFalse(s.hasTask(clickId));
        assertTrue(s.hasTask(twin.getElement(1).getTaskId(0)));

        // variables as the variables tab renames them
        VarNameUtil.setValue(context, "%Total", VarNameUtil.getValue(context, "%Count"), "rename");
        VarNameUtil.deleteVariable(context, "%Count");
        assertEquals("{%Total=3}", VarNameUtil.getGlobalVariables(context).toString());
        assertTrue(VarNameUtil.isValidName("%Total") && !VarNameUtil.isValidName("%T") && !VarNameUtil.isValidName("Total"));

        // deleting a project moves its contents to the first one, or deletes them
        s.deleteProject(2, false);
        s.deleteProject(1, true);
        assertEquals(List.of("Home"), List.of(s.getProject(0).getName()));
        assertEquals(List.of("Night"), names(s.getProfiles(0, Profile.SortOrder.Alpha)));
        assertNull(s.getTaskByName("Another"));
        assertEquals(List.of("Twin"), s.getSceneNames(0, Scene.SortOrder.Alpha));
        assertTrue(s.validate(false));

        // The edited store must still survive a save and reload unchanged.
        assertTrue(s.save(context, false, false));
        assertEquals(xml(s), xml(BackupFileStore.loadFromStorage(context)));
    }

    @Test
    public void backupAndRestoreThroughFileAndArchive() throws Exception {
        // Writes a backup, spoils the store and the variables, then restores from the file and
        // expects the earlier store, the earlier variables and a stored copy that matches.
        BackupFileStore s = dataSet(context);
        File dir = BackupFileStore.getBackupDir(true);
        assertTrue(s.writeTo(context, dir, "backup.xml", 52));
        String before = xml(s);
        s.deleteProject(1, true);
        s.getProfileByName("Night").setName("Day");
        VarNameUtil.setValue(context, "%Count", "4", "test");
        // %Later did not exist when the backup was written, and the restore is expected to remove
        // it.
        VarNameUtil.setValue(context, "%Later", "x", "test");
        assertTrue(s.restoreFile(context, new File(dir, "backup.xml")));
        assertEquals(before, xml(s));
        assertEquals("{%Count=3}", VarNameUtil.getGlobalVariables(context).toString());
        assertEquals(before, xml(BackupFileStore.loadFromStorage(context)));

        // the automatic archive: at most one per period, the newest ten kept
        assertEquals(3600000L, BackupFileStore.schedulePeriod(context.getResources(), 1));
        assertTrue(BackupFileStore.getBackupFiles().isEmpty());
        assertTrue(s.save(context, true, true));
        s.getProfileByName("Night").setName("Evening");
        // Both saves fall within one period, so only one archive exists. It was taken before the
        // rename, because restoring it brings back Night as the name of profile 2.
        assertTrue(s.save(context, true, false));
        assertEquals(1, BackupFileStore.getBackupFiles().size());
        File archive = BackupFileStore.getBackupFiles().values().iterator().next();
        File archiveDir = archive.getParentFile();
        assertTrue(s.restoreFile(context, archive));
        assertEquals("Night", s.getProfile(2).getName());
        // Ten copies plus the first archive make eleven files. After backup, ten are expected to
        // remain, with backup-1001 gone and backup-1002 and the first archive kept, so the
        // lowest-numbered copies are the ones pruned.
        for (int i = 0; i < 10; i++)
            Files.copy(archive.toPath(), new File(archiveDir, "backup-" + (1000 + i) + ".xml").toPath());
        assertTrue(s.backup(context));
        assertEquals(10, BackupFileStore.getBackupFiles().size());
        assertFalse(new File(archiveDir, "backup-1001.xml").exists());
        assertTrue(new File(archiveDir, "backup-1002.xml").exists() && archive.exists());
        BackupFileStore.schedulePeriod(context.getResources(), 0);
    }

    /**
     * Writes one extracted part and returns its file; the tests pass 6 here where the full backup
     * passes 52.
     */
    private static File export(Context context, BackupFileStore part, File dir, String name) {
        assertTrue(part.writeTo(context, dir, name, 6));
        return new File(dir, name);
    }

    @Test
    public void exportThenImportEachKind() {
        // Exports one file of each kind and imports each into a store that lacks the item, to
        // check that each kind brings along the items it refers to.
        BackupFileStore s = dataSet(context);
        Task leave = s.getTaskByName("Leave");
        File task = export(context, s.extractTask(leave), Task.getTasksDir(), "Leave.tsk.xml");
        File profile = export(context, s.extractProfile(s.getProfileByName("At Work")), Profile.getExportDir(), "AtWork.prf.xml");
        File scene = export(context, s.extractScene(s.getScene("Panel")), Scene.getExportDir(), "Panel.scn.xml");
        File project = export(context, s.extractProject(s.getProject(1)), Project.getExportDir(), "Work.prj.xml");

        BackupFileStore to = BackupFileStore.getNewWithEmptyProject(context);
        to.addTask(new Task(0), BackupFileStore.NO_PROJECT);
        ImportResult r = to.importSceneFile(context, scene, 0);
        assertFalse(r.getMessage(context), r.isError());
        Scene panel = (Scene) r.value;
        assertEquals(548, to.getTask(panel.getElement(0).getTaskId(0)).getAction(0).getCode());
        assertTrue(panel.getElement(0).getTaskId(0) != 1);
        assertEquals(List.of("Panel"), to.getSceneNames(0, Scene.SortOrder.Alpha));
        to.deleteScene("Panel");

        // Importing Leave also brings in the Panel scene its action shows, so the scene deleted
        // above is back, and it is deleted again after the check.
        r = to.importTaskFile(context, task, 0);
        Task t = (Task) r.value;
        assertEquals("Leave", t.getName());
        assertEquals(0, to.getProjectIndexOfTask(t.getId()));
        assertTrue(to.hasScene("Panel"));
        to.deleteTask(t.getId());
        to.deleteScene("Panel");

        // The profile import brings its enter and exit tasks, the enter task's second action, and
        // the Office location name.
        r = to.importProfileFile(context, profile, 0);
        Profile p = (Profile) r.value;
        assertEquals("At Work", p.getName());
        assertEquals(6, p.getContextCount());
        assertEquals("Leave", to.getTask(p.getTaskId(Profile.EXIT)).getName());
        assertEquals(130, to.getTask(p.getTaskId(Profile.ENTER)).getAction(1).getCode());
        assertEquals(List.of("Office"), to.getNamesOfType(ProfileContext.LOCATION));

        // With only Home present, the imported Work becomes project 1, holding its profile, task
        // and scene.
        BackupFileStore home = new BackupFileStore();
        home.addProject(new Project("Home"));
        r = home.importProjectFile(context, project);
        assertEquals(ImportResult.OK, r.code);
        assertEquals(1, home.getProjectIndex("Work"));
        assertEquals(List.of("At Work"), names(home.getProfiles(1, Profile.SortOrder.User)));
        assertEquals(List.of("Leave"), names(home.getTasks(1, Task.SortOrder.Alpha)));
        assertEquals(List.of("Panel"), home.getSceneNames(1, Scene.SortOrder.Alpha));
        assertTrue(home.validate(false));
    }

    @Test
    public void importAndLoadErrors() throws Exception {
        BackupFileStore s = dataSet(context);
        File dir = Task.getTasksDir();
        File task = export(context, s.extractTask(s.getTaskByName("Leave")), dir, "Leave.tsk.xml");
        File project = export(context, s.extractProject(s.getProject(1)), dir, "Work.prj.xml");
        File scene = export(context, s.extractScene(s.getScene("Panel")), dir, "Panel.scn.xml");
        String before = xml(s);

        // s already holds every exported item, so these imports report NAME_TAKEN; a task file
        // read as a profile has nothing to import.
        ImportResult r = s.importTaskFile(context, task, 0);
        assertEquals(ImportResult.NAME_TAKEN, r.code);
        assertEquals("The name Leave is already taken", r.getMessage(context));
        assertEquals(ImportResult.NAME_TAKEN, s.importProjectFile(context, project).code);
        assertEquals(ImportResult.NAME_TAKEN, s.importSceneFile(context, scene, 0).code);
        assertEquals(ImportResult.NOTHING_TO_IMPORT, s.importProfileFile(context, task, 0).code);
        File bad = new File(dir, "bad.xml");
        Files.write(bad.toPath(), "not data".getBytes(StandardCharsets.UTF_8));
        assertEquals(ImportResult.BAD_DATA, s.importTaskFile(context, bad, 0).code);
        // A file that is not XML and a file that does not exist both give BAD_DATA.
        assertEquals(ImportResult.BAD_DATA, s.importTaskFile(context, new File(dir, "missing.xml"), 0).code);
        // The first element whose value is 1 is raised to 2, and a fresh store is then expected to
        // refuse the file as NEWER_VERSION.
        String newer = new String(Files.readAllBytes(task.toPath()), StandardCharsets.UTF_8).replaceFirst(">1</i>", ">2</i>");
        Files.write(task.toPath(), newer.getBytes(StandardCharsets.UTF_8));
        assertEquals(ImportResult.NEWER_VERSION, new BackupFileStore().importTaskFile(context, task, 0).code);
        assertFalse(s.restoreFile(context, bad));
        assertFalse(s.restoreFromXml(context, "<b><i k=\"x\">y</i></b>"));
        // The task export is placed where the data file belongs, and load is expected to refuse
        // it.
        Files.copy(task.toPath(), context.getFileStreamPath(BackupFileStore.DATA_FILE).toPath());
        assertFalse("a data file holding a task is not loaded", s.load(context));
        assertEquals(before, xml(s));
    }
}
