package selvevio.yamus.autoplay.clone;
import selvevio.yamus.autoplay.clone.Entity.EntityType;
import selvevio.yamus.autoplay.clone.VariableAdapter.Toggle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.fenvolia.taskerm.helper.HelperHost;
import com.fenvolia.taskerm.util.PermissionArgs;
import java.util.List;

/**
 * The main Activity of the app.
 */
public class Main extends MyActivity implements View.OnClickListener, HelperHost,
		ListCallbacks.ItemListener, ListCallbacks.ClickListener,
		ListCallbacks.MenuListener, ListCallbacks.DragListener {

	private enum ProfileItemAction {
		AddEnter,
		AddExit,
		Add,
		Name,
		Unlink,
		Reselect,
		MoveToEnter,
		MoveToExit
	}
	private enum ItemAction {
		Add,
		Delete,
		Name,
		Clone
	}
	private enum ListMenuAction {
		ClearAll,
		SetSort,
		Import,
		ToggleTools
	}
	private enum ProjectAction {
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
	enum ProfileAddMode { ProfileReselect, ProfileAddOfType,}
	private enum DeleteMode { DeleteContents, KeepContents, }
	private enum ToggleState { Disable, Enable, }
	private enum ExportMode { AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri, }

	public static String EXTRA_START_WITH_SCENE_NAME = "startWithSceneName";
	public static String EXTRA_START_WITH_SUBSPEC = "startWithSubspec";
	
	/* == Preference-related fields == */
	
	/** In-memory representation of the preferences. */
	private SharedPreferences prefs;
	private static long lastCheckTime = -1;

    /* == Instance fields */
	
	PermissionArgs permissionHelper = null;
	private ImageView addButton;
	private EntityPagerAdapter pagerAdapter;
	private SceneAdapter sceneAdapter = null;
	private TaskAdapter taskAdapter = null;
	private VariableAdapter variableAdapter = null;
	private RelativeLayout rootLayout2;
	private EditText searchField;
	/**
	 * One slot per Toggle value, indexed by ordinal(). Adding a Toggle value grows the array
	 * automatically.
	 */
	private ToggleButton[] toolButtons = new ToggleButton[Toggle.values().length];

	private EntityStore data = new EntityStore();
	private int cachedVersion = 0;
	private Profile currentProfile = null;
	private int editTab;
	private int curPosition;
	private EntityType entityType;
	private String pendingName = null;
	public DragHelper dragHelper;

	/* ========================================================
	 * Helper methods for setting up the Multiple Choice modes.
	 * ======================================================== */
	
	/** While a selection is active, a checked item moves the selection to its position. */
	private boolean applyItemAction(EntityType type, int position) {
		// Returning true makes the list callbacks skip the superclass check-state handling, so the
		// tapped row is used as a move target and is not toggled.
		if (hasSelection()) {
			moveSelectedItems(type, position);
			refreshData();
			refreshTabsSaving(false, type);
			return true;
		}
		return false;
	}
	
	
	private void setupTaskListMode(final ListView listView) {
		
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, taskAdapter, addButton, null, null)
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				// setActionMode also disables the add button, tool buttons and search field while
				// the mode is open.
				return setActionMode(mode);
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				if (!applyItemAction(EntityType.Task, position))
					super.onItemCheckedStateChanged(mode, position, id, checked);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				// Clearing the action mode re-enables input. Without it the add button, search
				// field and toggles would stay disabled.
				setActionMode(null);
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				
				// During a move selection only item 9 is offered, and the per-item items below are
				// skipped.
				if (hasSelection()) {
					showAdvancedMenuItem(menu, 9);
					return true;
				}
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Task task = (Task) taskAdapter.getItem(checkedPosition);
					boolean legacy = Settings.isLegacyPrefs(prefs);

					if (canEdit()) {
						ActionBarUtil.showItem(Main.this, 8, menu);
						ActionBarUtil.showItemWithIcon(Main.this, 12, menu);
					}
					showAdvancedMenuItem(menu, 9);
					if (!legacy && canEdit())
						ActionBarUtil.addItem(Main.this, 1, menu);
					ActionBarUtil.addDefaultItem(Main.this, 2, menu);
					ActionBarUtil.setItemState(Main.this, 3, false, menu);
					if (task != null && task.isActive())
						ActionBarUtil.setItemVisible(Main.this, 5, false, menu);
					else if (!legacy)
						ActionBarUtil.setItemHidden(Main.this, 4, false, menu);
					// With user sort order, the row at position 0 gets item 10 only when editing
					// is not allowed.
					if (getProjectSortType() == Task.SortOrder.User
					&& (!canEdit() || checkedPosition > 0)) {
						ActionBarUtil.addItemAtEnd(Main.this, 10, menu);
					}
					if (!selection().hasSingle())
						ActionBarUtil.addSeparator(Main.this, 11, menu);
					// The raw double cast iterates the checked items as tasks. The licence prompt
					// is raised at most once per prepare, for the first dirty task found.
					for (Task task2: (List<Task>) (List) taskAdapter.getCheckedItems()) {
						if (task2 != null && task2.isDirty()) {
							checkLicenceAndPrompt(13, (Object[]) null);
							break;
						}
					}
					return true;
				}
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case 11:
					setupListTouchListener(listView); 
					return true;
				case 1: {
					Task task = (Task) selection().firstChecked();
					showTaskEditMenu(findViewById(1), task);
					return true;
				}
				case 4:
				case 5:
					// Items 4 and 5 share one branch: 4 enables every checked task and 5 disables
					// them. The Task, Profile and Scene tabs are all saved and refreshed
					// afterwards.
					for (Task task2: (List<Task>) (List) selection().checkedItems()) {
						task2.setEnabled(item.getItemId() == 4);
					}
					refreshTabsSaving(false, EntityType.Task);
					refreshTabsSaving(false, EntityType.Profile);
					refreshTabsSaving(false, EntityType.Scene);
					refreshData();
					return true;
				case 3:
					showExportMenu(findViewById(2), selection().checkedItems());
					return true;
				
				case 9:
					requestToggleTools();
					return true;
				case 2:
					deleteProfilesChecked(collectTaskIds(taskAdapter.getCheckedItems()));
					return true;
				case 10:
					disableProfiles(collectTaskIds(taskAdapter.getCheckedItems()));
					refreshTabsSaving(false, EntityType.Task);
					refreshData();
					return true;

				case 8: {
					Task task = (Task) selection().firstChecked();
					showTaskActions(findViewById(8), task, true, -1);
					// break falls through to the final return true, which is the same result as
					// returning directly.
					break;
				}
				case 12: {
					Task task = (Task) selection().firstChecked();
					task.setPriority(100);
					ExecuteService.launch(Main.this,
									task, 9, -1, -1, -1, null, null, "ui", null);
					refreshData();
					break;
				}
				default:
					return false;
				}
				return true;
			}
		});
	}

	private void setupSceneListMode(final ListView listView) {
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, sceneAdapter, addButton, null, null)
		{

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				if (!applyItemAction(EntityType.Scene, position))
					super.onItemCheckedStateChanged(mode, position, id, checked);
			}
			
			/* ====== Logic handlers ====== */

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				return setActionMode(mode);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				setActionMode(null);
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				if (hasSelection()) {
					showAdvancedMenuItem(menu, 9);
					return true;					
				}
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Scene scene = (Scene) sceneAdapter.getItem(checkedPosition);
					boolean legacy = Settings.isLegacyPrefs(prefs);

					if (canEdit() && !Layouts.isLocked(scene.getName())) 
						ActionBarUtil.showItem(Main.this, 8, menu);
					showAdvancedMenuItem(menu, 9);
					if (!legacy && canEdit())
						ActionBarUtil.addItem(Main.this, 1, menu);
					ActionBarUtil.addDefaultItem(Main.this, 2, menu);
					if (SceneHelper.isSpecial(scene.getName()))
						ActionBarUtil.addTextItem(Main.this, 7, menu);
					ActionBarUtil.setItemState(Main.this, 3, false, menu);
					if (!legacy && canEdit() && scene.getTaskCount() > 0)
						ActionBarUtil.addIconItem(Main.this, 12, menu);
					if (scene.isLocked())
						ActionBarUtil.setItemVisible(Main.this, 5, false, menu);
					else if (!legacy)
						ActionBarUtil.setItemHidden(Main.this, 4, false, menu);
					if (currentProjectType() == Scene.Origin.User
					&& (!canEdit() || checkedPosition > 0)) {
						ActionBarUtil.addItemAtEnd(Main.this, 10, menu);						
					}
					if (!selection().hasSingle())
						ActionBarUtil.addSeparator(Main.this, 11, menu);
					for (Scene scene2: (List<Scene>) (List) sceneAdapter.getCheckedItems()) {
						if (scene2.isDirty()) {
							checkLicenceAndPrompt(14, (Object[]) null);
							break;
						}
					}
					return true;
				}
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Read once before the switch. Cases 1, 4/5 and 12 use the first checked scene,
				// even when several are checked.
				Scene scene = (Scene) selection().firstChecked();
				switch (item.getItemId()) {
				case 2:
					deleteScenesWithConfirm(collectSceneIds(selection().checkedItems()));
					return true;
				case 11:
					setupListTouchListener(listView);
					return true;
				case 1:
					showSceneEditMenu(findViewById(1), scene);
					return true;
				case 3:
					showExportMenu(findViewById(2), selection().checkedItems());
					return true;
				case 10:
					enableScenes(collectSceneIds(selection().checkedItems()));
					refreshTabsSaving(false, EntityType.Scene);
					refreshData();
					return true;
				case 4:
				case 5:
					for (Scene scene2: (List<Scene>) (List) selection().checkedItems()) {
						scene2.setEnabled(item.getItemId() == 4);
					}
					refreshTabsSaving(false, EntityType.Scene);
					refreshData();
					// Only the first checked scene's lock state decides whether active scenes are
					// refreshed, even though all checked scenes were changed.
					if (scene.isLocked())
						refreshActiveScenes();
					return true;
				case 9:
					requestToggleTools();
					break;
				case 8:
					showSceneActions(findViewById(8), (Scene) selection().firstChecked(), true, -1);
					break;
				case 12:
					openSceneEdit(scene, findViewById(8));
					break;
				case 7: {
					// Only scenes with special names are applied. Other checked scenes are passed
					// over without a message.
					for (Scene scene2: (List<Scene>) (List) selection().checkedItems()) {
						if (SceneHelper.isSpecial(scene2.getName()))
							SceneHelper.applyScene(Main.this, scene2.getName(), true);
					}
					refreshTabs(EntityType.Scene);
					refreshData();
					return true;
				}
				default:
					return false;
				}
				return true;
			}
			
		});
	}
	
	private void setupVariableListMode(final ListView listView) {
		listView.setMultiChoiceModeListener(new MultiChoiceCallback(
			this, variableAdapter, addButton, null, null)
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				prepareSelection();
				return setActionMode(mode);
			}

			@Override
			public void onDestroyActionMode (ActionMode mode) {
				super.onDestroyActionMode(mode);
				setActionMode(null);
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);
				// Unlike the task and scene lists, there is no move-selection short-circuit here.
				if (checkedPosition != AdapterView.INVALID_POSITION) {
					Variable var = (Variable) variableAdapter.getItem(checkedPosition);
					boolean refd = VarNameUtil.isReferenced(Main.this, var.getName());

					// Item 8 is hidden for a variable whose name is in the store's installed-names
					// list.
					if (canEdit() && !data.getInstalledNames(getPackageManager(), -2, false).contains(var.getName()))
						ActionBarUtil.showItem(Main.this, 8, menu);
					if (refd) {
						ActionBarUtil.showItemAlways(Main.this, 9, menu);
						ActionBarUtil.addStandardItem(Main.this, 3, menu);
					}
					if (!selection().hasSingle())
						ActionBarUtil.addSeparator(Main.this, 11, menu);
					return true;
				}
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case 9:
					confirmClearVariables(selection().checkedItems());					
					return true;

				case 8:
					showVariableMenu(findViewById(8), (Variable) selection().firstChecked(), true, -1);
					return true;
				case 3:
					// Display names are joined with a comma and no space. Two checked variables
					// give "A,B".
					StringBuilder sb = new StringBuilder();
					for (Object o: selection().checkedItems()) {
						if (sb.length() > 0)
							sb.append(',');
						sb.append(VarNameUtil.toDisplayText(Main.this, ((Variable) o).getName()));
					}
					if (ClipboardUtil.copy(Main.this,  sb.toString(), ClipboardUtil.Mode.None))
						Storage.showToast(Main.this, R.string.message_quick_confirmation);
					else
						Storage.showErrorToast(Main.this, R.string.err_no_clipboard_manager);
					// The data is refreshed whether or not the copy succeeded.
					refreshData();
					return true;
				case 11:
					setupListTouchListener(listView);
					return true;
				default:
					return false;
				}
			}
		
		});
	}
	
	@Override
	public boolean setActionMode(ActionMode actionMode) {
		// Input is disabled exactly while an action mode is set (non-null) and restored when it is
		// cleared.
		setInputEnabled(actionMode == null);
		return super.setActionMode(actionMode);
	}
	
	/** Disable the toggle buttons if, in the current context, they don't make sense. */
	private void updateToggleButtons() {
		for (Toggle toggle: Toggle.values()) {
			// The Referenced toggle is usable only on tab 0. Every other toggle is always enabled.
			boolean enabled = getCurrentTab() == 0
							|| toggle != Toggle.Referenced;
			// Both the array and its slots are null-checked, and buttons that are not there are
			// skipped.
			if (toolButtons == null)
				continue;
			ToggleButton button = toolButtons[toggle.ordinal()];
			if (button != null)
				button.setEnabled(enabled);
		}
	}
	
	/** Enable input in the UI.
	 *  <p>
	 *  This is used to disable the UI around an ongoing action mode.
	 * @param enabled whether input should be enabled.
	 */
	private void setInputEnabled(boolean enabled) {
		if (addButton != null)
			addButton.setClickable(enabled);
		// Enabling goes through updateToggleButtons, so the Referenced toggle stays disabled off
		// tab 0 instead of being switched on with the rest.
		if (enabled)
			updateToggleButtons();
		else
			for (View button: toolButtons)
				if (button != null)
					button.setEnabled(enabled);
		if (searchField != null)
			searchField.setEnabled(enabled);
	}

	/* ==============================================================
	 * Methods implementing activity communication of various kinds
	 * ============================================================== */

	/**
	 * Apply the edit state carried in the "scntxt" bundle of a result Intent.
	 */
	private void openSceneFromIntent(Intent data) {
		Bundle sc = data.getBundleExtra("scntxt");
		EditState iData = new EditState(new BundleReader(sc));
		// A current position of 5 or 6 overrides the mode read from the bundle. Any other value
		// keeps the bundle's mode.
		if (curPosition == 5)
			iData.setMode(5);
		else if (curPosition == 6)
			iData.setMode(6);
		applyProfileEdit(iData);
	}

	/**
	 * Handle a result from SceneEdit Activity
	 */
	private void handleOarSceneEdit(Intent aData) {
		Log.debug("T", "oar: scene edit");
		// aData is the result Intent. data is the entity store field, not the Intent.
		if (aData == null) 
			Log.warn("T", new StringBuilder("handleOARSE:").append("no result data").toString());
		else if (data == null)
			Log.warn("T", new StringBuilder("handleOARSE:").append("no data").toString());
		else {
			String sceneName = aData.getStringExtra("sc");
			Project project = data.getProject(currentProjectIndex(), "hoars");
			logDataState("oar scene edit");
			if (project == null)
				Log.warn("T", "handleOARSE:no project with index " + currentProjectIndex());
			else  {
				Log.debug("T", "have cur project: " + (project != null));
				// Computed before addSceneTo, so it reflects whether the project held the scene
				// before this edit. It decides whether to scroll to the scene.
				boolean newScene = !project.containsScene(sceneName);
				Log.debug("T", "was new scene: " + newScene);
				Scene dataScene = data.getScene(sceneName);
				Log.debug("T", "have data scene: " + (dataScene != null));
			if (dataScene == null)
				Log.warn("T", new StringBuilder("handleOARSE:").append("no scene").toString());
			else {
				if (SceneHelper.isSpecial(dataScene.getName()))
					SceneHelper.applyScene(this, dataScene.getName(), true);
				Log.debug("T", "data scene name: " + dataScene.getName());
				data.addSceneTo(dataScene.getName(), currentProjectIndex());
				Log.debug("T", "reset entity edit data");
				data.resetEditData(dataScene);
				Log.debug("T", "check links");
				// A failure while linking tasks from permissions is logged only. The save and
				// refreshes below still run.
				try {
					for (TaskPermission perm: dataScene.getPermissions(this.getPackageManager())) {
						if (perm.getKind() == TaskPermission.Kind.Task && data.isTaskRef(perm)) {
							Task sharedTask = (Task) data.getTaskRef(perm);
							// Only a shared task that is already attached gets attached to the
							// current project.
							if (data.isAttached(sharedTask)) {
								data.attachTask(perm.getTaskId(), currentProjectIndex());
							}
						}
					}
				}
				catch (Exception e) {
					Log.error("T", "handleOAR", e);
				}
				logDataState("handle data changed");
				refreshTabsSaving(false, EntityType.Scene);
				Log.debug("T", "handle data changed done");
				if (newScene) {
					Log.debug("T", "centre on scene");
					scrollToScene(sceneName);
				}
				data.saveChanges();
				refreshTabs(EntityType.Variable);
				logDataState("oar scene edit finished");
			}
			}
		}
		// Runs on every path, including the warning paths above.
		handleRequestCode(aData);
	}

	/**
	 * Handle a result from TaskEdit Activity when editing from the Profile pages.
	 */
	private void handleTaskEditFromProfile(Intent aData) {
		// Expects a non-null result with extras. Unlike the scene handler, there is no null check
		// here.
		int dataId = aData.getExtras().getInt("taskidr");
		Task dataTask = data.getTask(dataId);
		// The task is attached to the current project only if it is already attached somewhere.
		if (dataTask != null && data.isAttached(dataTask))
			data.attachTask(dataId, currentProjectIndex());
		data.resetEditData(dataTask);
		if (currentProfile == null)
			Log.warn("T", "taskEditFromProfileResult: profile null, can't connect task to profile");
		else {
			if (!data.hasProfile(currentProfile.getId()))
				Log.info("T", "taskEditFromProfileResult: profile unknown in data");
			// Only positions 0 and 1 are valid slots here. Any other value is logged and coerced
			// to 0.
			if (curPosition != 0 && curPosition != 1) {
				Log.warn("T", "bad editingType: " + curPosition + ": assuming pre");
				curPosition = 0;
			}
			// The task being replaced is deleted only if it has a different ID and is unnamed.
			// Named tasks survive, and re-saving the same task deletes nothing.
			if (currentProfile.hasTaskAt(curPosition)) {
				int origId = currentProfile.getTaskAt(curPosition);
				if (origId != dataId) {
					Task origTask = data.getTask(origId);
					if (!origTask.isNamed()) {
						Log.debug("T", "delete previous (anonymous) task ID " + origId);
						data.deleteTask(origId);
					}
				}
			}
			currentProfile.setTaskAt(curPosition, dataId);
			data.resetEditData(currentProfile);
			TipUtil.showWithCount(this, 0,
					R.string.tip_profile_list_long_press, 2);
			
			// The Scene tab is saved and refreshed only when linkTask returns true.
			if (data.linkTask(this, data.getTask(dataId)))
				refreshTabsSaving(false, EntityType.Scene);
		}
		
		refreshTabs(EntityType.Profile, EntityType.Task, EntityType.Variable);
		Log.debug("T", "done");
	}

	/**
	 * Run the follow-up action requested by the result's request code.
	 */
	private void handleRequestCode(Intent aData) {
		int requestCode = MyActivity.requestCode(aData);
		// Only request codes 14, 20 and 31 trigger a follow-up. Any other code does nothing.
		if (requestCode == 14)
			openRunLog();
		else if (requestCode == 20)
			startSearch();
		else if (requestCode == 31)
			requestExit(true, "reqCode");
	}

	/**
	 * Handle a result from TaskEdit Activity when editing from the Task page.
	 */
	private void handleOarTaskEdit(Intent aData) {
		int dataId = aData.getExtras().getInt("taskidr");
		if (data.hasTask(dataId)) {
			Task dataTask = data.getTask(dataId);
			data.resetEditData(dataTask);
			
			Project project = data.getProject(currentProjectIndex(), "hoart");
			if (project == null)
				Log.warn("T", "handleOARTaskEdit: null project, index " + currentProjectIndex() + ", no proj " + data.projectCount() + " taskID " + dataId);
			else {
			// Computed before attachTask, so it reflects whether the project held the task before
			// this edit. It controls the scroll below.
			boolean newTask = !project.containsTask(dataId);
			
			if (data.isAttached(dataTask)) {
				data.attachTask(dataId, currentProjectIndex());
			}
				
			refreshTabsSaving(false, EntityType.Profile, EntityType.Task);
			if (newTask)
				scrollToTask(dataId);
			if (data.linkTask(this, data.getTask(dataId)))
				refreshTabsSaving(false, EntityType.Scene);
			refreshTabs(EntityType.Variable);
			}
		}
		else
			Log.info("T", "oar: task edit: task ID " + dataId + " doesn't exist");
		
		handleRequestCode(aData);
		Log.debug("T", "done");
	}

	private void refreshProfile() {
		data.resetEditData(currentProfile);
		refreshTabs(EntityType.Profile);
	}

	/**
	 * Handle the response to an image choosing Intent
	 */
	private void handleImageSelected(Intent aData) {
		NotificationIcon icon = ImageSelect.fromIntent(aData);
		// The icon is stored on the entity at echoIndex(editTab).
		data.setEntityIcon(echoIndex(editTab), icon);
		refreshProjectTabContent();
		invalidateOptionsMenu();
	}
	
	/** If the background service is running, ping it to check for changes. */
	private void notifyExecuteService() {
		// When the service is not running, nothing is sent.
		if (Storage.isServiceRunning(this, ExecuteService.class.getName()))
			this.sendBroadcast(ExecuteService.getNotifyIntent(this));
	}

	private void showNewProfileDialog(final ListView listView, final Profile profile,
			View anchor, int targetPosition, String restoredName) {
		boolean positionFlag;
		NameDialog dialog = new NameDialog(this, restoredName);
		// With an anchor view, or with no target row (-1), the dialog is shown relative to the
		// anchor or add button. Otherwise it is placed at the list row.
		if ((anchor != null) || (targetPosition == -1))
			positionFlag = true;
		else {
			// No anchor view: position the dialog at the list item instead.
			dialog.anchorTo(getListView(), targetPosition);
			positionFlag = false;
		}
		dialog.setDismissListener(new NameDialog.DismissListener() {
			@Override
			public void onDismiss(NameDialog nameDialog) {
				if (!nameDialog.wasCancelled()) {
					String name = nameDialog.getText();
					// An empty name leaves the profile's existing name unchanged.
					Profile profile2 = data.findOrCreateProfile(profile, true);
					if (name.length() > 0)
						profile2.setName(name);
					// Haptic feedback is turned on only when apiLevel() is 6 or higher.
					profile2.setHapticFeedback(apiLevel() >= 6);
					refreshTabs(EntityType.Profile);
					scrollToProfile(listView, profile2.getId());
				}
			}
		}).setTitle(R.string.dialog_title_new_profile).show(anchor, addButton, positionFlag);
	}

	private void confirmClearVariables(final List<Object> checkedItems) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message resp) {
				// Only a message with what == 0 deletes anything. Any other reply leaves the
				// variables untouched.
				if (resp.what == 0) {
					boolean deleted;
					deleted = false;
					// deleteVariable runs for every checked name. deleted only records whether the
					// adapter removed at least one, and it alone gates the tip.
					for (Object o: checkedItems) {
						String name = ((Variable) o).getName();
						if (variableAdapter.removeVariable(name))
							deleted = true;
						VarNameUtil.deleteVariable(Main.this, name);
					}
					variableAdapter.refresh();
					if (deleted)
						TipUtil.show(Main.this, R.string.tip_clear_data_var);
					refreshData();
					notifyExecuteService();
				}
			}
		};
		ConfirmDialog.show(this,handler, R.string.dc_confirm_variable_clear);
	}
	
}
