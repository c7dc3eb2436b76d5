package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The user's data: projects, profiles, tasks, scenes and the named (global) contexts. One
 * store is shared by the screens and the services (get); it is saved to the app's data file,
 * backed up to and restored from XML files (with the global variables), archived
 * automatically, and single items are exported to and imported from their own XML files.
 */
public class BackupFileStore implements Taskable {

    public enum LoadMode {
        Passive,
        Load
    }

    public enum SaveMode {
        Passive
    }

    public static final String TYPE_NAME = "Data";
    public static final int ALL_PROJECTS = -2;
    public static final int NO_PROJECT = -1;
    /**
     * pack/writeTo flag: the backup also holds the global variables.
     */
    public static final int FLAG_VARIABLES = 16;

    /**
     * The data file in the app's files, also what the system backup agent saves and restores.
     */
    public static final String DATA_FILE = "autobackup.xml";
    private static final String USER_DIR = "AutoPlay";
    private static final String ARCHIVE_PREFIX = "backup-";
    private static final int ARCHIVE_KEEP = 10;
    private static final String DATA_URL_PREFIX = "data:text/xml;base64,";

    private static BackupFileStore current;
    private static final Set<SaveMode> saveFlags = EnumSet.noneOf(SaveMode.class);
    private static long archivePeriod = -1;

    private final List<Project> projects = new ArrayList<>();
    private final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Scene> scenes = new LinkedHashMap<>();
    private final Map<String, ProfileContext> namedContexts = new TreeMap<>();
    private Bundle variables;
    private Set<String> missingPackages;
    private boolean dirty;

    public BackupFileStore() {
    }

    // ---- the shared store ----

    /**
     * The store the app works on, read from the data file on first use. While the file can't be
     * read, an empty store that is not shared, so that Main still finds the file unreadable.
     */
    public static synchronized BackupFileStore get(Context context) {
        if (current == null && loadFromStorage(context) == null)
            return new BackupFileStore();
        return current;
    }

    /**
     * A passive open gives the store already in memory, or null; a load reads it if needed.
     * With reload the data file is read again.
     */
    public static synchronized BackupFileStore open(LoadMode mode, Context context, boolean reload) {
        if (reload)
            current = null;
        return mode == LoadMode.Passive ? current : get(context);
    }

    /**
     * Reads the data file and makes it the shared store. An empty store when there is no file
     * yet, null when the file cannot be read.
     */
    public static synchronized BackupFileStore loadFromStorage(Context context) {
        BackupFileStore store = new BackupFileStore();
        if (!store.load(context))
            return null;
        current = store;
        return store;
    }

    /**
     * A store for staging an import: empty but for one project.
     */
    public static BackupFileStore getNewWithEmptyProject(Context context) {
        BackupFileStore store = new BackupFileStore();
        store.addProject(new Project(Project.create(context)));
        return store;
    }

    /**
     * Makes this the shared store and returns it.
     */
    public synchronized BackupFileStore sync() {
        current = this;
        return this;
    }

    public static void prepare() {
        getUserDir("").mkdirs();
    }

    public static void setFlag(SaveMode mode, boolean on) {
        if (on)
            saveFlags.add(mode);
        else
            saveFlags.remove(mode);
    }

    // ---- files and folders ----

    public static File getUserDir(String sub) {
        return new File(new File(Environment.getExternalStorageDirectory(), USER_DIR), sub);
    }

    /**
     * Null when the folder is missing and could not be made.
     */
    public static File getBackupDir(boolean create) {
        File dir = getUserDir("configs/user");
        if (create && !dir.isDirectory() && !dir.mkdirs())
            return null;
        return dir;
    }

    private static File getArchiveDir() {
        return getUserDir("configs/auto");
    }

