/*
 * Keeps a project's member profiles and tasks as ordered id lists and its scenes as names, along
 * with its sort orders, icon, lock and export data. pack writes these to a SceneBundle, and the
 * SceneBundle constructor reads the same keys back, so the two must change together. The add
 * methods keep each list free of duplicates, and the positional forms move an existing member
 * instead. getProfiles turns the ids into profiles through BackupFileStore.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;

import com.fenvolia.taskerm.datashare.export.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A project: a named group of profiles, tasks and scenes (by id and name) shown as one tab,
 * with its own sort orders, icon, lock and the extras used when it is exported as an app.
 */
public class Project implements Taskable, Importable {

    public static final String TYPE_NAME = "Project";

    private int id;
    private String name;
    private TaskIcon icon;
    private boolean locked;
    /**
     * These defaults also serve as the fallbacks when a bundle lacks the sort keys.
     */
    private Profile.SortOrder profileSort = Profile.SortOrder.AgeNewestFirst;
    private Task.SortOrder taskSort = Task.SortOrder.AgeNewestFirst;
    private Scene.SortOrder sceneSort = Scene.SortOrder.AgeNewestFirst;
    /**
     * List order is kept, and the positional add methods set it.
     */
    private final List<Integer> profileIds = new ArrayList<>();
    private final List<Integer> taskIds = new ArrayList<>();
    private final List<String> sceneNames = new ArrayList<>();
    private TaskExtras extras;
    private ShareInfo shareInfo;
    private String shareLink;

    public Project(String name) {
        this.name = name;
    }

    public Project(SceneBundle b) {
        b.expect(TYPE_NAME, 1);
        // A missing id reads as 0, and a missing name as whatever getString gives for an absent
        // key.
        id = b.getInt("id", 0);
        name = b.getString("nme");
        locked = b.getBoolean("lck", false);
        SceneBundle ib = b.getBundle("icn");
        if (ib != null)
            icon = new TaskIcon(ib);
        // The sorts are saved as enum ordinals. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException, and reordering the constants changes what saved data
        // means.
        profileSort = Profile.SortOrder.values()[b.getInt("psort", profileSort.ordinal())];
        taskSort = Task.SortOrder.values()[b.getInt("tsort", taskSort.ordinal())];
        sceneSort = Scene.SortOrder.values()[b.getInt("ssort", sceneSort.ordinal())];
        // Missing arrays leave the lists empty.
        addAll(profileIds, b.getIntArray("pids"));
        addAll(taskIds, b.getIntArray("tids"));
        String[] scenes = b.getStringArray("scenes");
        if (scenes != null)
            for (String s : scenes)
                sceneNames.add(s);
        extras = TaskExtras.fromBundle(b);
        SceneBundle sb = b.getBundle("share");
        if (sb != null)
            shareInfo = ShareInfo.fromBundle(sb);
        shareLink = b.getString("link");
    }

    private static void addAll(List<Integer> to, int[] ids) {
        if (ids != null)
            for (int i : ids)
                to.add(i);
    }

