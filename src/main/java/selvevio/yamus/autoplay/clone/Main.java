package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.helper.ActivityCallback;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionHelper;
import com.fenvolia.taskerm.util.Provider;

import java.io.File;

/**
 * Main activity: lists of Projects, Tasks, Scenes, Profiles, and Variables
 */
public class Main extends MyActivity implements
        View.OnClickListener,
        ActivityCallback,
        ProfileAdapter.ItemClickListener,
        ProfileAdapter.ItemLongClickListener,
        ProfileAdapter.MenuListener,
        ProfileAdapter.DragListener
{
    /**
     * These four arrays are parallel and indexed together; each holds one entry per tool button.
     */
    private static final String[] toggleKeys = {"tsIndexed", "tsEmpty", "tsRef"};
    private static final boolean[] toolStateDefaults = {true, true, true};
    private static final int[] toolLabelIds = {R.string.bl_indexed, R.string.bl_empty, R.string.bl_referenced};
    private static final int[] toolButtonIds = {R.id.tool_button_one, R.id.tool_button_two, R.id.tool_button_three};

    /* Menu actions for the list */
    private enum ListMenuAction
    {
        ClearAll,
        SetSort,
        Import,
        ToggleTools,
    }

    /* Project actions */
    private enum ProjectAction
    {
        Add,
        Delete,
        Export,
        Import,
        Lock,
        Rename,
        SetIcon,
        ShiftLeft,
        ShiftRight,
        Unlock
    }

    /* Entity actions */
    private enum ItemAction
    {
        Add,
        Delete,
        Name,
        Clone
    }

    /* Profile actions */
    private enum ProfileItemAction
    {
        AddEnter,
        AddExit,
        Add,
        Name,
        Unlink,
        Reselect,
        MoveToEnter,
        MoveToExit
    }

    /* Whether contents are deleted along with an item */
    private enum DeleteMode
    {
        DeleteContents,
        KeepContents
    }

    /* Enable or disable */
    private enum ToggleState
    {
        Disable,
        Enable
    }

    /* Export options */
    private enum ExportMode
    {
        AsApp,
        DescrToClip,
        DescrToEmail,
        XmlToEmail,
        XmlToClip,
        XmlToSD,
        ToLink,
        ToUri
    }

    public static String extraStartTaskName = "startWithTaskName";
    public static String sceneNameExtra = "startWithSceneName";
    public static String subspecExtra = "startWithSubspec";

    private static boolean pageSelectInit = false;
    private static long lastCrashFileTime = -1;

    public static boolean isInstanceFlagSet()
    {
        return instanceFlag;
    }

    public static void setStartupFlag(String s, boolean b)
    {
        pageSelectInit = b;
    }

    private static void updateSubtitle(Activity activity)
    {
        // Only on Holo: with the monitor service enabled the subtitle is cleared, otherwise it
        // reads the "off" string.
        if (DeviceUtil.isHolo())
            activity.getActionBar().setSubtitle(MonitorService.isEnabled(activity) ? null : ResourceUtil.getString(activity, R.string.word_off, new Object[0]));
    }

    public static ActionBar setupActionBar(Activity activity, ImageView home)
    {
        ActionBar mActionBar = activity.getActionBar();
        if (DeviceUtil.isHolo())
        {
            updateSubtitle(activity);

        }
        else
        {
            // On non-Holo the home view gets 17dp of right padding and the title is hidden.
            if (home != null)
                home.setPadding(0, 0, DeviceUtil.dpToPx(16 + 1), 0);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        }
        return mActionBar;
    }

    /**
     * Restricted means the stored prefs are not in legacy mode.
     */
    public static boolean isBatteryRestricted(Context context)
    {
        return !Settings.isLegacyPrefs(Storage.getPrefs(context));
    }

    public static Intent createIgnoreBatteryIntent(Context context)
    {
        // The data URI names this app's own package as the one to exempt.
        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    private static boolean backupDone = false;

    private static long lastCheckTime = -1;

    // set when onCreate runs
    private static boolean instanceFlag = false;

    private void setInstanceFlag(boolean aFlag, String from)
    {
        boolean was = instanceFlag;
        instanceFlag = aFlag;
        Logger.info("T", "setInstanceFlag: was " + was + "now: " + instanceFlag);
    }

    private TabBar entityTabs;

    private ImageView addButton;
    private SharedPreferences prefs;
    private SharedPreferences prefs2;
    private Resources resources;
    private ViewPager pager;
    private EntityPagerAdapter pagerAdapter;
    private int curPosition;
    private int editTab;
    private Entity.EntityType entityType;
    public DragHelper dataStore;
    private EditText searchField;

    private ViewGroup rootLayout;
    private RelativeLayout rootLayout2;
    private RelativeLayout entityTabHost;
    private View contentView;

    private TabBar projectTabs;
    PermissionHelper permissionHelper = null;
    private ProfileAdapter profileAdapter = null;
    private SceneAdapter sceneAdapter = null;
    private TaskAdapter taskAdapter = null;
    private VariableAdapter variableAdapter = null;
    private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.ToolType.values().length];
    private Handler handler = null;
    private boolean actionInProgress = false;
    private BackupFileStore data = new BackupFileStore();
    private int cachedVersion = 0;
    private Profile currentProfile = null;
    private String pendingName = null;
    private Taskable pendingItem = null;
    private BackupFileStore appExportData = null;
    private int lastClickedPos = -2;
    private String entryTag = "";
    private DialogHelper dialogHelper = null;
    private MonitorService.Connection monitorConnection = null;
    private ActivityHelper helper = new ActivityHelper(this);
    private boolean autoSave = true;

    /**
     * Both preference handles are assigned before super.onCreate. onCreateAfterInit reports an
     * init error and stops if prefs2 is still null.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        setInstanceFlag(true, "onCreate");
        Main.setStartupFlag("oncreate", false);
        prefs2 = Storage.getStatePrefs(this);
        prefs = Storage.getPrefs(this);
        super.onCreate(icicle);

    }

    @Override
    protected Provider<Bundle> createInitCallback()
    {
        return this::onCreateAfterInit;
    }

    private void onCreateAfterInit(Bundle icicle)
    {
        this.helper.init();
        SharedPreferences state = this.prefs2;
        if (state == null)
        {
            reportInitError(Main.this, "onAfterBackgroundInit state null");
            return;
        }

        Logger.verbose("T", "onCreate start");
        RxHelper.runOnUi(this::initAfterBackground).b();

        initGlobals(icicle);

        final boolean dsclSeen = checkVersionChange();
        final int lastVersionCode = SmsAppsHelper.getVersionCode(this);
        final boolean hasSmsApps = SmsAppsHelper.hasSmsApps(this);

        restoreState(dsclSeen, icicle);

        finishCreate(dsclSeen);

        // Short-circuit order matters: handleStartIntent runs only on a fresh start, never when
        // restoring from a saved bundle. A handled start intent also skips the disclaimer, startup
        // dialogs and monitor binding.
        if (icicle == null && !handleStartIntent())
        {
            // A needed gate lock shows the disclaimer instead of the startup dialogs. On a fresh
            // start entryTag is still its initial empty string unless set elsewhere.
            if (isGateLockNeeded())
            {
                RxHelper.runOnUi(this::showDisclaimer).b();
            }
            else if (!this.entryTag.equals("disclaimer"))
            {
                RxHelper.runOnUi(() -> showStartupDialogsIfNeeded(dsclSeen, hasSmsApps)).b();
            }
            // A bind failure is logged rather than thrown, so the "lvc" write below still happens.
            try
            {
                RxHelper.runOnUi(this::bindMonitorService).b();
            }
            catch (Exception e)
            {
                Logger.exception("T", "onCreate:bindMonitor", e);
            }
        }

        // The version code was read before restoreState and finishCreate. It is stored on every
        // path that gets past the null state check, restored bundles included.
        state.edit().putInt("lvc", lastVersionCode).commit();

        Logger.verbose("T", "onCreate end");

    }

    private void initAfterBackground()
    {
        initWindow(this);
    }

    private void showDisclaimer()
    {
        showDisclaimerDialog(false);
    }

    private void showStartupDialogsIfNeeded(boolean dsclSeen, boolean hasSmsApps)
    {
        showStartupDialogs(dsclSeen, hasSmsApps);
    }

    private void initGlobals(Bundle icicle)
    {
        // ServiceGate.init runs only on a fresh start, not when restoring from a saved bundle.
        this.actionInProgress = true;
        Storage.setActive(this, true);
        this.resources = this.getResources();

        if (icicle == null)
        {
            ServiceGate.init();
        }

        AppInitializer.init(this, false);

        ConfigLoader.load(this, "T");
    }

    /**
     * The install date is reset to now when it is missing (-1) or lies in the future. A stored
     * KEY_INSTALLDATE2 earlier than the install date is removed.
     */
    private boolean checkVersionChange()
    {
        if (this.prefs2 == null)

            return false;

        long installDate = prefs2.getLong(PrefDefaults.Dates.KEY_INSTALLDATE, -1L);
        long numNotifications = prefs2.getLong(PrefDefaults.Dates.KEY_INSTALLDATE2, -1L);
        long nowDate = System.currentTimeMillis();
        if (installDate > nowDate || installDate == -1)
        {
            this.prefs2.edit().putLong(PrefDefaults.Dates.KEY_INSTALLDATE, nowDate).commit();
            installDate = nowDate;
        }

        if (numNotifications != -1 && installDate > numNotifications)
        {
            Logger.warn("T", "validated date < install date, remove");
            this.prefs2.edit().remove(PrefDefaults.Dates.KEY_INSTALLDATE2).commit();
        }
        final String prev = this.prefs2.getString("lvn", "none");
        final String v = "5.9.2";
        Logger.info("T", "v: " + v + " date " + nowDate + " lv: " + prev + " date: " + this.prefs2.getLong("lvd", nowDate));
        // The return value is whether "dscl" exists, independent of whether the version changed.
        boolean dscl = this.prefs2.contains("dscl");
        // On first run prev is "none", so this branch always runs once. It stores the new version
        // name and date, migrates settings, and clears %QTIME.
        if (!prev.equals(v))
        {
            Logger.info("T", "versionchange, " + prev + " -> " + v);
            this.prefs2.edit().putString("lvn", v).putLong("lvd", nowDate).commit();

            Settings.migrateIpnSetting(prefs, prefs2);
            Logger.onVersionChange();

            VarNameUtil.clear(this, "%QTIME");
        }

        return dscl;
    }

    private void restoreState(boolean dsclSeen, Bundle icicle)
    {

        BackupFileStore.prepare();

        if (icicle == null)
        {
            Logger.info("T", "onCreate: no icicle");
            System.gc();
            noteStart("fresh");

            if (!dsclSeen)
            {
                this.data.load();
            }
            Logger.info("T", "loaded data, proj " + this.data.projectCount());

            this.loadUserTabs((File) null);

            Logger.info("T", "import and delete, proj " + this.data.projectCount());

            this.checkProjectIntegrity();
            Logger.info("T", "done init, proj " + this.data.projectCount());

            this.data.finishInit();
            Logger.info("T", "check delete disabled");
            this.addFlag(2);
        }
        else
        {
            Logger.info("T", "onCreate: from icicle");
            noteStart("icicle");
            this.refreshProfiles();
            // Keys restored from the saved bundle: "ssf" version, "sspid" profile, "sset"
            // position, "eent" entity type, "etab" tab, "sspn" pending name, "ssed" export data,
            // "sseo" pending item, "etag" entry tag.
            this.cachedVersion = icicle.getInt("ssf", 0);
            if (icicle.containsKey("sspid"))
            {
                int pid = icicle.getInt("sspid", -1);
                if (this.data.hasProfile(pid))
                {
                    this.currentProfile = this.data.getProfile(pid);
                }
                else
                {
                    this.currentProfile = null;
                    // A pid of -1 means no profile was being edited, so only other missing ids are
                    // logged.
                    if (pid != -1)
                    {
                        Logger.error("T", "null editing profile pid " + pid);
                    }
                }
            }

            this.curPosition = icicle.getInt("sset", 0);
            if (icicle.containsKey("eent"))
            {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // EntityType.
                this.entityType = Entity.EntityType.valueOf(icicle.getString("eent"));
            }

            this.editTab = icicle.getInt("etab", 0);
            this.pendingName = icicle.getString("sspn");
            if (icicle.containsKey("ssed"))
            {
                this.appExportData = new BackupFileStore();
                this.appExportData.restore(this, "onCreate/icicle", "ssed", true);
            }

            if (icicle.containsKey("sseo"))
            {
                SceneBundle b = SceneBundle.restore(this, "sseo", true);
                if (b != null)
                {
                    if (b.getType().equals(Task.typeName()))
                    {
                        Task ed = new Task(b);
                        // An item already in data is preferred over the restored copy, so later
                        // work refers to the stored instance. The copy is kept only when its id is
                        // unknown.
                        if (this.data.hasTask(ed.getId()))
                            this.pendingItem = this.data.getTask(ed.getId());
                        else
                            this.pendingItem = ed;
                    }
                    else if (b.getType().equals(Project.typeName()))
                    {
                        Project p = new Project(b);
                        if (this.data.hasProject(p.getId()))
                            this.pendingItem = this.data.getProject(p.getId());
                        else
                            this.pendingItem = p;
                    }

                }
            }

            // The entry tag may be null when "etag" is absent. It is only compared on the
            // fresh-start path.
            this.entryTag = icicle.getString("etag");
        }
    }

    /**
     * UI steps run through RxHelper.runOnUi in order: layout before tabs, action bar and views.
     * Each null dependency reports an init error and abandons the rest.
     */
    private void finishCreate(boolean dsclSeen)
    {
        BackupFileStore store = data;

        if (store == null) {
            reportInitError(this, "onCreatePartFour data null");
            return;
        }

        Logger.logSdk(Storage.getSdkMajor());

        final PackageManager pm = getPackageManager();
        RxHelper.runOnUi(this::setMainLayout).b();

        {
            SharedPreferences preferences = prefs;
            if (preferences == null) {
                reportInitError(this, "onCreatePartFour prefs null");
                return;
            }
            // With the setting enabled, more than one project turns beginner mode off. With it
            // disabled, beginner mode is forced on until the disclaimer has been seen.
            if (isSettingEnabled())
            {
                if (store.projectCount() > 1)
                {
                    preferences.edit().putBoolean("beginnerMode", false).commit();
                }
            }
            else if (!dsclSeen)
            {
                preferences.edit().putBoolean("beginnerMode", true).commit();
            }
        }

        RxHelper.runOnUi(this::setupProjectTabs).b();

        RxHelper.runOnUi(this::setupActionBarView).b();

        store.updatePackageInfo(pm);
        store.refresh();

        RxHelper.runOnUi(this::initViews).b();
        RxHelper.runOnUi(this::populateViews).b();

        RxHelper.runOnUi((Runnable) Main.this::setupEntityTabs).b();

        {
            SharedPreferences state = prefs2;
            if (state == null) {
                reportInitError(this, "onCreatePartFour state null");
                return;
            }
            // The stored value is used as an index into EntityType.values(). It must be a valid
            // ordinal, or selectEntityType throws ArrayIndexOutOfBoundsException.
            int entityIndex = state.getInt("ent", PrefDefaults.Dates.Defaults.LAST_ENTITY.ordinal());
            RxHelper.runOnUi(() -> selectEntityType(entityIndex)).b();
            RxHelper.runOnUi(this::restoreEntityTab).b();
            RxHelper.runOnUi(this::updateToolsVisibility).b();
            store.checkEntities(pm, Entity.EntityType.values());
            updateAllEntityData();
            final TabBar tabBar = entityTabs;
            final ViewPager viewPager = pager;
            // Tab selection, variable tools and toggle updates are skipped if either view was not
            // created.
            if (tabBar != null && viewPager != null)
            {
                RxHelper.runOnUi(() -> selectTab(tabBar, entityIndex, viewPager)).b();
                RxHelper.runOnUi(this::showVariableTools).b();
                RxHelper.runOnUi(this::updateToggleButtons).b();
            }
            else
            {
                reportInitError(this, "onCreatePartFour entityTabs or mViewPager null");
            }
        }

    }

    private void setMainLayout() {
        setContentView(R.layout.main);
    }

    private void setupActionBarView() {
        setupActionBar(this, (ImageView) findViewById(android.R.id.home));
    }

    private void initViews() {
        createProfileAdapter();
        createTaskAdapter();
        createSceneAdapter();
        createVariableAdapter();
    }

    private void selectEntityType(int entityIndex) {
        showHideProjectTabs(Entity.EntityType.values()[entityIndex]);
        populateEntityTools();
    }

    private void restoreEntityTab() {
        restoreProjectTab();
        scrollListToPosition(getCurrentTab());
    }

    private void updateToolsVisibility() {
        setSceneListener(true);
    }

    private static void selectTab(final TabBar tabBar, int entityIndex, final ViewPager pager) {
        tabBar.select(entityIndex);
        pager.setCurrentItem(entityIndex);
    }

    private void showVariableTools() {
        // Tools are shown only on the Variable tab and when "lastVT" is true; it defaults to true.
        setToolsVisibleAnimated(currentTabType() == Entity.EntityType.Variable && wantEntityTools(), false, true, true);
    }

    @Override
    protected void onStartAfterInit()
    {
        super.onStartAfterInit();
    }

    private boolean wantEntityTools() {
        SharedPreferences state = this.prefs2;
        if (state == null) {
            reportInitError((Activity) Main.this, "wantEntityTools state null");
            return false;
        }

        return state.getBoolean("lastVT", true);
    }

    private void setLastVariableTools(boolean value) {
        this.prefs2.edit().putBoolean("lastVT", value).commit();
    }

    /**
     * Returns true when the intent named a task or scene, whether it was opened or refused. The
     * caller then skips the startup dialogs and the monitor bind. Any refusal also calls
     * requestExit. A task extra takes precedence; the scene extra is read only when no task was
     * handled.
     */
    private boolean handleStartIntent()
    {
        final Intent intent = this.getIntent();
        boolean finished = false;
        boolean handledIntent = false;
        if (intent != null)
        {
            String taskName = intent.getStringExtra(extraStartTaskName);
            if (taskName != null)
            {
                Logger.info("T", "start with taskName " + taskName);

                final int pos = this.data.findTaskId(taskName);
                if (pos == -1)
                {
                    Logger.warn("T", "handleStartEntity: unknown task: " + taskName);
                    finished = true;
                }
                else
                {
                    String subspec = intent.getStringExtra(subspecExtra);
                    final int actionNumber;
                    // For a task, subspec is an action number; an empty or absent value gives -1,
                    // meaning no specific action. A task with 3 actions accepts subspec values 0
                    // to 2, while 3 logs a warning and exits.
                    if (!TextUtils.isEmpty(subspec))
                    {
                        actionNumber = Storage.toInt(subspec);
                    }
                    else
                    {
                        actionNumber = -1;
                    }

                    Logger.info("T", "action: " + actionNumber);

                    Task t = this.data.getTask(pos);
                    if (t == null)
                    {
                        Logger.warn("T", "handleStartEntity:  unknown task ID " + pos + " for " + taskName);
                        finished = true;
                    }
                    else if (ServiceGate.isLocked(this) && t.isLocked())
                    {
                        Logger.warn("T", "handleStartEntity: task is locked or implicity locked: " + taskName);
                        finished = true;
                    }
                    else if (actionNumber == -1 || actionNumber < t.getActionCount())
                    {
                        runWithLockCheck(() -> launchTask(pos, actionNumber));
                    }
                    else
                    {
                        Logger.warn("T", "handleStartEntity: task " + taskName + " doesn't have " + actionNumber + " actions ");
                        finished = true;
                    }
                    handledIntent = true;
                }
            }

            if (!handledIntent)
            {
                String sceneName = intent.getStringExtra(sceneNameExtra);
                if (sceneName != null)
                {
                    // For a scene the same subspec extra is an element id rather than a number. An
                    // empty id skips the element check.
                    String elementId = intent.getStringExtra(subspecExtra);
                    Logger.info("T", "start with scene " + sceneName + " / " + elementId);
                    Scene s = this.data.getScene(sceneName);
                    if (s == null)
                    {
                        Logger.warn("T", "handleStartEntity:  unknown scene " + sceneName);
                        finished = true;
                    }
                    else if (!TextUtils.isEmpty(elementId) && !s.hasElement(elementId))
                    {
                        Logger.warn("T", "handleStartEntity: scene " + sceneName + " has no element " + elementId);
                        finished = true;
                    }
                    else if (ServiceGate.isLocked(this) && s.isLocked())
                    {
                        Logger.warn("T", "handleStartEntity: scene is locked or implicity locked: " + sceneName);
                        finished = true;
                    }
                    else
                    {
                        runWithLockCheck(() -> launchScene(sceneName, elementId));
                    }
                    handledIntent = true;
                }
            }
        }

        if (finished)
        {
            this.requestExit(false, "handleStartEntity");
        }

        return finished || handledIntent;
    }

    private void launchTask(int position, int action)
    {
        this.openMacroEdit(position, action, null, 31);
    }

    private void launchScene(String sceneName, String elementId)
    {
        this.startSceneEdit(sceneName, elementId, 31);
    }

    /**
     * autoSave is cleared before either branch. When ServiceGate is unlocked the runnable runs at
     * once; otherwise it runs only after the lock dialog confirms.
     */
    private void runWithLockCheck(final Runnable runAfterUnlock)
    {
        this.autoSave = false;
        if (!ServiceGate.isLocked(this)) {
            runAfterUnlock.run();
            return;
        }

        this.helper.handleDialog(DialogsKt.showHandlerDialog(this), item ->
        {
            runAfterUnlock(runAfterUnlock, item);
        });
    }

    /**
     * autoSave is restored whenever the dialog returns. An unconfirmed result exits the activity
     * without running the action.
     */
    private void runAfterUnlock(final Runnable runAfterUnlock, DialogResult dialogResult) throws Exception
    {
        this.autoSave = true;
        if (!dialogResult.isConfirmed()) {
            this.requestExit(false, "wrong lock code from shortcut");
            return;
        }

        runAfterUnlock.run();
    }

    public EntityPagerAdapter getPagerAdapter()
    {
        return pagerAdapter;
    }

    /**
     * At most one dialog or tip is shown. Each step runs only while nothing earlier was shown, so
     * the order is the priority. A null prefs returns true so the caller treats a dialog as shown.
     */
    private boolean showStartupDialogs(boolean dsclSeen, boolean hasSmsApps)
    {
        if (prefs == null) {
            reportInitError(this, "showStartupDialogs prefs null");
            return true;
        }

        boolean dialogShown = false;

        if (!dialogShown)
        {
            dialogShown = this.showDisclaimerIfNeeded(dsclSeen);
        }

        if (!dialogShown)
        {
            dialogShown = this.showBeginnerProfilesTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showNotificationTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showNewStuffTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showTasksTip();
        }

        if (!dialogShown)
        {
            // The condition always passes, so showDialogOnce alone decides whether this appears.
            // Confirming opens the battery FAQ.
            dialogShown = this.helper.showDialogOnce(R.string.dc_battery_optimized_vendors, Main::alwaysTrue, this::openBatteryFaq
            );
        }

        if (!hasSmsApps && !dialogShown && !dialogShown)

        {
            // Versions are checked newest first, and only the first match is shown. With SDK major
            // 6 the marshmallow notes appear; with 4 none do. This toast does not set dialogShown
            // and is skipped when SMS apps exist.
            int[] versions = {7, 6, 5};
            int[] changeIds = {R.string.dc_changes_for_nougat, R.string.dc_changes_for_marshmallow, R.string.dc_changes_for_lollipop};
            for (int i = 0; i < versions.length; i++)
            {
                if (Storage.getSdkMajor() >= versions[i])
                {
                    TipToaster.reset(this, changeIds[i]);
                    TipToaster.show(this, changeIds[i]);
                    break;
                }
            }
        }

        if (!dialogShown)
            dialogShown = this.showCrashDialog();

        if (!dialogShown)
            dialogShown = this.showLogDialog();

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_click_title_bar, 2);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_menu_help, 2);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_support, 5);

        if (!dialogShown)
            dialogShown = TipToaster.showTip(this, 0, R.string.tip_appcreation, 15);

        if (!dialogShown)
        {
            dialogShown = this.showViewsTip();
        }

        if (!dialogShown)
        {
            dialogShown = this.showGoogleDriveTip();
        }

        return dialogShown;
    }

    private static Boolean alwaysTrue()
    {
        return Boolean.TRUE;
    }

    private void openBatteryFaq()
    {
        DeviceInfo.openUrl(this, "https://help.example/userguide/en/faqs/faq-problem.html#00");
    }

    /**
     * The progress dialog is created on the calling thread before launchFactory starts in the
     * background. dismissDialog is chained onto the returned object.
     */
    private a.b.b_2 launchFactoryAsync(final String app, final String intentUri, final String label)
    {
        final ProgressDialogHelper dlg = ProgressDialogHelper.createForContext(this, R.string.dc_preparing_app_factory);
        return RxHelper.runInBackground(() -> launchFactory(app, intentUri, label))
                .b(() -> dismissDialog(dlg));
    }

    /**
     * It returns silently when the factory is unavailable. A NullPointerException while building
     * the intent is logged and leaves the intent null, which is reported as an export failure on
     * the UI thread.
     */
    private void launchFactory(String app, String intentUri, String label) {
        FactoryGate.check(this);
        FactoryHelper.prepare(this);
        if (!FactoryHelper.isAvailable(this)) {
            return;
        }
        Intent exportIntent = null;
        try {
            exportIntent = FactoryHelper.createIntent(Main.this, this.appExportData, app, intentUri, "Cert", label);
        } catch (NullPointerException e) {
            Logger.exception("T", "launchFactory", e);
        }
        Intent finalExportIntent = exportIntent;
        RxHelper.runOnUi(() -> handleFactoryResult(finalExportIntent)).b();
    }

    /**
     * Request code 16. When no activity accepts the intent the selection is reset and the error
     * names the factory app.
     */
    private void handleFactoryResult(Intent exportIntent) {
        if (exportIntent == null) {
            Storage.showError(this, R.string.f_export_failed, new Object[0]);
        } else if (!startActivitySafely(exportIntent, 16)) {
            this.resetSelection("launchFactory");
            Storage.showError(this, R.string.f_no_app_found, new Object[]{ResourceUtil.getString(this, R.string.app_factory_name, new Object[0])});
        }
    }

    private static void dismissDialog(ProgressDialogHelper dlg) throws Exception {
        dlg.dismiss();
    }

    /**
     * Only data that passes canExportWithAppFactory continues, and the task must have an icon.
     */
    private void exportTask(Task task) {
        Logger.info("T", "etaa");
        BackupFileStore o = FactoryHelper.createExportData(this, this.data, null, task);

        if (canExportWithAppFactory(o))
        {
            if (!task.hasIcon())
            {
                helper.showMessage(R.string.err_need_icon);
            }
            else
            {
                confirmDisclaimer(o, task);
            }
        }
    }

    /**
     * A project needs an icon and at least one task from newData.getTasks(0, ...) before the
     * disclaimer step.
     */
    private void exportProject(Project project) {
        BackupFileStore newData = FactoryHelper.createExportData(this, this.data, project, null);

        if (canExportWithAppFactory(newData)) {
            if (!project.hasIcon(this)) {
                helper.showMessage(R.string.f_project_needs_icon);
            } else if (newData.getTasks(0, Task.SortOrder.Alpha).size() == 0) {
                helper.showMessage(R.string.f_need_launch_task);
            } else {
                confirmDisclaimer(newData, project);
            }
        }
    }

    /**
     * Export data and item are stored first, so they are available once the disclaimer returns.
     * restoreState reads them back from "ssed" and "sseo".
     */
    private void confirmDisclaimer(BackupFileStore o, Taskable taskable) {
        this.appExportData = o;
        this.pendingItem = taskable;
        // With "dsclk" present the disclaimer is skipped and configuration opens directly.
        // Otherwise the HTML disclaimer is shown with request code 19.
        if (this.prefs2.contains("dsclk")) {
            this.editKidConfig();
        } else {
            exitWithReason("kidDisclaimer", true);
            HTMLView.show(this, "disclaimer_kid.html", 19, HTMLView.HelpType.Confirm);
        }
    }

}