    /**
     * The automatic archives by the time they were made.
     */
    public static Map<Long, File> getBackupFiles() {
        Map<Long, File> files = new TreeMap<>();
        File[] list = getArchiveDir().listFiles();
        if (list != null) {
            for (File f : list) {
                String n = f.getName();
                if (n.startsWith(ARCHIVE_PREFIX) && n.endsWith(".xml")) {
                    try {
                        files.put(Long.parseLong(n.substring(ARCHIVE_PREFIX.length(), n.length() - 4)), f);
                    } catch (NumberFormatException e) {
                        Log.warn("BackupFileStore", "not an archive: " + n);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Sets how often save archives the data (from the autobackup period choice) and returns it
     * in milliseconds, 0 for never.
     */
    public static long schedulePeriod(Resources res, int index) {
        archivePeriod = res.getIntArray(R.array.autobackup_period_hours)[index] * 3600000L;
        return archivePeriod;
    }

    // ---- loading and saving ----

    /**
     * Replaces the contents with those of the data file; false when the file exists but cannot
     * be read.
     */
    public boolean load(Context context) {
        File file = context.getFileStreamPath(DATA_FILE);
        if (!file.exists()) {
            clear();
            dirty = false;
            return true;
        }
        SceneBundle b = SceneBundle.readFile(file);
        if (b == null)
            return false;
        try {
            replaceWith(b);
        } catch (RuntimeException e) {
            Log.warn("BackupFileStore", "load: " + e);
            return false;
        }
        return true;
    }

    /**
     * Loads a data file from the app's files (such as the one the system backup restores).
     */
    public boolean loadFromFile(Context context, String name) {
        SceneBundle b = SceneBundle.readFile(context.getFileStreamPath(name));
        return b != null && restoreFrom(context, b);
    }

    public boolean writeData(Context context) {
        if (saveFlags.contains(SaveMode.Passive))
            return true;
        boolean ok = pack(0).writeFile(context.getFileStreamPath(DATA_FILE), 0);
        if (ok)
            setChanged(false);
        return ok;
    }

    /**
     * Writes the data file when there are changes (or always with force) and, with backup,
     * archives the data when the autobackup period has passed since the last archive.
     */
    public boolean save(Context context, boolean backup, boolean force) {
        if (!force && !isDirty())
            return true;
        if (!writeData(context))
            return false;
        if (backup) {
            long period = archivePeriod >= 0 ? archivePeriod
                    : schedulePeriod(context.getResources(), Storage.getPrefs(context).getInt("lph", 0));
            Map<Long, File> archives = getBackupFiles();
            long last = archives.isEmpty() ? 0 : Collections.max(archives.keySet());
            if (period > 0 && System.currentTimeMillis() - last >= period)
                backup(context);
        }
        return true;
    }

    /**
     * Archives the data now (with the global variables unless Settings' "backupUserVars" is off),
     * keeping the newest archives only.
     */
    public boolean backup(Context context) {
        File dir = getArchiveDir();
        int flags = Storage.getPrefs(context).getBoolean("backupUserVars", true) ? FLAG_VARIABLES : 0;
        boolean ok = writeTo(context, dir, ARCHIVE_PREFIX + System.currentTimeMillis() + ".xml", flags);
        Map<Long, File> archives = getBackupFiles();
        List<Long> times = new ArrayList<>(archives.keySet());
        for (int i = 0; i < times.size() - ARCHIVE_KEEP; i++)
            archives.get(times.get(i)).delete();
        return ok;
    }

    public String toXml(Context context, int flags) {
        return packWithVariables(context, flags).serialize(SceneBundle.FLAG_INDENT);
    }

    public boolean writeTo(Context context, File dir, String name, int flags) {
        return packWithVariables(context, flags).writeFile(new File(dir, name), SceneBundle.FLAG_INDENT);
    }

    private SceneBundle packWithVariables(Context context, int flags) {
        SceneBundle b = pack(flags);
        if ((flags & FLAG_VARIABLES) != 0) {
            SceneBundle vars = new SceneBundle(new Bundle());
            for (Map.Entry<String, String> e : VarNameUtil.getGlobalVariables(context).entrySet())
                vars.put(e.getKey(), e.getValue());
            b.putBundle("vars", vars);
        }
        return b;
    }

    /**
     * Restores a backup file: its data replaces this data, its variables the global variables.
     */
    public boolean restoreFile(Context context, File file) {
        SceneBundle b = SceneBundle.readFile(file);
        return b != null && restoreFrom(context, b);
    }

    public boolean restoreFromXml(Context context, String xml) {
        try {
            return restoreFrom(context, SceneBundle.fromXml(xml));
        } catch (SceneBundle.BundleFormatException e) {
            Log.warn("BackupFileStore", "restore: " + e.getMessage());
            return false;
        }
    }

    private boolean restoreFrom(Context context, SceneBundle b) {
        try {
            replaceWith(b);
        } catch (RuntimeException e) {
            Log.warn("BackupFileStore", "restore: " + e);
            return false;
        }
        if (variables != null) {
            VarNameUtil.clearAll(context);
            for (String k : variables.keySet())
                VarNameUtil.setValue(context, k, variables.getString(k), "restore");
        }
        return writeData(context);
    }

    /**
     * Reads back the data kept with SceneBundle.save (for example over a restart of a screen).
     */
    public boolean restore(Context context, String name, boolean delete) {
        SceneBundle b = SceneBundle.restore(context, name, delete);
        if (b == null)
            return false;
        replaceWith(b);
        return true;
    }

    // ---- the bundle form ----

    private static void packAll(SceneBundle b, String prefix, Collection<? extends Taskable> items, int flags) {
        int i = 0;
        for (Taskable item : items)
            b.putBundle(SceneBundle.indexedKey(prefix, i++), item.pack(flags));
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        packAll(b, "prj", projects, flags);
        packAll(b, "prof", profiles.values(), flags);
        packAll(b, "tsk", tasks.values(), flags);
        packAll(b, "scn", scenes.values(), flags);
        int i = 0;
        for (ProfileContext c : namedContexts.values())
            b.putBundle(SceneBundle.indexedKey("ctx", i++), c.toSceneBundle(flags));
        return b;
    }

    /**
     * Throws a BundleTypeException or BundleFormatException when the bundle is not data this
     * version can read.
     */
    public static BackupFileStore fromBundle(SceneBundle b) {
        b.expect(TYPE_NAME, 1);
        BackupFileStore s = new BackupFileStore();
        for (SceneBundle pb : b.getBundleList("prj"))
            s.projects.add(new Project(pb));
        for (SceneBundle pb : b.getBundleList("prof")) {
            Profile p = new Profile(pb);
            s.profiles.put(p.getId(), p);
        }
        for (SceneBundle tb : b.getBundleList("tsk")) {
            Task t = new Task(tb);
            s.tasks.put(t.getId(), t);
        }
        for (SceneBundle sb : b.getBundleList("scn")) {
            Scene sc = new Scene(sb);
            s.scenes.put(sc.getName(), sc);
        }
        for (SceneBundle cb : b.getBundleList("ctx")) {
            ProfileContext c = ProfileContext.fromBundle(cb);
            s.namedContexts.put(c.getName(), c);
        }
        SceneBundle vars = b.getBundle("vars");
        s.variables = vars == null ? null : vars.toBundle();
        return s;
    }

    /**
     * The contents change only when the whole bundle could be read.
     */
    private void replaceWith(SceneBundle b) {
        BackupFileStore s = fromBundle(b);
        clear();
        projects.addAll(s.projects);
        profiles.putAll(s.profiles);
        tasks.putAll(s.tasks);
        scenes.putAll(s.scenes);
        namedContexts.putAll(s.namedContexts);
        variables = s.variables;
        dirty = false;
    }

    public void clear() {
        projects.clear();
        profiles.clear();
        tasks.clear();
        scenes.clear();
        namedContexts.clear();
        variables = null;
        missingPackages = null;
        dirty = true;
    }

    // ---- changes ----

    public boolean isDirty() {
        if (dirty)
            return true;
        for (ListItem item : allItems())
            if (item.isDirty())
                return true;
        return false;
    }

    public void setChanged(boolean changed) {
        dirty = changed;
        if (!changed)
            for (ListItem item : allItems())
                item.setDirty(false);
    }

    private List<ListItem> allItems() {
        List<ListItem> items = new ArrayList<>(profiles.values());
        items.addAll(tasks.values());
        items.addAll(scenes.values());
        return items;
    }

    /**
     * Records an edit of an item; a profile's named contexts become available by name.
     */
    public void markEdited(ListItem item) {
        item.markEdited();
        dirty = true;
        if (item instanceof Profile)
            for (int slot = 0; slot < ProfileContext.SLOT_COUNT; slot++) {
                ProfileContext c = ((Profile) item).getContext(slot);
                if (c != null && c.isGlobal())
                    registerContext(c);
            }
    }

    public void resetEditData(ListItem item) {
        markEdited(item);
    }

    /**
     * Removes profiles that were switched off and are marked to be deleted then.
     */
    public void finishInit() {
        for (Profile p : new ArrayList<>(profiles.values()))
            if (!p.isEnabled() && p.isDeleteOnDisable())
                deleteProfile(p.getId());
    }

    /**
     * Files every profile, named task and scene that is in no project into the first one and
     * drops project entries that point at nothing. False when something had to be repaired.
     */
    public boolean validate(boolean report) {
        boolean ok = true;
        if (projects.isEmpty())
            return false;
        for (Project p : projects) {
            ok &= !p.getProfileIds().retainAll(profiles.keySet());
            ok &= !p.getTaskIds().retainAll(tasks.keySet());
            ok &= !p.getSceneNames().retainAll(scenes.keySet());
        }
        Project first = projects.get(0);
        for (int id : profiles.keySet())
            if (getProjectIndexOfProfile(id) == -1) {
                first.addProfile(id);
                ok = false;
            }
        for (Task t : tasks.values())
            if (t.hasName() && getProjectIndexOfTask(t.getId()) == -1) {
                first.addTask(t.getId());
                ok = false;
            }
        for (String name : scenes.keySet())
            if (getProjectIndexOfScene(name) == -1) {
                first.addScene(name);
                ok = false;
            }
        if (!ok) {
            dirty = true;
            if (report)
                Log.warn("BackupFileStore", "validate: repaired project contents");
        }
        return ok;
    }

    // ---- projects ----

    public int getProjectCount() {
        return projects.size();
    }

    public Project getProject(int index) {
        return index >= 0 && index < projects.size() ? projects.get(index) : null;
    }

    /**
     * As getProject, logging the caller when there is no such project.
     */
    public Project getProject(int index, String caller) {
        Project p = getProject(index);
        if (p == null)
            Log.warn("BackupFileStore", caller + ": no project " + index);
        return p;
    }

    public Project getProjectById(int id) {
        for (Project p : projects)
            if (p.getId() == id)
                return p;
        return null;
    }

    public boolean hasProject(int id) {
        return getProjectById(id) != null;
    }

    public int getProjectIndex(String name) {
        for (int i = 0; i < projects.size(); i++)
            if (name.equals(projects.get(i).getName()))
                return i;
        return -1;
    }

    public Project getProjectByName(String name) {
        return getProject(getProjectIndex(name));
    }

    public boolean hasProjectNamed(String name) {
        return getProjectIndex(name) != -1;
    }

    public void addProject(Project project) {
        int id = 0;
        for (Project p : projects)
            id = Math.max(id, p.getId() + 1);
        project.setId(id);
        projects.add(project);
        dirty = true;
    }

    /**
     * Makes sure there is a project at the index, adding default ones up to it.
     */
    public void prepareProject(int index) {
        while (projects.size() <= index)
            addProject(new Project("P" + projects.size()));
    }

    public void renameProject(int index, String name) {
        projects.get(index).setName(name);
        dirty = true;
    }

    public void setProjectIcon(int index, TaskIcon icon) {
        projects.get(index).setIcon(icon);
        dirty = true;
    }

    public void swapProjects(int a, int b) {
        Collections.swap(projects, a, b);
        dirty = true;
    }

    /**
     * Locks or unlocks a project and everything in it; returns the new state.
     */
    public boolean toggleProjectLock(int index) {
        Project p = projects.get(index);
        boolean locked = !p.isLocked();
        p.setLocked(locked);
        for (int id : p.getProfileIds())
            profiles.get(id).setLocked(locked);
        for (int id : p.getTaskIds())
            tasks.get(id).setLocked(locked);
        for (String name : p.getSceneNames())
            scenes.get(name).setLocked(locked);
        dirty = true;
        return locked;
    }

    /**
     * Deletes a project other than the first; its contents are deleted with it or moved to the
     * first project.
     */
    public void deleteProject(int index, boolean deleteContents) {
        if (index <= 0 || index >= projects.size())
            return;
        Project p = projects.remove(index);
        Project first = projects.get(0);
        for (int id : p.getProfileIds())
            if (deleteContents)
                deleteProfile(id);
            else
                first.addProfile(id);
        for (int id : p.getTaskIds())
            if (deleteContents)
                deleteTask(id);
            else
                first.addTask(id);
        for (String name : p.getSceneNames())
            if (deleteContents)
                deleteScene(name);
            else
                first.addScene(name);
        dirty = true;
    }

    public void setProfileSort(int project, Profile.SortOrder sort) {
        projects.get(project).setProfileSort(sort);
        dirty = true;
    }

    public void setTaskSort(int project, Task.SortOrder sort) {
        projects.get(project).setTaskSort(sort);
        dirty = true;
    }

    public void setSceneSort(int project, Scene.SortOrder sort) {
        projects.get(project).setSceneSort(sort);
        dirty = true;
    }

    public int getProjectIndexOfProfile(int id) {
        for (int i = 0; i < projects.size(); i++)
            if (projects.get(i).containsProfile(id))
                return i;
        return -1;
    }

    public int getProjectIndexOfTask(int id) {
        for (int i = 0; i < projects.size(); i++)
            if (projects.get(i).containsTask(id))
                return i;
        return -1;
    }

    public int getProjectIndexOfScene(String name) {
        for (int i = 0; i < projects.size(); i++)
            if (projects.get(i).containsScene(name))
                return i;
        return -1;
    }

    public int getEntityCount() {
        return profiles.size() + tasks.size() + scenes.size();
    }

    // ---- moving between projects and within one ----

    public void addProfileToProject(int id, int project) {
        projects.get(project).addProfile(id);
        dirty = true;
    }

    public void removeProfileFromProject(int project, int id) {
        projects.get(project).removeProfile(id);
        dirty = true;
    }

    public void addTaskToProject(int id, int project) {
        projects.get(project).addTask(id);
        dirty = true;
    }

    public void removeTaskFromProject(int project, int id) {
        projects.get(project).removeTask(id);
        dirty = true;
    }

    public void addSceneToProject(String name, int project) {
        projects.get(project).addScene(name);
        dirty = true;
    }

    public void removeSceneFromProject(int project, String name) {
        projects.get(project).removeScene(name);
        dirty = true;
    }

    /**
     * Moves the profile to the position in the project's user order.
     */
    public void moveProfile(int id, int project, int position) {
        projects.get(project).addProfile(id, position);
        dirty = true;
    }

    public void moveTask(int id, int project, int position) {
        projects.get(project).addTask(id, position);
        dirty = true;
    }

    public void moveScene(String name, int project, int position) {
        projects.get(project).addScene(name, position);
        dirty = true;
    }

    /**
     * Puts the profile first in the project's user order.
     */
    public void assignProfile(int id, int project, int position) {
        moveProfile(id, project, position);
    }

    public void assignTask(int id, int project, int position) {
        moveTask(id, project, position);
    }

    public void assignScene(String name, int project, int position) {
        moveScene(name, project, position);
    }

    /**
     * A named task shows in a project; an unnamed one belongs to its profile or scene.
     */
    public boolean isAttached(Task task) {
        return task.hasName();
    }

    /**
     * Files the task in the project unless a project has it already.
     */
    public void attachTask(int id, int project) {
        if (getProjectIndexOfTask(id) == -1)
            addTaskToProject(id, project);
    }

    public void attachScene(String name, int project) {
        if (getProjectIndexOfScene(name) == -1)
            addSceneToProject(name, project);
    }

    /**
     * Files the scenes the task's actions name into the task's project when they are in no
     * project yet; true when one was filed.
     */
    public boolean linkTask(Context context, Task task) {
        if (task == null)
            return false;
        int project = getProjectIndexOfTask(task.getId());
        if (project == -1)
            project = 0;
        boolean linked = false;
        for (String name : getReferencedNames(task, "sname")) {
            if (hasScene(name) && getProjectIndexOfScene(name) == -1) {
                addSceneToProject(name, project);
                linked = true;
            }
        }
        return linked;
    }

    // ---- profiles ----

    public Profile getProfile(int id) {
        return profiles.get(id);
    }

    public boolean hasProfile(int id) {
        return profiles.containsKey(id);
    }

    public int getProfileCount() {
        return profiles.size();
    }

    public List<Integer> getProfileIds() {
        return new ArrayList<>(profiles.keySet());
    }

    public Profile getProfileByName(String name) {
        for (Profile p : profiles.values())
            if (name.equals(p.getName()))
                return p;
        return null;
    }

    public List<String> getProfileNames() {
        List<String> names = new ArrayList<>();
        for (Profile p : getProfiles(ALL_PROJECTS, Profile.SortOrder.Alpha))
            if (p.hasName())
                names.add(p.getName());
        return names;
    }

    private int newProfileId() {
        int id = 1;
        for (int k : profiles.keySet())
            id = Math.max(id, k + 1);
        return id;
    }

    /**
     * A new empty profile in the store (in no project yet).
     */
    public Profile newProfile(Context context) {
        Profile p = new Profile(newProfileId());
        profiles.put(p.getId(), p);
        dirty = true;
        return p;
    }

    /**
     * A copy of the profile under a new id, in the same project. With copyTasks its unnamed
     * tasks are copied too; named tasks are shared.
     */
    public Profile copyProfile(Profile profile, boolean copyTasks) {
        Profile copy = profile.copy(newProfileId());
        if (copyTasks)
            for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++) {
                Task t = getTask(profile.getTaskId(slot));
                if (t != null && !t.hasName()) {
                    Task tc = t.copy();
                    tc.setId(newTaskId());
                    tasks.put(tc.getId(), tc);
                    copy.setTaskId(slot, tc.getId());
                }
            }
        profiles.put(copy.getId(), copy);
        int project = getProjectIndexOfProfile(profile.getId());
        if (project != -1)
            projects.get(project).addProfile(copy.getId());
        dirty = true;
        return copy;
    }

    /**
     * Deletes the profile and the unnamed tasks only it used.
     */
    public void deleteProfile(int id) {
        Profile p = profiles.remove(id);
        if (p == null)
            return;
        for (Project prj : projects)
            prj.removeProfile(id);
        for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++) {
            Task t = getTask(p.getTaskId(slot));
            if (t != null && !t.hasName() && countReferences(t.getId()) == 0)
                deleteTask(t.getId());
        }
        dirty = true;
    }

    /**
     * Takes the task out of the profile's slot; an unnamed task is deleted.
     */
    public void unlinkTask(Profile profile, int slot) {
        Task t = getTask(profile.getTaskId(slot));
        profile.setTaskId(slot, -1);
        if (t != null && !t.hasName() && countReferences(t.getId()) == 0)
            deleteTask(t.getId());
        dirty = true;
    }

    public List<Profile> getProfilesInProject(int project) {
        return getProfiles(project, Profile.SortOrder.User);
    }

    public List<Profile> getProfilesWithContext(int slot) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values())
            if (p.hasContext(slot))
                list.add(p);
        return list;
    }

    public List<Integer> findProfilesForTask(int taskId) {
        List<Integer> ids = new ArrayList<>();
        for (Profile p : profiles.values())
            if (p.usesTask(taskId))
                ids.add(p.getId());
        return ids;
    }

    /**
     * The profiles of a project (ALL_PROJECTS for all) in the sort order.
     */
    public List<Profile> getProfiles(int project, Profile.SortOrder sort) {
        List<Profile> list = new ArrayList<>();
        if (project == ALL_PROJECTS)
            list.addAll(profiles.values());
        else if (getProject(project) != null)
            list.addAll(projects.get(project).getProfiles(this));
        Comparator<Profile> byName = (a, b) -> compareNames(a, b);
        Comparator<Profile> activeFirst = (a, b) -> Boolean.compare(b.isActive(), a.isActive());
        switch (sort) {
            case Alpha:
                Collections.sort(list, byName);
                break;
            case AgeNewestFirst:
                Collections.sort(list, (a, b) -> Long.compare(b.getCreationDate(), a.getCreationDate()));
                break;
            case AgeOldestFirst:
                Collections.sort(list, (a, b) -> Long.compare(a.getCreationDate(), b.getCreationDate()));
                break;
            case ActiveAlpha:
                Collections.sort(list, activeFirst.thenComparing(byName));
                break;
            case ActiveContext:
                Collections.sort(list, activeFirst.thenComparing((a, b) -> firstContext(a) - firstContext(b)));
                break;
            case User:
                break;
        }
        return list;
    }

    private static int firstContext(Profile p) {
        for (int slot = 0; slot < ProfileContext.SLOT_COUNT; slot++)
            if (p.hasContext(slot))
                return slot;
        return ProfileContext.SLOT_COUNT;
    }

    private static int compareNames(ListItem a, ListItem b) {
        String na = a.hasName() ? a.getName() : "";
        String nb = b.hasName() ? b.getName() : "";
        return na.compareToIgnoreCase(nb);
    }

    // ---- named contexts ----

    public void registerContext(ProfileContext context) {
        if (context.hasName()) {
            namedContexts.put(context.getName(), context);
            dirty = true;
        }
    }

    public ProfileContext getContextByName(String name, int type) {
        ProfileContext c = namedContexts.get(name);
        return c != null && c.getType() == type ? c.copy() : null;
    }

    public List<String> getNamesOfType(int type) {
        List<String> names = new ArrayList<>();
        for (ProfileContext c : namedContexts.values())
            if (c.getType() == type)
                names.add(c.getName());
        return names;
    }

    /**
     * Whether a context of that name is known: among the global ones, or else in any profile.
     */
    public boolean nameExists(String name, boolean global) {
        if (global)
            return namedContexts.containsKey(name);
        for (Profile p : profiles.values())
            for (int slot = 0; slot < ProfileContext.SLOT_COUNT; slot++)
                if (p.hasContext(slot) && name.equals(p.getContext(slot).getName()))
                    return true;
        return false;
    }

    // ---- tasks ----

    public Task getTask(int id) {
        return tasks.get(id);
    }

    public boolean hasTask(int id) {
        return tasks.containsKey(id);
    }

    public boolean hasTask(String name) {
        return getTaskByName(name) != null;
    }

    public Task getTaskByName(String name) {
        for (Task t : tasks.values())
            if (name.equals(t.getName()))
                return t;
        return null;
    }

    /**
     * The id of the task with the name, -1 when there is none.
     */
    public int findTaskId(String name) {
        Task t = getTaskByName(name);
        return t == null ? -1 : t.getId();
    }

    public List<String> getTaskNames() {
        List<String> names = new ArrayList<>();
        for (Task t : getTasks(ALL_PROJECTS, Task.SortOrder.Alpha))
            names.add(t.getName());
        return names;
    }

    public String getTaskName(int id) {
        Task t = tasks.get(id);
        return t == null ? null : t.getName();
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public int newTaskId() {
        int id = 1;
        for (int k : tasks.keySet())
            id = Math.max(id, k + 1);
        return id;
    }

    /**
     * Ids below 1 are never those of a user's task.
     */
    public static boolean isReservedId(int id) {
        return id < 1;
    }

    /**
     * A new empty task with an id free in the shared store.
     */
    public static Task createTask() {
        return new Task(current == null ? 1 : current.newTaskId());
    }

    /**
     * Adds or replaces the task (a task without an id gets a new one); it is filed in the
     * project unless that is NO_PROJECT.
     */
    public void addTask(Task task, int project) {
        if (isReservedId(task.getId()))
            task.setId(newTaskId());
        tasks.put(task.getId(), task);
        if (project >= 0)
            projects.get(project).addTask(task.getId());
        dirty = true;
    }

    /**
     * Deletes the task and unlinks it from profiles and scene elements.
     */
    public void deleteTask(int id) {
        if (tasks.remove(id) == null)
            return;
        for (Project p : projects)
            p.removeTask(id);
        for (Profile p : profiles.values())
            for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++)
                if (p.getTaskId(slot) == id)
                    p.setTaskId(slot, -1);
        for (Scene s : scenes.values())
            for (int i = 0; i < s.getElementCount(); i++)
                s.getElement(i).unlinkTask(id);
        dirty = true;
    }

    /**
     * How many profiles and scenes use the task.
     */
    public int countReferences(int taskId) {
        int count = findProfilesForTask(taskId).size();
        for (Scene s : scenes.values())
            if (s.usesTask(taskId))
                count++;
        return count;
    }

    /**
     * The named tasks of a project (ALL_PROJECTS for all) in the sort order.
     */
    public ArrayList<Task> getTasks(int project, Task.SortOrder sort) {
        ArrayList<Task> list = new ArrayList<>();
        if (project == ALL_PROJECTS) {
            for (Task t : tasks.values())
                if (t.hasName())
                    list.add(t);
        } else if (getProject(project) != null) {
            for (int id : projects.get(project).getTaskIds()) {
                Task t = tasks.get(id);
                if (t != null && t.hasName())
                    list.add(t);
            }
        }
        sortItems(list, sort.name());
        return list;
    }

    private static void sortItems(List<? extends ListItem> list, String sort) {
        switch (sort) {
            case "Alpha":
                Collections.sort(list, BackupFileStore::compareNames);
                break;
            case "AgeNewestFirst":
                Collections.sort(list, (a, b) -> Long.compare(b.getCreationDate(), a.getCreationDate()));
                break;
            case "AgeOldestFirst":
                Collections.sort(list, (a, b) -> Long.compare(a.getCreationDate(), b.getCreationDate()));
                break;
            default:
                break;
        }
    }

    /**
     * Renames a task and the task names in actions that refer to it; returns how many actions
     * were changed. A task of a profile (profileId not -1) that gets its first name is filed in
     * the profile's project.
     */
    public int renameTask(Task task, String name, int profileId) {
        String old = task.getName();
        task.setName(name);
        dirty = true;
        if (profileId != -1 && getProjectIndexOfProfile(profileId) != -1)
            attachTask(task.getId(), getProjectIndexOfProfile(profileId));
        return old == null ? 0 : replaceReferences("m", old, name);
    }

    // ---- scenes ----

    public Scene getScene(String name) {
        return scenes.get(name);
    }

    public boolean hasScene(String name) {
        return scenes.containsKey(name);
    }

    public int getSceneCount() {
        return scenes.size();
    }

    /**
     * Adds or replaces the scene (by name); it is filed in the project unless that is
     * NO_PROJECT.
     */
    public void addScene(Scene scene, int project) {
        scenes.put(scene.getName(), scene);
        if (project >= 0)
            projects.get(project).addScene(scene.getName());
        dirty = true;
    }

    /**
     * Deletes the scene and the unnamed tasks its elements link to.
     */
    public void deleteScene(String name) {
        Scene s = scenes.remove(name);
        if (s == null)
            return;
        for (Project p : projects)
            p.removeScene(name);
        for (int id : s.getTaskIds()) {
            Task t = tasks.get(id);
            if (t != null && !t.hasName() && countReferences(id) == 0)
                deleteTask(id);
        }
        dirty = true;
    }

    public int renameScene(Scene scene, String name) {
        String old = scene.getName();
        scenes.remove(old);
        scene.setName(name);
        scenes.put(name, scene);
        for (Project p : projects)
            p.renameScene(old, name);
        dirty = true;
        return replaceReferences("sname", old, name);
    }

    /**
     * How many tasks have an action that names the scene.
     */
    public int countSceneReferences(String name) {
        int count = 0;
        for (Task t : tasks.values())
            if (getReferencedNames(t, "sname").contains(name))
                count++;
        return count;
    }

    public List<Scene> getScenes(int project, Scene.SortOrder sort) {
        List<Scene> list = new ArrayList<>();
        if (project == ALL_PROJECTS)
            list.addAll(scenes.values());
        else if (getProject(project) != null)
            for (String name : projects.get(project).getSceneNames())
                if (scenes.containsKey(name))
                    list.add(scenes.get(name));
        sortItems(list, sort.name());
        return list;
    }

    public List<String> getSceneNames(int project, Scene.SortOrder sort) {
        List<String> names = new ArrayList<>();
        for (Scene s : getScenes(project, sort))
            names.add(s.getName());
        return names;
    }

    // ---- references from actions ----

    /**
     * Whether an action with the code has the value as its string argument argIndex.
     */
    public boolean isReferenced(int code, int argIndex, String value) {
        for (Task t : tasks.values())
            for (Action a : t.getActions())
                if (a.getCode() == code && argIndex < a.getArgCount() && a.getArgType(argIndex) == 1
                        && value.equals(a.getStringArg(argIndex).getValue()))
                    return true;
        return false;
    }

    /**
     * The string arguments of the task's actions whose kind (the spec's option label, such as
     * "m" for a task name or "sname" for a scene name) is the given one.
     */
    private static Set<String> getReferencedNames(Task task, String kind) {
        Set<String> names = new HashSet<>();
        for (Action a : task.getActions())
            for (int i = 0; i < a.getArgCount(); i++)
                if (a.getArgType(i) == 1 && kind.equals(ActionSpecs.getOptionLabel(a.getCode(), i))
                        && a.getStringArg(i).isSet())
                    names.add(a.getStringArg(i).getValue());
        return names;
    }

    private int replaceReferences(String kind, String from, String to) {
        int count = 0;
        for (Task t : tasks.values())
            for (Action a : t.getActions())
                for (int i = 0; i < a.getArgCount(); i++)
                    if (a.getArgType(i) == 1 && kind.equals(ActionSpecs.getOptionLabel(a.getCode(), i))
                            && from.equals(a.getStringArg(i).getValue())) {
                        a.getStringArg(i).setValue(to);
                        t.markEdited();
                        count++;
                    }
        return count;
    }

    public boolean containsAction(int code) {
        for (Task t : tasks.values())
            for (Action a : t.getActions())
                if (a.getCode() == code)
                    return true;
        return false;
    }

    /**
     * Names of the variables the tasks of a project (ALL_PROJECTS for all) use.
     */
    public Set<String> getReferencedVariables(Context context, int project) {
        HashMap<String, List<String>> vars = new HashMap<>();
        for (Task t : tasks.values())
            if (project == ALL_PROJECTS || getProjectIndexOfTask(t.getId()) == project)
                t.gatherVariables(context, vars);
        return vars.keySet();
    }

    // ---- apps and permissions ----

    /**
     * Refreshes what the tasks know of the installed apps and notes which apps that the data
     * refers to are missing.
     */
    public void scanPackages(PackageManager pm, ListItem.EntityType... types) {
        Set<String> missing = new HashSet<>();
        List<ListItem.EntityType> kinds = java.util.Arrays.asList(types);
        if (kinds.contains(ListItem.EntityType.Task))
            for (Task t : tasks.values()) {
                t.updateActions(pm, this);
                for (TaskPermission tp : t.getPermissions(pm))
                    if (tp.getKind() == TaskPermission.Kind.App)
                        addIfMissing(pm, tp.getName(), missing);
            }
        if (kinds.contains(ListItem.EntityType.Profile))
            for (Profile p : profiles.values())
                if (p.hasContext(ProfileContext.APP))
                    for (String pkg : ((AppRef) p.getContext(ProfileContext.APP)).getPackages())
                        addIfMissing(pm, pkg, missing);
        missingPackages = missing;
    }

    private static void addIfMissing(PackageManager pm, String pkg, Set<String> missing) {
        if (pkg == null)
            return;
        try {
            pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            missing.add(pkg);
        }
    }

    public void resetPackageInfo() {
        missingPackages = null;
    }

    /**
     * The missing apps the data refers to; with pluginsOnly only those of plugin actions.
     */
    public List<String> getMissingPlugins(PackageManager pm, boolean pluginsOnly) {
        if (missingPackages == null)
            scanPackages(pm, ListItem.EntityType.values());
        if (!pluginsOnly)
            return new ArrayList<>(missingPackages);
        Set<String> plugins = new HashSet<>();
        for (Task t : tasks.values())
            for (Action a : t.getActions())
                if (ActionSpecs.isCustomAction(a.getCode()))
                    for (int i = 0; i < a.getArgCount(); i++)
                        if (a.getArgType(i) == 2 && missingPackages.contains(a.getAppArg(i).getPackageName()))
                            plugins.add(a.getAppArg(i).getPackageName());
        return new ArrayList<>(plugins);
    }

    /**
     * The android permissions the tasks need, each with the names of the tasks needing it;
     * with onlyMissing those not granted yet.
     */
    public HashMap<String, List<String>> getRequiredPermissions(Context context, boolean onlyMissing) {
        HashMap<String, List<String>> perms = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (Task t : tasks.values()) {
            for (TaskPermission tp : t.getPermissions(pm)) {
                String perm = tp.getName();
                if (tp.getKind() != TaskPermission.Kind.Permission || (onlyMissing && context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED))
                    continue;
                List<String> users = perms.get(perm);
                if (users == null)
                    perms.put(perm, users = new ArrayList<>());
                users.add(t.hasName() ? t.getName() : String.valueOf(t.getId()));
            }
        }
        return perms;
    }

    // ---- descriptions ----

    public String describeTask(Task task, Resources res) {
        return (task.hasName() ? task.getName() : res.getString(R.string.word_anonymous))
                + task.describeActions(res, 9999, false);
    }

    public String describeScene(Scene scene, Resources res) {
        StringBuilder sb = new StringBuilder(res.getString(R.string.word_scene)).append(' ').append(scene.getName())
                .append(' ').append(scene.getWidth()).append('x').append(scene.getHeight());
        for (int i = 0; i < scene.getElementCount(); i++) {
            SceneElement e = scene.getElement(i);
            sb.append("\n\t").append(e.getType().name()).append(' ').append(e.getName());
            for (int k = 0; k < e.getLinkedTaskCount(); k++) {
                Task t = getTask(e.getLinkedTaskId(k));
                if (t != null)
                    sb.append("\n\t").append(describeTask(t, res));
            }
        }
        return sb.toString();
    }

    public String describeProfile(Profile profile, Context context, boolean withTasks) {
        StringBuilder sb = new StringBuilder(context.getString(R.string.word_profile)).append(' ')
                .append(profile.describe(context, true, true, true));
        if (withTasks)
            for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++) {
                Task t = getTask(profile.getTaskId(slot));
                if (t != null)
                    sb.append('\n').append(context.getString(slot == Profile.ENTER ? R.string.word_enter : R.string.word_exit))
                            .append(": ").append(describeTask(t, context.getResources()));
            }
        return sb.toString();
    }