    private static int[] toArray(List<Integer> ids) {
        int[] a = new int[ids.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ids.get(i);
        return a;
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        b.put("id", id);
        if (name != null)
            b.put("nme", name);
        if (locked)
            b.putBoolean("lck", true);
        // An empty icon is not written, so after reading back the icon is null; hasIcon treats
        // both cases the same.
        if (icon != null && !icon.isEmpty())
            b.putBundle("icn", icon.toBundle(flags));
        b.put("psort", profileSort.ordinal());
        b.put("tsort", taskSort.ordinal());
        b.put("ssort", sceneSort.ordinal());
        b.put("pids", toArray(profileIds));
        b.put("tids", toArray(taskIds));
        // Always written, even when empty.
        b.put("scenes", sceneNames.toArray(new String[0]));
        TaskExtras.write(b, extras, flags);
        if (shareInfo != null)
            b.putBundle("share", shareInfo.toSceneBundle());
        if (shareLink != null)
            b.put("link", shareLink);
        return b;
    }

    /**
     * The name of the first project of a new data set.
     */
    public static String create(Context context) {
        return context.getString(R.string.word_base);
    }

    public static String typeName() {
        return TYPE_NAME;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * Scene names may not hold this text, which joins a project and a scene name.
     */
    public static String getNameSeparator() {
        return "::";
    }

    public static File getExportDir() {
        return BackupFileStore.getUserDir("projects");
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TaskIcon getIcon() {
        return icon;
    }

    public boolean hasIcon() {
        return icon != null && !icon.isEmpty();
    }

    public void setIcon(TaskIcon icon) {
        this.icon = icon;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Profile.SortOrder getProfileSort() {
        return profileSort;
    }

    public void setProfileSort(Profile.SortOrder sort) {
        profileSort = sort;
    }

    public Task.SortOrder getTaskSort() {
        return taskSort;
    }

    public void setTaskSort(Task.SortOrder sort) {
        taskSort = sort;
    }

    public Scene.SortOrder getSceneSort() {
        return sceneSort;
    }

    public void setSceneSort(Scene.SortOrder sort) {
        sceneSort = sort;
    }

    public TaskExtras getExtras() {
        return extras;
    }

    public void setExtras(TaskExtras extras) {
        this.extras = extras;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    @Override
    public void setConfig(ShareInfo info) {
        shareInfo = info;
    }

    /**
     * Keeps the link under which the project is shared, so that exported data carries it.
     */
    public void setShareLink(String link) {
        shareLink = link;
    }

    @Override
    public String getDescription(Context context, BackupFileStore data) {
        return data.describeProject(this, context);
    }

    // ---- members ----

    public List<Integer> getProfileIds() {
        // Returns the live list, so changes made through it skip the duplicate check in
        // addProfile.
        return profileIds;
    }

    public void addProfile(int id) {
        if (!profileIds.contains(id))
            profileIds.add(id);
    }

    public void addProfile(int id, int position) {
        // The Integer cast makes remove drop the value rather than the element at that index. For
        // example, [7, 3, 9] with addProfile(9, 0) gives [9, 7, 3], and a position past the end
        // appends.
        profileIds.remove((Integer) id);
        profileIds.add(Math.max(0, Math.min(position, profileIds.size())), id);
    }

    public boolean removeProfile(int id) {
        return profileIds.remove((Integer) id);
    }

    public void clearProfiles() {
        profileIds.clear();
    }

    public boolean containsProfile(int id) {
        return profileIds.contains(id);
    }

    /**
     * Keeps the id order and skips ids that have no profile in data.
     */
    public List<Profile> getProfiles(BackupFileStore data) {
        List<Profile> list = new ArrayList<>();
        for (int pid : profileIds) {
            Profile p = data.getProfile(pid);
            if (p != null)
                list.add(p);
        }
        return list;
    }

    public List<Integer> getTaskIds() {
        return taskIds;
    }

    public int getTaskIdCount() {
        return taskIds.size();
    }

    public void addTask(int id) {
        if (!taskIds.contains(id))
            taskIds.add(id);
    }

    public void addTask(int id, int position) {
        taskIds.remove((Integer) id);
        // Removing first means the position is clamped against the list without this id: [4, 8]
        // with addTask(4, 5) gives [8, 4].
        taskIds.add(Math.max(0, Math.min(position, taskIds.size())), id);
    }

    public boolean removeTask(int id) {
        return taskIds.remove((Integer) id);
    }

    public boolean containsTask(int id) {
        return taskIds.contains(id);
    }

    public List<String> getSceneNames() {
        return sceneNames;
    }

    public void addScene(String name) {
        if (!sceneNames.contains(name))
            sceneNames.add(name);
    }

    public void addScene(String name, int position) {
        sceneNames.remove(name);
        sceneNames.add(Math.max(0, Math.min(position, sceneNames.size())), name);
    }

    public boolean removeScene(String name) {
        return sceneNames.remove(name);
    }

    public boolean containsScene(String name) {
        return sceneNames.contains(name);
    }

    void renameScene(String from, String to) {
        // Only the first occurrence is renamed, and nothing happens when from is absent.
        int i = sceneNames.indexOf(from);
        if (i >= 0)
            sceneNames.set(i, to);
    }

    public int getEntityCount() {
        // The total counts profile ids, task ids and scene names.
        return profileIds.size() + taskIds.size() + sceneNames.size();
    }
}
