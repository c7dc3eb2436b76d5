package selvevio.yamus.autoplay.clone;

import selvevio.yamus.autoplay.clone.Entity.EntityType;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.fenvolia.taskerm.datashare.export.DataShareExportKt;
import com.fenvolia.taskerm.dialog.ProgressDialogHelper;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.HelperHost;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.PermissionArgs;
import java.util.ArrayList;

/**
 * Main screen holding the project tabs and entity tabs. It builds the popups for choosing tasks,
 * managing projects and exporting, and keeps pending dialog state across instances.
 */
public class Main extends MyActivity implements View.OnClickListener, HelperHost,
        ProfileAdapter.ClickListener, ProfileAdapter.LongClickListener,
        ProfileAdapter.DragListener, ProfileAdapter.ToggleListener

{
    public static String sceneNameExtra = "startWithSceneName";
    public static String subspecExtra = "startWithSubspec";
    // View.
    private TabBar entityTabs;
    private ImageView addButton;

    private SharedPreferences prefs;
    private SharedPreferences prefs2;
    private Resources resources;
    private EntityPagerAdapter pagerAdapter;

    private int curPosition;
    private int editTab;

    private EntityType entityEventType;
    public DragHelper dataStore;
    private ViewGroup rootLayout;
    private TabBar projectTabs;

    PermissionArgs permissionHelper = null;

    private ProfileAdapter profileAdapter = null;

    // Store
    private boolean actionInProgress = false;
    /**
     * Starts non-null, so most methods read it without a check.
     */
    private BackupFileStore data = new BackupFileStore();
    /**
     * Saved under "ssf".
     */
    private int cachedVersion = 0;

    // Task and profile of the dialog instances.
    private Profile currentProfile = null;

    // The new entity name pending.
    private String pendingName = null;

    private Taskable pendingItem = null;

    // Dialog data to persist across instances
    private BackupFileStore appExportData = null;

    private String entryTag = "";

    // helpers.
    private ActivityHelper helper = new ActivityHelper(this);

    private enum ProfileItemAction {
        AddEnter, AddExit, Add, Name, Unlink, Reselect, MoveToEnter, MoveToExit
    }

    private enum ItemAction {
        Add, Delete, Name, Clone
    }

    private enum ListMenuAction {
        ClearAll, SetSort, Import, ToggleTools
    }

    /**
     * Ordinals double as popup item ids in showProjectContextMenu; values()[id] there depends on
     * this order.
     */
    private enum ProjectAction {
        Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock
    }

    enum ProfileAddMode {
        ProfileReselect, ProfileAddOfType
    }

    private enum ProjectDeleteMode {
        DeleteContents, KeepContents
    }

    private enum EnableAction {
        Disable, Enable
    }

    /**
     * Ordinals double as popup item ids; append new constants to keep existing ids.
     */
    private enum ExportMode {
        AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri
    }

    /**
     * Make a popup for choosing the task of a profile.
     *
     * @param anchor the anchor for the popup
     * @param prof the profile to manage
     * @param enterExit the index within the profile point to modify
     * @param type whether the popup adds a task of a given type or reselects one
     * @param progress a progress dialog, dismissed once the popup is built
     */
    private void showTaskMenu(final View anchor, final Profile prof,
                              final int enterExit,
                              final ProfileAddMode type,
                              final ProgressDialogHelper progress) {
        final ListPopup popupMenu = new ListPopup(this, anchor);
        // The popup is created on the calling thread; only task collection and filling run through
        // the helper.
        helper.runInBackground(() -> buildTaskMenu(popupMenu, prof, enterExit, type, anchor, progress));
    }

    // Collects the tasks in the background and fills the popup on the UI thread.
    private void buildTaskMenu(ListPopup popupMenu, Profile prof, int enterExit, ProfileAddMode type,
            View anchor, ProgressDialogHelper progress) {
        try {
            // Queued before the items below so the popup is cleared and prepared before entries
            // are added. It goes through runOnUi because this method runs off the UI thread.
            helper.runOnUi(() -> prepareDialog(popupMenu));
            int projectIndex = currentProjectIndex();
            ArrayList<Task> localTaskList = data.getTasks(projectIndex, Task.SortOrder.Alpha);
            ArrayList<Task> globalTaskList = data.getTasks(-2, Task.SortOrder.Alpha);

            int existingId = prof.getTaskId(enterExit);
            int bgCol = DeviceUtil.getHighlightColor(this);
            // Out-of-project entries use the highlight colour at alpha 110 of 255 (about 43%
            // opaque). For example, a highlight of 0xFF2196F3 gives 0x6E2196F3.
            int bgColOutOfProject = Color.argb(110, Color.red(bgCol), Color.green(bgCol), Color.blue(bgCol));
            int iconSize = IconDrawables.getIconSize((Context) this);
            // Local tasks get background 0, which is Color.TRANSPARENT. The current task of the
            // profile (existingId) is left out of both lists.
            helper.runOnUi(() -> addTaskMenuItems(localTaskList, existingId, popupMenu, iconSize, 0, globalTaskList,
                    bgColOutOfProject, type, enterExit, prof, anchor));
            // If loading throws before this line, show is never queued and the popup does not
            // appear; the error goes to RxHelper instead.
            helper.runOnUi(popupMenu::show);
        } catch (Exception e) {
            RxHelper.handleError(this, e);
        } finally {
            // The progress dialog is dismissed whether or not loading threw.
            progress.dismiss();
        }
    }

    private static void prepareDialog(ListPopup popupMenu) {
        popupMenu.clearItems();
        popupMenu.prepare();
    }

    private void addTaskMenuItems(ArrayList<Task> localTaskList, int existingId, ListPopup popupMenu, int iconSize,
            int bgCol, ArrayList<Task> globalTaskList, int bgColOutOfProject, ProfileAddMode type, int enterExit,
            Profile prof, View anchor) {
        for (Task task : localTaskList) {
            int taskId = task.getId();
            if (taskId != existingId) {
                popupMenu.addItem(taskId, task.getName(), task.getIcon(this, iconSize), bgCol,
                        ListPopup.PopupGravity.Bottom);
            }
        }
        // Tasks from outside the current project get a tinted background.
        for (Task task : globalTaskList) {
            // contains() relies on Task equality. A task in both lists is listed once, with the
            // local background, so the two loops never duplicate an entry.
            if (!localTaskList.contains(task)) {
                int taskId = task.getId();
                if (taskId != existingId) {
                    popupMenu.addItem(taskId, task.getName(), task.getIcon(this, iconSize), bgColOutOfProject,
                            ListPopup.PopupGravity.Bottom);
                }
            }
        }
        Drawable addIcon = DeviceUtil.getDrawableFromAttr((Context) this, selvevio.yamus.autoplay.clone.R.attr.iconAdd);
        IconDrawables.tint(addIcon, IconDrawables.getIconColor((Context) this));
        // 934524 identifies the 'new task' entry
        popupMenu.addItem(934524, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.dialog_entry_new_task,
                new Object[]{"T"}), addIcon, 0, ListPopup.PopupGravity.Top);
        if (shouldTitleTaskMenu() && type == ProfileAddMode.ProfileAddOfType) {
            popupMenu.setTitle(ResourceUtils.getString(this,
                    enterExit == 0 ? selvevio.yamus.autoplay.clone.R.string.word_enter
                            : selvevio.yamus.autoplay.clone.R.string.word_exit, new Object[0])
                    + " "
                    + ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_task, new Object[0]));
        }
        // The 'new task' entry is always present, so a count above one means at least one task is
        // listed. Only then is the last chosen task, stored under "lTsk" (default -1),
        // preselected.
        if (popupMenu.getItemCount() > 1) {
            popupMenu.selectItem(prefs2.getInt("lTsk", -1), true, true);
        }
        popupMenu.setOnDismissListener(menu -> onTaskMenuItemClicked(prof, type, anchor, enterExit, menu))
                .setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    private void onTaskMenuItemClicked(Profile prof, ProfileAddMode type,
            View anchor, int enterExit, ListPopup popupMenu) {
        // A cancel on a profile that already has a task does nothing. Only a profile with no task
        // at all offers deletion.
        if (popupMenu.wasCancelled()) {
            // User has clicked outside the menu.
            if (prof.getTaskCount() == 0) {
                // Confirm deletion of the profile if it was unfinished.
                ConfirmDialog.show(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // what == 0 means delete. Any other answer reopens the task choice for the
                        // same slot, so the profile is not left without a task unless the user
                        // confirms deletion.
                        if (msg.what == 0) {
                            // User chose to delete.
                            Main.this.deleteProfiles2(new int[]{prof.getId()});
                        } else {
                            Main.this.loadProfileTasks(type, anchor, prof, enterExit);
                        }
                    }
                }, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.dc_delete_unfinished_profile,
                        new Object[0]));
            }
        } else {
            int entityIndex = popupMenu.getSelectedId();
            // The 'new task' id must match the one passed to addItem above. A task whose id
            // equalled it would be treated as a request to create a task.
            if (entityIndex == 934524) // Tag 'new task' was clicked
            {
                // Create a new task and add it to the profile.
                currentProfile = prof;
                // currentProfile and curPosition record where the new task goes once it is named.
                // onSaveInstanceState keeps them under "sspid" and "sset".
                curPosition = enterExit;
                int position = profileAdapter.getPosition(currentProfile.getId());
                // The offset is minus 10 dp, e.g. -30 px at density 3.
                showNewEntityNamePopup(EntityType.Task, anchor, position, null, -DeviceUtil.dpToPx(10));
            } else {
                // Add the selected task to the profile.
                prof.setTaskId(enterExit, entityIndex);
                refreshTabs(new EntityType[]{EntityType.Profile});
            }
        }
    }

    /**
     * Export an item as a link or as an intent URI.
     */
    private void exportProfile(Importable item, boolean asUri) {
        // With data null nothing is exported and pendingItem keeps its old value.
        if (data == null) {
            return;
        }
        // Kept so onSaveInstanceState can pack it under "sseo" while the export runs.
        pendingItem = item;
        DataShareExportKt.exportData(this, item, data, 32, asUri);
    }

    private void openProfileContextMenu(final int selectedTabIndex) {
        new ListPopup(this, projectTabs.getTabView(selectedTabIndex))
                .addItem(ExportMode.AsApp.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_as_app, selvevio.yamus.autoplay.clone.R.attr.iconContextApp)
                .addItem(ExportMode.XmlToSD.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_xml_to_sd, selvevio.yamus.autoplay.clone.R.attr.iconExport)
                .addItem(ExportMode.ToLink.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_to_url, selvevio.yamus.autoplay.clone.R.attr.iconUrl, ListPopup.PopupGravity.Top)
                .addItem(ExportMode.ToUri.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export_to_uri, selvevio.yamus.autoplay.clone.R.attr.iconUrl, ListPopup.PopupGravity.Bottom)
                .setOnDismissListener(menu -> onExportOptionSelected(selectedTabIndex, menu))
                .show();
    }

    private void onExportOptionSelected(int selectedTabIndex,
            ListPopup menu) {
        if (menu.wasCancelled()) {
            resetSelection("projMenuCancelled");
        } else {
            final Project project = data.getProject(echoIndex(selectedTabIndex), "spen");

            // Menu ids are ExportMode ordinals, set when the menu is built. Reordering the enum
            // keeps both sides in step, but values()[id] throws for an id that is not an ordinal.
            ExportMode exportMode = ExportMode.values()[menu.getSelectedId()];
            switch (exportMode) {
            // Export as an app.
            case AsApp:
                exportProject(project);
                break;

            case XmlToSD:
                scheduleProjectImport(project);
                break;

            case ToLink:
                exportProfile(project, false);
                break;

            // Intent URI import link.
            case ToUri:
                exportProfile(project, true);
                break;

            // Reached by modes the menu never offers, such as DescrToClip.
            default:
                AppLog.warn("T", "unexpected export mode " + menu.getSelectedId());
                break;
            }
        }
    }

    private void showNewProjectDialog(final View anchor, final String name) {

        new NameDialog(this, null)
                .setOnDismissListener(new NameDialog.DismissListener() {
                    @Override
                    public void onDismiss(NameDialog dialog) {
                        // A cancel or unconfirmed dismissal does nothing. A rejected name reopens
                        // the dialog holding that name so it can be edited.
                        if (!dialog.wasCancelled()) {
                            if (dialog.isConfirmed()) {
                                String newName = dialog.getText();
                                if (validateNewName(newName, data.hasProjectNamed(newName), (EntityType) null)) {
                                    Project project = new Project(newName);
                                    // A new project takes its profile sort from project 0.
                                    project.setProfileSort(data.getProject(0, "snpnp").getProfileSort());
                                    data.addProject(project);
                                    if (isAnimationsEnabled()) {
                                        projectTabs.addTabAnimated(Main.this);
                                    } else {
                                        projectTabs.addTab(Main.this, false);
                                    }
                                    // The tab must exist before it is selected. The new project is
                                    // always the last tab, hence getTabCount() - 1.
                                    refreshProjectTabContent();
                                    onProjectTabClick(projectTabs.getTabCount() - 1);
                                    scrollListToPosition(getCurrentTab());
                                    refreshProfiles();
                                } else {
                                    showNewProjectDialog(anchor, newName);
                                }
                            }
                        }
                    }
                })
                .setTitle(selvevio.yamus.autoplay.clone.R.string.dt_new_project)
                .setText(name)
                .show(anchor, false);
    }

    /**
     * Returns true when toRun ran at once; otherwise returns what requestPermissions reports, with
     * toRun handed to it.
     */
    private boolean runWithPermission(Runnable toRun) {
        if (PermissionArgs.forRequest(this, 121).isGranted())
        {
            toRun.run();
            return true;
        }
        exitWithReason("reqPermsDialog", true);
        return helper.requestPermissions(PermissionArgs.forRequest(this, 131), toRun);
    }

    private void showProjectContextMenu(final int position) {
        // editTab records which tab this menu acts on and is saved under "etab".
        editTab = position;
        int projectIndex = position;
        final View anchor = projectTabs.getTabView(position);

        final ListPopup popupMenu = new ListPopup(this, anchor);

        int zeroIndex = returnOne();
        boolean withinCount = isWithinCount(position);

        Project project = data.getProject(echoIndex(projectIndex), "spm");
        // Without a project no menu is shown, only an error toast.
        if (project == null) {
            Storage.toastError(this, selvevio.yamus.autoplay.clone.R.string.f_couldnt_retrieve_data, new Object[0]);
            return;
        }
        popupMenu.addItem(ProjectAction.Add.ordinal(), selvevio.yamus.autoplay.clone.R.string.pl_add, selvevio.yamus.autoplay.clone.R.attr.iconAdd);
        // Delete, Export and the shift items appear only when isWithinCount(position) is false.
        if (!withinCount) {
            popupMenu.addItem(ProjectAction.Delete.ordinal(), selvevio.yamus.autoplay.clone.R.string.button_label_delete, selvevio.yamus.autoplay.clone.R.attr.iconTrash);
        }

       if (!withinCount) popupMenu.addItem(ProjectAction.Export.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_export, selvevio.yamus.autoplay.clone.R.attr.iconExport);
       popupMenu.addItem(ProjectAction.Rename.ordinal(), selvevio.yamus.autoplay.clone.R.string.button_label_rename, selvevio.yamus.autoplay.clone.R.attr.iconName);

       if (project.isLocked()) {
           popupMenu.addItem(ProjectAction.Unlock.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_unlock, selvevio.yamus.autoplay.clone.R.attr.iconUnlocked);
       } else {
           popupMenu.addItem(ProjectAction.Lock.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_lock, selvevio.yamus.autoplay.clone.R.attr.iconLocked);
       }

       popupMenu.addItem(ProjectAction.Import.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_import_project, selvevio.yamus.autoplay.clone.R.attr.iconImport);
       popupMenu.addItem(ProjectAction.SetIcon.ordinal(), selvevio.yamus.autoplay.clone.R.string.ml_set_icon, selvevio.yamus.autoplay.clone.R.attr.iconIcon);
       if (!withinCount) {
           // Left is offered only above returnOne()'s index and right only before the last tab.
           // This keeps newPos below inside the tab range.
           if(projectIndex > zeroIndex )
               popupMenu.addItem(ProjectAction.ShiftLeft.ordinal(), selvevio.yamus.autoplay.clone.R.string.word_left, selvevio.yamus.autoplay.clone.R.attr.iconPrevious);
           if(projectIndex < projectTabs.getTabCount()-1)
               popupMenu.addItem(ProjectAction.ShiftRight.ordinal(), selvevio.yamus.autoplay.clone.R.string.word_right, selvevio.yamus.autoplay.clone.R.attr.iconNext);
       }
       popupMenu.setOnDismissListener(new ListPopup.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                if (!menu.wasCancelled()) {
                    ProjectAction item = ProjectAction.values()[menu.getSelectedId()];
                    switch (item) {
                    case Add:
                        showNewProjectDialog(anchor, null);
                        break;
                    case Delete:
                        showDeleteProjectDialog(position);
                        break;
                    case Export:
                        runWithPermission(() -> openProfileContextMenu(position));
                        break;
                    case Import:
                        runWithPermission(() -> {
                            // Cleared before the tip, so the import is not tied to an entity type.
                            entityEventType = null;
                            showImportTip(entityEventType);
                        });
                        break;
                    case Lock:
                    case Unlock:
                        // Lock and Unlock share one branch because the call toggles. Its result is
                        // the new state, and the lock code is checked only after locking.
                        boolean nowLocked = data.toggleProjectLock(echoIndex(position));
                        refreshProjectTabContent();
                        refreshTabsSavingAndPackages(false, false, EntityType.values());
                        if (nowLocked) {
                            checkLockCode();
                        }
                        break;
                    case Rename:
                        showTaskRenamePopup(position);
                        break;
                    case SetIcon:
                        // 13 is the request code under which the picked image comes back.
                        startActivitySafely(ImageSelect.getPickIntent((Context) Main.this, 383), 13);
                        break;
                    case ShiftLeft:
                    case ShiftRight:
                        int newPos = (item == ProjectAction.ShiftLeft) ? position - 1 : position + 1;
                        if (isAnimationsEnabled()) {
                            projectTabs.moveTabAnimated(Main.this, position, newPos);
                        } else {
                            // Tabs move first, then the data swaps the same pair, so tab order and
                            // project order stay aligned.
                            projectTabs.moveTab(position, newPos);
                        }
                        data.swapProjects(echoIndex(position), echoIndex(newPos));
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        popupMenu.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The boolean under "ssed" or "sseo" records that the object was also packed and saved
        // under that same name.
        outState.putInt("ssf", cachedVersion);
        // Only the profile id is kept, not the profile.
        if(currentProfile != null) {
            outState.putInt("sspid", currentProfile.getId());
        }
        if (pendingName != null) {
            outState.putString("sspn", pendingName);
        }
        outState.putInt("sset", curPosition);

        outState.putInt("etab", editTab);
        // Null fields are skipped rather than stored as null values.
        if(entryTag != null)
            outState.putString("etag", entryTag);
        if(entityEventType !=null)
            outState.putString("eent", entityEventType.toString());

        if (appExportData != null) {
            outState.putBoolean("ssed", true);
            appExportData.pack(0).save(this, "ssed", 0);

        }
        if (pendingItem != null) {
            outState.putBoolean("sseo", true);
            pendingItem.pack(0).save(this, "sseo", 0);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is rebuilt from scratch each time, so the enable/disable item follows the
        // service state at that moment. Ids 42 and 43 never appear together.
        menu.clear();
        int menu_group = 0;
        int order = 0;
        // --disable/enable tasker
        if (MonitorService.isRunning(this)) {
            menu.add(menu_group, 42, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_disable_tasker, new Object[0]));

        } else {
            menu.add(menu_group, 43, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_enable_tasker, new Object[0]));
        }
        // The exit item is omitted when flag 0x40 is set.
        if (!hasFlag(0x40))
        {
            // --exit
            ActionBarUtil.addMenuItem(this, 32, 0, selvevio.yamus.autoplay.clone.R.string.bl_exit, menu);
        }

        // --settings
       menu.add(menu_group, 4, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_settings, new Object[0]));

        // --data tools
        SubMenu dataMenu = menu.addSubMenu(menu_group, 9999, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_data, new Object[0]));
        {
            //--clear data
            dataMenu.add(menu_group, 0, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_clear_data, new Object[0]));

            // --backup
            dataMenu.add(menu_group, 7, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup, new Object[0]));

            // --restore
            addRestoreMenu(dataMenu);

            // --share
            dataMenu.add(menu_group, 46, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_share, new Object[0]));

            // --description
            SubMenu exportMenu;
            exportMenu = dataMenu.addSubMenu(menu_group, 9999, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_description, new Object[0]));
            {
                // --write description to file
                exportMenu.add(menu_group, 47, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.an_write_to_file, new Object[0]));

            }

        }

        // --info
        SubMenu infoMenu = menu.addSubMenu(menu_group, 9998, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_info, new Object[0]));
        {
            addHelpMenu(infoMenu);
        }

        // --more
        SubMenu moreMenu = menu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_more, new Object[0]));
        {
            SubMenu browseMenu = moreMenu.addSubMenu(menu_group, 9996, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_browse_profiles, new Object[0]));
            {
                // --wiki profile gallery
                browseMenu.add(menu_group, 11, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_browse_wiki_profiles, new Object[0]));
            }

            // --android settings screen launcher
            addSettingsMenuItems(moreMenu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_android_settings_screens, new Object[0])));

            // --Run action
            moreMenu.add(menu_group, 21, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_run_one_action, new Object[0]));

            // --runlog
            moreMenu.add(menu_group, 26, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_view_runlog, new Object[0]));

            // The developer submenu also appears when prefs is null.
            if (prefs == null || !Settings.isLegacyPrefs(prefs)) {
                // --developer
                SubMenu keyTools = moreMenu.addSubMenu(menu_group, 9997, order, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_developer, new Object[0]));
                {
                    addKeystoreMenuItems(keyTools);
                }
            }

        }

        // --apply
        if (isTabsVisible()) {
            ActionBarUtil.addActionItem(this, 44, menu, selvevio.yamus.autoplay.clone.R.string.button_label_apply, selvevio.yamus.autoplay.clone.R.attr.iconAcceptAB, 1);
        }

        // --search
        ActionBarUtil.addActionItem(this, 30, menu, selvevio.yamus.autoplay.clone.R.string.dt_search_tasker, selvevio.yamus.autoplay.clone.R.attr.iconSearchAB, 1);

        menu.add(menu_group, 10000, order, selvevio.yamus.autoplay.clone.R.string.ml_create_debug_log);

        return true;
    }

    private void addRestoreMenu(Menu dataMenu) {
        // The auto-archived entry is offered only when at least one automatic backup exists.
        boolean autoBackups = BackupFileStore.getAutoBackups().size() > 0;
        Settings.isLegacyDevice(this);

        // --restore
        final SubMenu restoreMenu = dataMenu.addSubMenu(0, 9999, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_restore, new Object[0]));
        {
            // --auto-archived data
            if (autoBackups) {
                restoreMenu.add(0, 51, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_auto, new Object[0]));
            }
            // --manually-archived data
            restoreMenu.add(0, 52, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_manual, new Object[0]));

            // --google drive
            restoreMenu.add(0, 65, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_backup_type_google_drive, new Object[0]));
        }
    }

    private void addHelpMenu(Menu infoMenu) {
        // --help
        {
            // --help this screen
            infoMenu.add(0, 3, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_help_this_screen, new Object[0]));

            // --help overview
            infoMenu.add(0, 25, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_overview, new Object[0]));

            // --beginner videos
            addBeginnerMenu(infoMenu.addSubMenu(0, 9993, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_beginner_videos, new Object[0])));

            // --user guide
            infoMenu.add(0, 2, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_userguide, new Object[0]));

            // --guides
            infoMenu.add(0, 29, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_guides, new Object[0]));

            // --support
            infoMenu.add(0, 17, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_support, new Object[0]));

            // --about
            SubMenu aboutMenu = infoMenu.addSubMenu(0, 9993, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_submenu_more, new Object[0]));
            {
                addAboutMenu(aboutMenu);
            }
        }
    }

    private void addAboutMenu(Menu aboutMenu) {
        //about
        aboutMenu.add(0, 1, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_about, new Object[0]));

        // --privacy policy
        aboutMenu.add(0, 31, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_privacy_policy, new Object[0]));

        // --release notes
        aboutMenu.add(0, 18, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_release_notes, new Object[0]));

        // --device ID
        aboutMenu.add(0, 14, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_device_id, new Object[0]));

        // --licences
        aboutMenu.add(0, 12, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.ml_licences, new Object[0]));
    }

    private void addBeginnerMenu( Menu menu) {

        // --profiles
        menu.add(0, 66, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_profiles, new Object[0]));

        // --tasks
        menu.add(0, 67, 0, ResourceUtils.getString(this, selvevio.yamus.autoplay.clone.R.string.word_tasks, new Object[0]));
    }

    /**
     * Falls back to the default sort when there is no data or no current project. The default must
     * be a valid SortMode ordinal.
     */
    private Profile.SortMode getProfileSort() {
        if(data==null) return Profile.SortMode.values()[PrefDefaults.DefaultValues.DefaultBools.sortProfiles];
        int index = currentProjectIndex();
        Project prj = data.getProject(index, "gprofs");
        if (prj == null) {
            AppLog.debug("T", "getProfileSort: no project for index " + index);
            return Profile.SortMode.values()[PrefDefaults.DefaultValues.DefaultBools.sortProfiles];
        }
        return prj.getProfileSort();
    }


    /**
     * Falls back to User order when the current project cannot be found.
     */
    private Task.SortOrder getProjectSortType() {
        Task.SortOrder result = Task.SortOrder.User;
        Project prj = data.getProject(currentProjectIndex(), "gts");
        if (prj == null) {
            AppLog.error("T", "gts: no project index " + currentProjectIndex());
        } else {
            result = prj.getTaskSort();
        }
        return result;
    }
}