    public String describeProject(Project project, Context context) {
        StringBuilder sb = new StringBuilder(context.getString(R.string.word_project)).append(' ').append(project.getName());
        for (Profile p : project.getProfiles(this))
            sb.append("\n\n").append(describeProfile(p, context, true));
        for (int id : project.getTaskIds()) {
            Task t = getTask(id);
            if (t != null && t.hasName())
                sb.append("\n\n").append(describeTask(t, context.getResources()));
        }
        for (String name : project.getSceneNames())
            if (hasScene(name))
                sb.append("\n\n").append(describeScene(getScene(name), context.getResources()));
        return sb.toString();
    }

    /**
     * The text description of all the data.
     */
    public String describe(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Project p : projects) {
            if (sb.length() > 0)
                sb.append("\n\n");
            sb.append(describeProject(p, context));
        }
        return sb.toString();
    }

    // ---- export: single items as data of their own ----

    private void copyTaskInto(BackupFileStore to, int id) {
        Task t = getTask(id);
        if (t == null || to.hasTask(id))
            return;
        to.tasks.put(id, t);
        for (String name : getReferencedNames(t, "sname"))
            copySceneInto(to, name);
    }

    private void copySceneInto(BackupFileStore to, String name) {
        Scene s = getScene(name);
        if (s == null || to.hasScene(name))
            return;
        to.scenes.put(name, s);
        for (int id : s.getTaskIds())
            copyTaskInto(to, id);
    }

    private void copyProfileInto(BackupFileStore to, Profile p) {
        to.profiles.put(p.getId(), p);
        for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++)
            copyTaskInto(to, p.getTaskId(slot));
        for (int slot = 0; slot < ProfileContext.SLOT_COUNT; slot++)
            if (p.hasContext(slot) && p.getContext(slot).isGlobal())
                to.namedContexts.put(p.getContext(slot).getName(), p.getContext(slot));
    }

    /**
     * The task with the scenes its actions name (and their tasks).
     */
    public BackupFileStore extractTask(Task task) {
        BackupFileStore to = new BackupFileStore();
        copyTaskInto(to, task.getId());
        return to;
    }

    public BackupFileStore extractScene(Scene scene) {
        BackupFileStore to = new BackupFileStore();
        copySceneInto(to, scene.getName());
        return to;
    }

    public BackupFileStore extractProfile(Profile profile) {
        BackupFileStore to = new BackupFileStore();
        copyProfileInto(to, profile);
        return to;
    }

    public BackupFileStore extractProject(Project project) {
        BackupFileStore to = new BackupFileStore();
        to.projects.add(project);
        for (Profile p : project.getProfiles(this))
            copyProfileInto(to, p);
        for (int id : project.getTaskIds())
            copyTaskInto(to, id);
        for (String name : project.getSceneNames())
            copySceneInto(to, name);
        return to;
    }

    private BackupFileStore extract(Importable item) {
        if (item instanceof Task)
            return extractTask((Task) item);
        if (item instanceof Profile)
            return extractProfile((Profile) item);
        return extractProject((Project) item);
    }

    /**
     * The item as a data URL that importFromUrl reads back.
     */
    public String getAsUrl(Context context, Importable item, int flags) {
        String xml = extract(item).toXml(context, flags);
        return DATA_URL_PREFIX + Base64.encodeToString(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // ---- import ----

    public ImportResult importTaskFile(Context context, File file, int project) {
        return importFile(file, project, ListItem.EntityType.Task);
    }

    public ImportResult importSceneFile(Context context, File file, int project) {
        return importFile(file, project, ListItem.EntityType.Scene);
    }

    public ImportResult importProfileFile(Context context, File file, int project) {
        return importFile(file, project, ListItem.EntityType.Profile);
    }

    public ImportResult importProjectFile(Context context, File file) {
        return importFile(file, -1, null);
    }

    private ImportResult importFile(File file, int project, ListItem.EntityType kind) {
        SceneBundle b = SceneBundle.readFile(file);
        if (b == null)
            return ImportResult.error(ImportResult.BAD_DATA, file.getName());
        return importData(b, project, kind);
    }

    public ImportResult importFromContentUri(Context context, Uri uri, int project) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return importData(SceneBundle.readStream(in), project);
        } catch (IOException | SceneBundle.BundleFormatException | NullPointerException e) {
            return ImportResult.error(ImportResult.BAD_DATA, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Imports from a data URL made by getAsUrl, or from the XML a web address serves.
     */
    public ImportResult importFromUrl(Context context, String url, int project) {
        try {
            if (url.startsWith(DATA_URL_PREFIX)) {
                byte[] xml = Base64.decode(url.substring(DATA_URL_PREFIX.length()), Base64.URL_SAFE | Base64.NO_WRAP);
                return importData(SceneBundle.fromXml(new String(xml, java.nio.charset.StandardCharsets.UTF_8)), project);
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = con.getInputStream()) {
                return importData(SceneBundle.readStream(in), project);
            } finally {
                con.disconnect();
            }
        } catch (IOException | IllegalArgumentException | SceneBundle.BundleFormatException e) {
            return ImportResult.error(ImportResult.BAD_DATA, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Imports whatever the data holds: a project if it has one, else its profile, task or scene.
     */
    private ImportResult importData(SceneBundle b, int project) {
        if (b.has(SceneBundle.indexedKey("prj", 0)))
            return importData(b, -1, null);
        if (b.has(SceneBundle.indexedKey("prof", 0)))
            return importData(b, project, ListItem.EntityType.Profile);
        if (b.has(SceneBundle.indexedKey("tsk", 0)))
            return importData(b, project, ListItem.EntityType.Task);
        return importData(b, project, ListItem.EntityType.Scene);
    }

    /**
     * Adds the data of an exported item (kind null: a project) under new ids. Names already
     * taken by a named task, a scene or a project stop the import.
     */
    private ImportResult importData(SceneBundle b, int project, ListItem.EntityType kind) {
        BackupFileStore src;
        try {
            src = fromBundle(b);
        } catch (SceneBundle.BundleTypeException e) {
            return ImportResult.error(ImportResult.NEWER_VERSION, e.getMessage());
        } catch (RuntimeException e) {
            return ImportResult.error(ImportResult.BAD_DATA, e.getMessage());
        }
        Object main;
        if (kind == null)
            main = src.projects.isEmpty() ? null : src.projects.get(0);
        else if (kind == ListItem.EntityType.Profile)
            main = src.profiles.isEmpty() ? null : src.profiles.values().iterator().next();
        else if (kind == ListItem.EntityType.Task)
            main = firstNamedTask(src);
        else
            main = src.scenes.isEmpty() ? null : src.scenes.values().iterator().next();
        if (main == null)
            return ImportResult.error(ImportResult.NOTHING_TO_IMPORT, kind == null ? Project.TYPE_NAME : kind.name());
        if (main instanceof Project && hasProjectNamed(((Project) main).getName()))
            return ImportResult.error(ImportResult.NAME_TAKEN, ((Project) main).getName());
        for (Task t : src.tasks.values())
            if (t.hasName() && hasTask(t.getName()))
                return ImportResult.error(ImportResult.NAME_TAKEN, t.getName());
        for (String name : src.scenes.keySet())
            if (hasScene(name))
                return ImportResult.error(ImportResult.NAME_TAKEN, name);

        if (main instanceof Project) {
            addProject((Project) main);
            project = projects.size() - 1;
        } else if (getProject(project) == null)
            project = 0;
        prepareProject(project);
        Project target = projects.get(project);

        Map<Integer, Integer> taskIds = new HashMap<>();
        for (Task t : src.tasks.values()) {
            int id = newTaskId();
            taskIds.put(t.getId(), id);
            t.setId(id);
            tasks.put(id, t);
        }
        for (Scene s : src.scenes.values()) {
            s.remapTaskIds(taskIds);
            scenes.put(s.getName(), s);
            target.addScene(s.getName());
        }
        Map<Integer, Integer> profileIds = new HashMap<>();
        for (Profile p : src.profiles.values()) {
            int id = newProfileId();
            profileIds.put(p.getId(), id);
            p.setId(id);
            for (int slot = Profile.ENTER; slot <= Profile.EXIT; slot++)
                if (taskIds.containsKey(p.getTaskId(slot)))
                    p.setTaskId(slot, taskIds.get(p.getTaskId(slot)));
            profiles.put(id, p);
            target.addProfile(id);
        }
        for (ProfileContext c : src.namedContexts.values())
            if (!namedContexts.containsKey(c.getName()))
                namedContexts.put(c.getName(), c);
        if (main instanceof Project) {
            List<Integer> pids = new ArrayList<>(target.getProfileIds());
            List<Integer> tids = new ArrayList<>(target.getTaskIds());
            target.clearProfiles();
            target.getTaskIds().clear();
            for (int id : pids)
                if (profileIds.containsKey(id))
                    target.addProfile(profileIds.get(id));
            for (int id : tids)
                if (taskIds.containsKey(id))
                    target.addTask(taskIds.get(id));
        } else {
            for (Task t : src.tasks.values())
                if (t.hasName())
                    target.addTask(t.getId());
        }
        dirty = true;
        return ImportResult.ok(main);
    }

    private static Task firstNamedTask(BackupFileStore src) {
        for (Task t : src.tasks.values())
            if (t.hasName())
                return t;
        return null;
    }

    // ---- developer files ----

    /**
     * Writes the actions available on this device to the user folder.
     */
    public static File writeCapabilities(Context context) {
        ActionSpecs.refreshUnavailable(context, false);
        StringBuilder w = new StringBuilder("<capabilities>\n");
        ActionSpecs.writeAvailableActions(w);
        return writeUserFile("capabilities.xml", w.append("</capabilities>\n"));
    }

    /**
     * Writes the catalogue's description, every action with its arguments, to the user folder.
     */
    public static File writeDataDefinition(Resources res) {
        StringBuilder w = new StringBuilder("<datadef>\n");
        ActionSpecs.writeActions(res, false, w);
        return writeUserFile("datadef.xml", w.append("</datadef>\n"));
    }

    private static File writeUserFile(String name, StringBuilder text) {
        File f = new File(getUserDir(""), name);
        f.getParentFile().mkdirs();
        try {
            com.fenvolia.taskerm.util.FileUtil.writeText(f, text.toString());
            return f;
        } catch (IOException e) {
            Log.warn("BackupFileStore", "write " + f + ": " + e);
            return null;
        }
    }
}
