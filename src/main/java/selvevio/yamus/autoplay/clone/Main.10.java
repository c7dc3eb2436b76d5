package selvevio.yamus.autoplay.clone;

import android.app.backup.RestoreObserver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import selvevio.yamus.autoplay.clone.ListItem.EntityType;

import com.fenvolia.taskerm.helper.HelperCallbacks;
import com.fenvolia.taskerm.util.PermissionArgs;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * main activity - the program center
 */
public class Main extends MyActivity
    implements View.OnClickListener, HelperCallbacks, ProfileAdapter.ClickHandler, ProfileAdapter.LongClickHandler,
        ProfileAdapter.CheckHandler, ProfileAdapter.DragHandler
{
	static public String sceneNameExtra = "startWithSceneName";
	static public String subspecExtra = "startWithSubspec";

	static private long lastCheckTime = -1;

	//
	// members
	//

	private SharedPreferences prefs, prefs2;

	private int editTab;
	private EntityType entityType;
	private TabBar projectTabs, entityTabs;
	private EntityPagerAdapter pagerAdapter;
	private RelativeLayout rootLayout2;
	private ImageView addButton;

	PermissionArgs permissionHelper = null;

	private SceneAdapter sceneAdapter = null;
	private TaskAdapter taskAdapter = null;
	private ProfileAdapter profileAdapter = null;

	/**
	 * There is one slot per ToolKind value.
	 */
	private ToggleButton[] toolButtons = new ToggleButton[VariableAdapter.ToolKind.values().length];
          // button states for tools

	private boolean actionInProgress = false;

	private BackupFileStore data = new BackupFileStore();
	public DragHelper dataStore;
	private int curPosition;
	private Profile currentProfile = null;
	private String pendingName = null;
	/**
	 * The position starts at -2, which is different from the -1 used elsewhere for "no row".
	 */
	private int lastClickedPos = -2;
	private String entryTag = "";
	private DialogHelper dialogHelper = null;

	private enum ProfileItemAction { AddEnter, AddExit, Add, Name, Unlink, Reselect, MoveToEnter, MoveToExit }

	private enum ItemAction { Add, Delete, Name, Clone }

	private enum ListMenuAction { ClearAll, SetSort, Import, ToggleTools }

	private enum ProjectAction { Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock }

	private enum ToggleState { Disable, Enable }

	static private enum ExportMode { AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri }

	//
	// helper functions to get the listviews of the tabpager
	//

	public ListView getTabView(EntityType id) { return getTabViewAt(id.ordinal()); }
	/**
	 * This returns null until the pager adapter exists.
	 */
	public ListView getTabViewAt(Integer id) { return pagerAdapter == null ? null : pagerAdapter.findListView(id); }

	public ListView currentListView() { return getTabViewAt(getSelectedEntityTab()); }

	/**
	 * run: show restore dialog and restore data
	 */
	private void runRestoreBackup()
	{ runWithPermission(this::confirmRestoreBackup); }

	/**
	 * show restore dialog and restore data
	 */
    private void confirmRestoreBackup() {
		// ask whether to really do it
		Handler handler = new Handler() { @Override public void handleMessage(Message msg) {
			if (msg.what == 0) { // confirmed
				final RestoreObserver observer = new RestoreObserver() {
					@Override public void restoreStarting(int numPackages) {
						Log.info("T", "starting restore of " + numPackages + " packages ");
					}
					@Override public void onUpdate(int nowBeingRestored, String currentPackage) {
						Log.info("T", "now restoring package: " + nowBeingRestored + " (" + currentPackage + ")");
					}
					@Override public void restoreFinished(int error) {
						// The restore result is only applied while data exists. autobackup.xml is
						// loaded only when error is 0.
						if (data != null) {
							if (error == 0) {
								if (data.loadFromFile(Main.this, "autobackup.xml")) {
									reloadAfterRestore();
									Storage.showMessage(Main.this, R.string.restored_from_backup, new Object[0]);
								} else {
									Storage.showWarning(Main.this, R.string.warn_read_backup_datafile, new Object[0]);
								}

								// Profiles are refreshed even when reading the backup file failed.
								refreshProfiles();
							} else {
								// A non-zero restore error is shown as the bare number.
								Storage.showMessage(Main.this, String.valueOf(error), new Object[0]);
							}
						}
					}
				};
				try {
					// A non-zero return means the restore request itself failed, so the observer
					// should not be relied on to report. The number is shown as is.
					int res = MyBackupAgent.requestRestore(Main.this, observer);
					if (res != 0) {
						Storage.showMessage(Main.this, String.valueOf(res), new Object[0]);
					}
				} catch (SecurityException e) {
					Storage.showMessage(Main.this, "security exception: " + e.getMessage(), new Object[0]);
				}
			}
		} };

		ConfirmDialog.show(this, handler, R.string.dc_restore_data);
	}

	/**
	 * run: show backup list and restore from backup
	 */
	private void runBackupList()
      { runWithPermission(this::showBackupList); }

	/**
	 * show the list of backups and restore the chosen one
	 */
	private void showBackupList() {
			// names and distances are parallel arrays indexed like dates. The dialog's item index
			// refers to this order.
			Long[] dates = Storage.toSortedArray(BackupFileStore.getBackupFiles().keySet(), true);
			String[] names = new String[dates.length];
			String[] distances = new String[dates.length];

			int count = 0;
			for (Long d: dates) {
				long time = d;
				names[count] = TimeUtil.formatDateTime(this, TimeUtil.toCalendar(time)).
						replace(" ", ", ");
				long diff = System.currentTimeMillis() - time;
				long div = 60000; // 1 minute, factor for difference
				int str; // unit string

				// The age is in milliseconds and is shown in the largest unit it exceeds. Each
				// comparison is strict, so exactly 86400000 ms (one day) is shown as "24" hours.
				// Division truncates: 5400000 ms (90 minutes) becomes "1" hour.
				if (diff > 86400000) {
					div = 86400000; // 1 day
					str = R.string.pl_days;
				} else if (diff > 3600000) {
					div = 3600000; // 1 hour
					str = R.string.pl_hours;
				} else if (diff > 60000) {
					// The minute case keeps the default divisor of 60000. For example, 300000 ms
					// shows as "5" minutes.
					str = R.string.pl_minutes;
				} else {
					// Any age of 60000 ms or less is shown in seconds. For example, 45000 ms shows
					// as "45".
					div = 1000; // 1 second
					str = R.string.pl_seconds;
				}

				distances[count] = String.valueOf(diff / div) + " " +
						ResourceUtil.getString(this, R.string.ago,
								new Object[]{ResourceUtil.getString(this, str, new Object[0])});
				count++;
			}

			Handler handler = new Handler() { @Override public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int index = msg.getData().getInt("index");
					Map<Long, File> backups = BackupFileStore.getBackupFiles();
					// The chosen index only maps back to a file because the key set is sorted
					// again in the same direction (true) as when the names were built. Both sorts
					// must stay in step.
					final File f = backups.get(Storage.toSortedArray(backups.keySet(), true)[index]);

					// ask whether to really do it
					Handler handler2 = new Handler() { @Override public void handleMessage(Message msg2) {
						if (msg2.what == 0) { // confirmed
							restoreBackup(Main.this, f, "userbackup.xml", true);
					  } } };

					ConfirmDialog.show(Main.this, handler2, R.string.dc_restore_data);
			} } };

		TemplateDialog.create(this, handler, R.string.dt_choose_backup).
			setItems(names).setSubItems(distances).show(this);
	}

	/**
	 * create Profile day select intent and launch DaySelect activity
	 */
	private void launchDaySelect()
   {
      // Request code 22 marks this result. With no current profile, the picker starts from null
      // instead of a day context.
      startActivitySafely(
         DaySelect.createIntent(
            (currentProfile == null) ? null : (DayContext) currentProfile.getContext(2)
         ),
         22
      );
   }

	/**
	 * create Profile time select intent and launch TimeSelect activity
	 */
	private void launchTimeSelect() {
		// Context slot 1 is the time context and slot 2 the day context, as the casts require.
		// Request code 23 marks this result.
		Intent it = TimeSelect.createIntent(currentProfile == null ? null :
			(TimeContext) currentProfile.getContext(1));
		VarNameUtil.putVariableExtras(this, data, null, it, null);
		startActivitySafely(it, 23);
	}

	/**
	 * run: import file
    * @param et the type of entity to import
	 */
	void runSelectFile(final EntityType et)
		{ runWithPermission(() -> selectFileForType(et)); }

	/**
	 * import file dialog and action
    * @param et the type of entity to import
	 */
	private void selectFileForType(EntityType et)
   {
		File startDir;
		int res;
		String ext;

		// A null type means a whole project. Each type has its own export directory, file suffix
		// and dialog title.
		if (et == null) { // project
			startDir = Project.getExportDir(prefs);
			ext = ".prj.xml";
			res = R.string.dt_project_file_select;

		} else if (et == EntityType.Scene) { // scene
			startDir = Scene.getExportDir();
			ext = ".scn.xml";
			res = R.string.dt_scene_file_select;

		} else if (et == EntityType.Profile) { // profile
			startDir = Profile.getExportDir(prefs);
			ext = ".prf.xml";
			res = R.string.dt_profile_file_select;

		} else { // task
			startDir = Task.getExportDir();
			ext = ".tsk.xml";
			res = R.string.dt_task_file_select;
		}

		// The directory is created so the file picker has a real starting folder. The result of
		// mkdirs is not checked.
		if (! startDir.isDirectory()) {
			startDir.mkdirs();
		}

		// launch file select with options
		startActivitySafely(
			FileSelect.createIntent(
        ResourceUtil.getString(this, res, new Object[0]),
        startDir.toString(), FileSelect.Mode.File, ext, false, false
      ),
			24
		);
	}

	/** import file and pass to matching accessor
    * @param et the type of entity to pass the file to
    * @param fn the filename as a String
    */
	private void handleSelectedFile(EntityType et, String fn) {
		File f = new File(fn);
		if (f.isFile()) {
			if (et == null) { // project
				importProjectFile(f);
			} else {
				switch (et) {
				case Profile: importProfile(f); break;
				case Task:    importTask(f); break;
				case Scene:   importScene(f); break;
				default: break;
				}
				// Importing a single entity also refreshes the variable tab. A project import does
				// not refresh here.
				refreshTabs(new EntityType[]{EntityType.Variable});
			}
		} else {
			Storage.showWarning(this, R.string.f_select_file, new Object[0]);
		}
	}

	/**
	 * The handler's what 0 means the gate was passed. On failure, a finishing start exits with
	 * reason "lockfail". Actions 13 and 14 only reset the UI; every other action is dropped.
	 */
	private void runWhenUnlocked(final boolean finish,
		final int action, final Object[] args) {
		ServiceGate.create(this, new Handler() {
			@Override public void handleMessage(Message msg) {
				if (msg.what == 0) {
					handleLockResult(finish, action, args);

				} else if (finish) {
					requestExit(false, "lockfail");

				} else if (action == 13 || action == 14) {
					resetUiState();
				}
			}
		}).show(this);
	}

	private void setRootVisible(boolean vis) {
		findViewById(R.id.root_layout).setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Each action expects its own args layout. Actions 3 and 7 take View, Integer, Integer,
	 * Boolean. Action 5 takes two Integers. Actions 8 to 11 take one Integer. A different layout
	 * throws a ClassCastException or ArrayIndexOutOfBoundsException here.
	 */
	public void handleLockResult(boolean finish, int action, Object[] args)
		{
		onUnlockDone();

		// When finish is set, the root layout becomes visible only after unlocking.
		if (finish) {
			setRootVisible(true);

			// Startup dialogs are skipped when the activity was entered with the "disclaimer" tag.
			// Whether prefs2 holds "dscl" is passed as the first flag.
			if (! entryTag.equals("disclaimer")) {
				showStartupDialogs(prefs2.contains("dscl"),
					false);
			}

			idle();

		} else { // something that requires unlocking
			switch (action) {
			case 0: // unlock
				Storage.showMessage(this, R.string.f_unlock_code_passed, new Object[0]);
				break;
			case 1: // settings
				openSettings();
				break;
			case 2: // clear data
				confirmClearData();
				break;
			case 3:
				onItemLongClick((View)args[0],
					((Integer)args[1]).intValue(),
					((Integer)args[2]).intValue(),
					((Boolean)args[3]).booleanValue());
				break;
			case 4: // toggle tasker
				toggleMonitorService();
				if (TipUtil.showTip(this, R.string.tip_toggle_tasker)) {
					invalidateOptionsMenu();
				}
				break;
  			case 5: // list click
				onListClick(currentListView(),
					((Integer)args[0]).intValue(),
					((Integer)args[1]).intValue());
				break;
			case 7:
				onButtonLongClick((View)args[0],
					((Integer)args[1]).intValue(),
					((Integer)args[2]).intValue(),
					((Boolean)args[3]).booleanValue());
				break;
			case 8: // scene selected
				onSceneItemClick(((Integer)args[0]).intValue());
				break;
			case 9: // task selected
				onTaskItemClick(((Integer)args[0]).intValue());
				break;
			case 10: // project tab selected
				onProjectTabClick(((Integer)args[0]).intValue());
				break;
			case 11:
				showProjectContextMenu(((Integer)args[0]).intValue());
				break;
			case 12: // run
				openRunAction();
				break;
			case 15:
				break;
			case 17: // restore
				runBackupList();
				break;
			case 18:
				postFileSelect(28);
				break;
			// Any action not listed here, including 13 and 14, only logs a warning.
			default:
				Log.warn("T", "unknown lock action " + action);
				break;
			}
		}
	}

	/**
	 * Every element must be a Task, or the cast throws. An empty list gives an empty array.
	 */
	private int[] taskIdsOf(List<Object> tl)
		{
		int[] ids = new int[tl.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Task)tl.get(i)).getId();
		}
		return ids;
	}

	/**
	 * Every element must be a Profile, or the cast throws. An empty list gives an empty array.
	 */
	private int[] profileIdsOf(List<Object> tl)
		{
		int[] ids = new int[tl.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Profile)tl.get(i)).getId();
		}
		return ids;
	}

	/**
	 * Without multi-select, the item deleted is the one at lastClickedPos. With multi-select, all
	 * selected items of that tab are deleted.
	 */
	private void handleDropOnBin() {
		switch (currentTabType()) {
		case Profile:
			if (! profileAdapter.isMultiSelect()) {
				Profile p = (Profile) profileAdapter.getItem(lastClickedPos);
				if (p != null) {
					deleteProfilesWithConfirm(new int[]{p.getId()});
				}
			} else {
				deleteProfilesWithConfirm(profileIdsOf(profileAdapter.getSelectedItems()));
			}
			break;

		case Task:
			if (! profileAdapter.isMultiSelect()) {
				Task m = (Task) taskAdapter.getItem(lastClickedPos);
				if (m != null) {
					deleteTasksWithConfirm(new int[] { m.getId() });
				} else {
					Log.error("T", "handleDropOnBin: no task at position " + lastClickedPos);
				}
			} else {
				deleteTasksWithConfirm(taskIdsOf(taskAdapter.getSelectedItems()));
			}
			break;

		case Scene:
			if (! profileAdapter.isMultiSelect()) {
				Scene s = (Scene) sceneAdapter.getItem(lastClickedPos);
				deleteScenesWithConfirm(new String[] { s.getName() });
			} else {
				deleteScenesWithConfirm(
						sceneNamesOf(sceneAdapter.getSelectedItems()));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every element must be a Scene, or the cast throws.
	 */
	private String[] sceneNamesOf(List<Object> l)
   {
		String[] ids = new String[l.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Scene) l.get(i)).getName();
		}
		return ids;
	}

	/** initialize drag and drop for the lists
    * @param et the entity type in the list
	 * @param lv the listview for the drag target
	 */
	private void setupListDragListener(final EntityType et, final ListView lv) {
		if (DragHelper.isSupported(this)) {
			lv.setOnDragListener(new View.OnDragListener() {
				@Override public boolean onDrag(View v, DragEvent event) {
					// While the drag helper is busy, every drag event is refused. Any exception
					// thrown while handling is logged and also refuses the event.
					if (dataStore.isBusy()) {
						return false;
					}
					try {
						return handleListDrag(et, lv, v, event);
					} catch (Exception e) {
						Log.info("T", "onDrag/list", e);
						return false;
					}
				} });
		}
	}

	/**
	 * handle a drag and drop event onto the lists
	 */
	private boolean handleListDrag(EntityType et, ListView lv, View v, DragEvent e) {

		boolean res = false;

		if (e == null) {
			Log.error("T", "handleListDrag: null event");

		} else {
			switch (e.getAction()) {
			case DragEvent.ACTION_DRAG_EXITED:
				if (dataStore != null) {
					dataStore.showDropMarker(lv, e.getY(), 0);
				}
				break;

			case DragEvent.ACTION_DRAG_STARTED:
				if (et == currentTabType()) {
					DragHelper.updateDropTarget(this, addButton, false, "main: list started");
				}
				// Returning true for ACTION_DRAG_STARTED is what makes Android deliver the later
				// location, drop and end events of this drag to the list.
				res = true;
				break;

			// Drag state and UI state are reset on every drag end, whether or not the item was
			// dropped here.
			case DragEvent.ACTION_DRAG_ENDED:
				clearDragState();
				resetUiState();
				break;

			case DragEvent.ACTION_DRAG_LOCATION:
				if (dataStore != null && isSelectedItemUser()) {
					// The drop marker moves only while the pointer is over a list row (-1 means
					// none) and the selected item belongs to the user.
					if (DragHelper.pointToPosition(lv, (int) e.getX(), (int) e.getY()) != -1) {
						int pos = dataStore.positionAt(lv, e.getY());
						dataStore.showDropMarker(lv, e.getY(), pos);
					}
				}
				break;

			case DragEvent.ACTION_DROP:
				res = handleDropOnList(lv, e.getX(), e.getY());
				break;

			default:
				break;
			}
		}

		return res;
	}

	/**
	 * initialize drag and drop for project selector
	 */
	private void setupProjectTabDrag()
   {
		RelativeLayout root = rootLayout2;
		if (root == null) {
			logError(this, "setProjectTabDragListener projectTabHost null");
			return;
		}

    	root.setOnDragListener((v, e) -> onProjectDrag(v, e));
   }

	private boolean onProjectDrag(View v, DragEvent e)
      { try {
    		return handleProjectDrag(v, e);
    	} catch (Exception x) {
    		Log.info("T", "onDrag/project", x);
    		return false;
    	} }

	/** handle drag and drop for project list
    * @param v the view receiving the drag event
    * @param e the drag event
    */
	private boolean handleProjectDrag(View v, DragEvent e) {
		boolean res = false;

		if (projectTabs != null && e != null) {
			switch (e.getAction()) {
			// The project tab root must accept ACTION_DRAG_STARTED, or it never receives the drop.
			case DragEvent.ACTION_DRAG_STARTED: res = true; break;
			case DragEvent.ACTION_DRAG_LOCATION:
				int lp = projectTabs.tabAt((int) e.getX(), (int) e.getY());
				projectTabs.highlightTab(lp);

				// follow pointer
				dataStore.followPointer(v);
				break;
			case DragEvent.ACTION_DRAG_EXITED: projectTabs.clearHighlight(); break;
			case DragEvent.ACTION_DROP: res = handleDropOnProject(e.getX(), e.getY()); break;
			}
		}

		return res;
	}

	private boolean handleDropOnProject(float rp, float y) {
		// true tells the drag source the drop was handled. A drop on the already selected project
		// tab changes nothing but still returns true. Only a drop outside any tab returns false.
		boolean res = true; // indicate to drag-source that event is processed
		int lp = projectTabs.tabAt((int) rp, (int) y);
		if (lp != -1) {

			if (lp != selectedProjectTab()) {
				int pindex = currentProjectIndex();
				int target = projectIndexForTab(lp);

				switch (currentTabType()) {

				case Profile:
					// A single move removes the profile from the current project and then adds it
					// to the target. Keep that order so it is never in both projects.
					if (! hasMultipleSelection()) { // profile
						Profile p = (Profile) profileAdapter.getItem(lastClickedPos);
						int id1 = p.getId();
						data.removeProfileFromProject(pindex, id1);
						data.addProfileToProject(id1, target);
					} else {
						moveProfilesToProject(pindex, target);
					}
					refreshTabsSaving(false, new EntityType[]{EntityType.Profile});
					break;

				case Task:
					if (! hasMultipleSelection()) { // task
						Task m = (Task) taskAdapter.getItem(lastClickedPos);
						if (m != null) {
							int id2 = m.getId();
							data.removeTaskFromProject(pindex, id2);
							data.addTaskToProject(id2, target);
						} else {
							Log.error("T", "handleDropOnProject: no task at position " + lastClickedPos);
						}
					} else {
						moveTasksToProject(pindex, target);
					}
					refreshTabsSaving(false, new EntityType[]{EntityType.Profile, EntityType.Task});
					break;

				case Scene: {
					int moved;
					boolean other;
					if (! hasMultipleSelection()) { // scene
						Scene s = (Scene) sceneAdapter.getItem(lastClickedPos);
						String sname = s.getName();
						// Builtin scenes are never refiled. Only a notice is shown, and the scene
						// tab is refreshed only when something actually moved.
						if (BuiltinScenes.isBuiltin(sname)) {
							moved = 0;
							other = true;
						} else {
							data.removeSceneFromProject(pindex, sname);
							data.addSceneToProject(sname, target);
							moved = 1;
							other = false;
						}
					} else {
						moved = moveScenesToProject(pindex, target);
						other = false;
					}

					if (moved > 0) {
						refreshTabsSaving(false, new EntityType[]{EntityType.Scene});
					}

					if (other) {
						Storage.showNotice(this, R.string.f_cant_refile_builtin_scenes, new Object[0]);
					}
					break;
				}

              default:
                  break;
				}

				// The variable tab is refreshed after any drop onto another project tab, whatever
				// type was moved.
				refreshTabsSaving(false, new EntityType[]{EntityType.Variable});
			}

		} else {
			res = false;
		}

		return res;
	}

	/**
	 * This keeps the stored position and the drag helper's selection the same. The state argument
	 * is not used.
	 */
	private void setLastClickedPos(int pos, String state) {
		lastClickedPos = pos;
		dataStore.setSelectedPosition(pos);
	}

	private void showSceneImportPopup(View v, final Scene s)
	{
		final NamePopup d = new NamePopup(this, s.getName());

		d.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss()
			{
				if (! d.isCancelled()) {
					String name = d.getText();
					if (! TextUtils.isEmpty(name)) {
						// An existing scene name is rejected with a warning. Otherwise a copy gets
						// the new name, is bound to data and is added to the current project.
						if (data.hasScene(name)) {
							Storage.showWarning(Main.this, R.string.f_scene_import_name_exists, new Object[]{name});
						} else {
							Scene s2 = s.copy();
							s2.setName(name);
							s2.setData(data);
							data.addScene(s2, currentProjectIndex());
							refreshTabs(new EntityType[]{EntityType.Scene});
							scrollToScene(s2.getName());
						}
					}
				}
				resetUiState();
			}
		});
		d.show(getPopupAnchor(v, true), true);
	}

	private void showMacroNamePopup(View v, final Task m) {
		final NamePopup d = new NamePopup(this, m.hasName() ? m.getName() : null);

		d.setOnDismissListener(() -> applyMacroName(d, m) );

		d.show(getPopupAnchor(v, true), true);
	}

	private void applyMacroName(NamePopup d, Task m)
			{
		if (! d.isCancelled()) {
			String name = d.getText();
			if (! TextUtils.isEmpty(name)) {
				if (data.hasTask(name)) {
					Storage.showWarning(Main.this, R.string.macroedit_warn_macro_already_exists, new Object[0]);
				} else {
					Task m2 = m.copy();
					// The copy's id is reset to -1 before adding. Scrolling reads the id only
					// after addTask.
					m2.setId(-1);
					m2.setName(name);
					data.addTask(m2, currentProjectIndex());
					refreshTabs(new EntityType[]{EntityType.Task});
					scrollToTask(m2.getId());
				}
			}
		}
		resetUiState();
	}

	private void showItemRenamePopup(final View v, final ListItem item, final boolean right, final int listPos) {
		final NamePopup d = new NamePopup(this, item.hasName() ? item.getName() : null);

		d.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss()
			{
				if (! d.isCancelled()) {
					// Nothing happens unless the popup was confirmed and the text differs from the
					// original.
					if (d.isChanged()) {
						boolean doRefresh = false, savingTab = false,
							doLoop = false;
						String name = d.getText();

						switch (item.getType()) {
						case Profile: // just change the profile's name
							data.renameProfile((Profile) item, name);
							doRefresh = true;
							break;

						case Task: // check name and propagate change
							if (validateNewName(name,
								data.taskNameExists(name),
								EntityType.Task))
							{
								Task m = (Task) item;
								boolean hasName = m.hasName();
								// An unnamed task is looked up through the current profile, so
								// currentProfile must not be null in that case. A named task
								// passes -1.
								int prof = hasName ? -1 :data.taskIdForProfile(currentProfile.getId());

								if (hasName) {
									// Settings that refer to the task are only updated when it
									// already had a name.
									Settings.updateTaskName(Main.this, m.getName(), name);
								}

								int cnt;
								if ((cnt = data.renameTask(m, name, prof)) > 0) {
									Storage.showMessage(Main.this, R.string.f_changed_referring_task_actions,
										new Object[]{cnt});
								}

								refreshTabs(new EntityType[]{EntityType.Profile});
								doRefresh = savingTab = true;
							} else {
								doLoop = true;
							}
							break;

						case Scene:
							if (validateNewName(name,
								data.hasScene(name),
								EntityType.Scene))
							{
								data.renameScene((Scene) item, name);
								doRefresh = true;
							} else {
								doLoop = true;
							}
							break;

						case Variable: // check validity
							if (VarNameUtil.isValidName(name)) {
								// The old value is read before the old variable is deleted, then
								// stored under the new name.
								String oldValue = VarNameUtil.getValue(Main.this, item.getName());
								VarNameUtil.delete(Main.this, item.getName());
								VarNameUtil.setValue(Main.this, name, oldValue, "varRename");
								notifyExecuteService();
								doRefresh = true;

							} else {
								// An invalid variable name only warns. It neither reopens the
								// popup nor resets the UI.
								Storage.showWarning(Main.this, R.string.err_bad_variable_name, new Object[]{name});
							}
							break;

						default: break;
						}

						if (doRefresh) {
							data.markEdited(item);
							refreshTabsSaving(! savingTab, new EntityType[]{item.getType()});
							resetUiState();

						} else if (doLoop) {
							showItemRenamePopup(v, item, right, listPos);
						}
					}
				}
			}
		});

		// A listPos of -1 means the popup is not tied to a list row.
		if (listPos != -1) {
			d.setListPosition(currentListView(), listPos);
		}

		d.show(getPopupAnchor(v, right), right);
	}

	private void showTabContent() {
		ViewGroup parent = entityTabs.getTabGroup(getSelectedEntityTab());

		switch (currentTabType()) {
		case Profile:
			// A new profile starts with no pending name and no current profile. The "apn"
			// preference chooses the name popup over the menu.
			pendingName = null; currentProfile = null;

			if (prefs.getBoolean("apn", false)) {
				showEntityPopup(EntityType.Profile, parent, -1, null);
			} else {
				showNewProfileMenu(parent);
			}
			break;

		case Task:
			// A new task clears the current profile and sets curPosition to 2.
			currentProfile = null; curPosition = 2;
			showEntityPopup(EntityType.Task, parent, -1, null);
			break;

		case Scene:
			showEntityPopup(EntityType.Scene, parent, -1, null);
			break;

		case Variable:
			showEntityPopup(EntityType.Variable, parent, -1, null);
			break;

		default: break;
		}
	}

	private void showEntityPopup(EntityType et, View b, int pos, String onlyV)
		{ showNewEntityNamePopup(et, b, pos, onlyV, 0); }

}
