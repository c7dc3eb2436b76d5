package selvevio.yamus.autoplay.clone;

/**
 * How a task or project is built as a stand-alone app: the app's name, package and version, and
 * the task it runs when launched.
 */
public class TaskExtras {
    private static final String KEY = "extras";

    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Integer taskId;

    public TaskExtras() {
    }

    public TaskExtras(SceneBundle b) {
        appName = b.getString("name");
        packageName = b.getString("pkg");
        versionName = b.getString("vname");
        versionCode = b.getInt("vcode", 0);
        if (b.has("tid"))
            taskId = b.getInt("tid", 0);
    }

    public SceneBundle toBundle(int flags) {
        SceneBundle b = new SceneBundle("Extras", 1);
        if (appName != null)
            b.put("name", appName);
        if (packageName != null)
            b.put("pkg", packageName);
        if (versionName != null)
            b.put("vname", versionName);
        b.put("vcode", versionCode);
        if (taskId != null)
            b.put("tid", taskId);
        return b;
    }

    // The extras saved inside an item's bundle, or null when it has none.
    public static TaskExtras fromBundle(SceneBundle item) {
        return item.has(KEY) ? new TaskExtras(item.getBundle(KEY)) : null;
    }

    public static void write(SceneBundle item, TaskExtras extras, int flags) {
        if (extras != null)
            item.putBundle(KEY, extras.toBundle(flags));
    }

    public void setDefaults() {
        versionCode = 1;
        versionName = "1.0";
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    // Extras saved before versions were kept get version 1.
    public void refresh() {
        if (versionCode < 1)
            setDefaults();
    }

    // Each build of the app gets the next version.
    public void update() {
        versionCode++;
        versionName = "1." + (versionCode - 1);
    }
}
