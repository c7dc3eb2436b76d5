package selvevio.yamus.autoplay.clone;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.fenvolia.taskerm.genericaction.GenericActionActivityConfigureNotificationChannel;

import java.io.File;

public class Main extends MyActivity implements View.OnClickListener, com.fenvolia.taskerm.helper.ActivityListener, ProfileAdapter.ItemClickListener, ProfileAdapter.ItemLongClickListener,
										 ProfileAdapter.ItemActionListener, ProfileAdapter.ItemSelectListener
{
	public static String sceneNameExtra = "startWithSceneName";
	public static String subspecExtra = "startWithSubspec";

	private SharedPreferences prefs;
	private Resources resources;
	private View contentView;
	private TabBar entityTabs, projectTabs;
	private ImageView addButton;
	private SharedPreferences prefs2;

	private RelativeLayout rootLayout2;

	private ViewPager pager;

	private ProfileAdapter profileAdapter = null;
	private SceneAdapter sceneAdapter = null;
	private TaskAdapter taskAdapter = null;

	private VariableAdapter variableAdapter = null;
	private RelativeLayout entityTabHost;
	/**
	 * There is one slot per VariableAdapter.ToolType value, so adding a tool type resizes the
	 * array.
	 */
	private ToggleButton[] toolButtons = 
		new ToggleButton[VariableAdapter.ToolType.values().length];

	private EntityPagerAdapter pagerAdapter;
	private int curPosition;
	private boolean actionInProgress = false;
	private ListItem.EntityType currentEntityType;

	private BackupFileStore data = new BackupFileStore(),
							appExportData;

	private int cachedVersion = 0;
	public DragHelper dataStore;
	private Profile currentProfile = null;

	private com.fenvolia.taskerm.helper.ActivityHelper helper = new com.fenvolia.taskerm.helper.ActivityHelper(this);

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
	};

	private static long lastCrashFileTime = -1, lastCheckTime = -1;

	enum ProfileAddMode { ProfileReselect, ProfileAddOfType};

	private enum DeleteMode { DeleteContents, KeepContents };

	private enum ItemAction
	{
		Add,
		Delete,
		Name,
		Clone
	};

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
	};

	private enum ToggleState { Disable, Enable }

	com.fenvolia.taskerm.util.PermissionArgs permissionHelper = null;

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
	};

	private enum ListMenuAction
	{
		ClearAll,
		SetSort,
		Import,
		ToggleTools
	}

	private void editKidConfig()
	{
		if (appExportData != null)
		{
			Project project = appExportData.getProject(0, "skk");
			TaskExtras extras = project.getExtras();
			if (extras != null) extras.refresh();
			// The extras are refreshed before this check. With the setting on and exactly one task
			// id, existing extras are reused or defaults are built for that task. Otherwise the
			// KidConfig screen opens with the first entry's first argument.
			if (isSettingEnabled() && project.getTaskIdCount() == 1)
			{
				if (extras == null)
				{
					extras = new TaskExtras();
					extras.setDefaults();
					extras.setTaskId((Integer) project.getTaskIds().get(0));
				}
				extras.update();
				applyKidConfig(extras);
				return;
			}
			String configName = appExportData.getEntry(0).getArg(0);
			Intent kidIntent = new Intent(this, KidConfig.class)
					.putExtra("d", KidConfigs.encode(configName));
			startActivitySafely(kidIntent, 15);
		}
	}

	private boolean canExportWithAppFactory(BackupFileStore data)
	{
		boolean result = false;
		Project project = data.getProject(0, "eaaa");
		NotificationIcon icon = project.getIcon();
		// The export is prepared before any check, even when the helper app is missing.
		data.prepareExport();

		// Only the first failing check shows an error, and result becomes true only when all of
		// them pass. When the helper app is not installed, a dialog offers the store page and
		// false is returned.
		if (FactoryUtil.isInstalled(this))
		{
			if (SmsAppsHelper.getVersionCode(getPackageManager(), "net.dinglisch.android.appfactory") < 5)
			{
				Storage.showError(
						this,
						R.string.f_version_too_low,
						new Object[] {"Tasker App Factory"});
			}
			else if (data.containsAction(134))
			{
				Storage.showError(
						this,
						R.string.f_kid_disallowed_action,
						new Object[] {ActionSpecs.getLabel(134)});
			}
			else if (data.getMissingPlugins(getPackageManager(), true).size() > 0)
			{
				Storage.showError(
						this,
						R.string.f_export_failed_missing_plugin,
						new Object[0]);
			}
			else if (!icon.isDefault() &&
					icon.isAppIcon() &&
					ResourceUtils.isOtherApp(icon.getPackage(this)))
			{
				Storage.showError(
						this,
						R.string.f_export_disallowed_icon,
						new Object[0]);
			}
			else
				result = true;
		}
		else
			ConfirmDialog.create(this, new Handler()
				{
					public void handleMessage(Message m)
					{
						launchActivityIfAllowed("getFactoryGooglePlay",
								new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=net.dinglisch.android.appfactory")));
					}
				},
				R.string.dt_missing_app,
				ResourceUtils.format(this, R.string.dc_missing_component_can_download,
								   ResourceUtils.format(this, R.string.word_application, new Object[0]).toLowerCase(),
								   "Tasker App Factory"),
				R.string.button_label_ok,
				R.string.button_label_cancel,
				-1,
				196).show(this);
		Log.debug("T", "eaaa: " + result);
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration c)
	{
		// Below SDK 16, the "configChange" startup flag is false while
		// super.onConfigurationChanged runs and for about 300 ms after it. On SDK 16 and above the
		// flag is not touched here.
		if (Storage.getSdkVersion() < 16)
			setStartupFlag("configChange", false);

		super.onConfigurationChanged(c);

		if (Storage.getSdkVersion() < 16)
			new Handler()
			{
				public void handleMessage(Message m)
				{
					Main.setStartupFlag("configChange", true);			
				}
			}.sendEmptyMessageDelayed(0, 300);				
		Log.debug("T", "config change done");
	}

	private void refreshProfiles()
	{
		data.invalidate();
		invalidateOptionsMenu();
	}

	private void updateProfileEnabled(Profile editingProfile)
	{
		// Disabling also resets the state to 0. A delete-on-disable profile shows an error and
		// stays enabled, but the change is still notified.
		if (editingProfile.isEnabled())
		{
			if (editingProfile.isDeleteOnDisable())
				Storage.showError(this, R.string.edit_err_deleteondisable, new Object[0]);
			else
			{
				editingProfile.setDisabled(true);
				editingProfile.setState(0);
			}
		}
		else
			editingProfile.setDisabled(false);

		data.notifyChanged((ListItem) editingProfile);
		invalidateOptionsMenu();
	}

	private boolean showDisclaimerIfNeeded(boolean started)
	{
		// The disclaimer flag is set before the page is shown. Nothing is shown once startup has
		// happened.
		boolean showDialog = !started;
		if (showDialog)
		{
			setStateFlag("disclaimer", true);
			HTMLView.show(this, "disclaimer.html", 9,
				HTMLView.HelpType.Confirm);
		}
		return showDialog;
	}

	private boolean showViewsTip()
	{
		boolean result = false;
		// The tip is considered only with more than three profiles. Legacy preferences get the
		// beginner-mode text instead.
		if (data.getProfileCount() > 3)
		{
			int stringId = Settings.isLegacyPrefs(prefs) ?
					R.string.tip_beginner_mode :
					R.string.tip_views;
			result = TipToaster.showTip(this, stringId);
		}
		return result;
	}

	private boolean showBeginnerProfilesTip()
	{
		return helper.showTipIf(R.string.tip_beginner_profiles_video, this::hasNoProfiles, this::openBeginnerVideo);
	}

	private Boolean hasNoProfiles() {
		return data.getProfileCount() == 0;
	}

	private boolean showNewStuffTip()
	{
		return helper.showVideoTip(R.string.tip_new_stuff_video, Main::alwaysShowTip, this::openNewStuffVideo, "https://youtu.be/bINUcn0QXvg", true);
	}

	private static Boolean alwaysShowTip() {
		return true;
	}

	private boolean showNotificationTip()
	{
		com.fenvolia.taskerm.plugin.NotificationChannelHelper.update(this);
		return helper.showTipIf(R.string.dc_must_disable_unimportant_notification_text, this::checkNotificationsDisabled, this::runNotificationCheck);
	}

	private Boolean checkNotificationsDisabled() {
		return com.fenvolia.taskerm.util.NotificationUtils.areUnimportantDisabled(this);
	}

	private void runNotificationCheck() {
		helper.runInBackground(this::showNotificationResultDialog);
	}

	private void showNotificationResultDialog() {
		// Failure of the quick channel configuration is read as unimportant notifications still
		// being enabled.
		boolean stillEnabled = !((com.fenvolia.taskerm.util.ActionResult)new GenericActionActivityConfigureNotificationChannel("quick", false).run(this).b()).isSuccess();
		if (stillEnabled) {
			com.fenvolia.taskerm.dialog.DialogHelper.showOkDialog(this, R.string.tip_dialog_title, "Unfortunately you didn't disable the useless notifications yet. You'll be spammed with them.\n\nPlease disable them for a better Tasker experience.").b();
		} else {
			com.fenvolia.taskerm.dialog.DialogHelper.showOkDialog(this, R.string.tip_dialog_title, "Great! You won't get any more useless notifications!").b();
		}
		com.fenvolia.taskerm.plugin.NotificationChannelHelper.update(this);
	}

	private boolean showTasksTip() {
		return helper.showTipIf(R.string.tip_beginner_tasks_video, this::hasNoTasks, this::openTasksVideo);
	}

	private Boolean hasNoTasks() {
		return data.getTaskCount() == 0;
	}

	private void openBeginnerVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/s6EAbLW5WSk");
	}
	private void openNewStuffVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/bINUcn0QXvg");
	}

	private void openTasksVideo() {
		com.fenvolia.taskerm.util.DeviceInfo.openUrl(this, "https://youtu.be/bCJ3A-PZf5k");
	}

	private boolean showGoogleDriveTip()
	{
		return helper.showTipIf(R.string.tip_google_drive_backup_not_enabled, this::shouldShowDriveTip, this::openDriveBackup);
	}

	private Boolean shouldShowDriveTip()
	{
		// The tip applies only while Drive backups are off and at least one profile or scene
		// exists.
		return !Settings.isGoogleDriveBackups(this) && (data.getProfileCount() > 0 || data.getSceneCount() > 0);
	}

	private void openDriveBackup() {
		com.fenvolia.taskerm.util.BackupHelper.openDriveSettings(this);
	}

	private boolean showLogDialog()
	{
		String log = Log.getPendingText();
		// Pending log text is shown once and then cleared, so an empty log shows nothing and
		// returns false.
		if (log.length() > 0)
		{
			HelpDialog.showText(this, R.string.logdialog_title, log);
			Log.clearPending();
			Log.debug("T", "LOG: " + log);
			return true;
		}

		return false;
	}

	private boolean showCrashDialog()
	{
		boolean result = false;
		File crashFile = new File(Storage.getStorageDir(), "crash.txt");
		if (crashFile.exists())
		{
			long crashFileTime = crashFile.lastModified();
			// lastCrashFileTime is static and starts at -1, so the first check in a process always
			// reads the file. After that, a file is only read again once its modification time
			// changes.
			if (lastCrashFileTime != crashFileTime)
			{
				String crashText = Storage.readFile(crashFile);
				if (crashText != null)
				{
					// out-of-memory crashes get their own dialog
					String oomTag = OutOfMemoryError.class.getSimpleName();
					if (crashText.contains(oomTag))
					{
						HelpDialog.showResource(this, R.string.dt_oom_crash, R.string.dc_oom_crash);
						Log.clearPending();
						// Only the out-of-memory path deletes the file at once. A file that got
						// the generic crash tip is left for the one-hour expiry below.
						crashFile.delete();
						result = true;
					}
					else
						result = TipToaster.showTip(this, R.string.tip_crash);
				}
				// The time is recorded even when the file could not be read, so an unreadable file
				// is not retried until it is rewritten.
				lastCrashFileTime = crashFileTime;
			}

			if (!result)
			{
				long nowTime = System.currentTimeMillis();
				// 1 * 1000 * 60 * 60 is 3,600,000 ms, one hour. A crash file that produced no
				// dialog or tip is kept until it is older than that and is deleted on the first
				// check after that.
				if (nowTime - crashFileTime > 1 * 1000 * 60 * 60)
					crashFile.delete();
			}
		}
		return result;
	}

	private void startSceneEdit(String name, String selectElement, int result)
	{
		Intent intent = new Intent(this, SceneEdit.class);
		intent.putExtra("name", name);

		MyActivity.putRequestCode(intent, result);

		int flags = 0;
		if (selectElement != null)
		{
			intent.putExtra("el", selectElement);
			// The "el" extra and flag 512 go together. The flags extra is omitted entirely when no
			// bit is set.
			flags |= 512;
		}

		if (Layouts.isReadOnly(name))
			flags |= 0x30;

		if (flags != 0)
			intent.putExtra("flags", flags);

		startActivitySafely(intent, 11);
	}

	@Override
	public void onBackPressed()
	{
		requestExit(true, "back");
	}

	private void showProfileMenu(View menuCaller)
	{
		ListPopup popup = new ListPopup(this, menuCaller);

		if (MonitorService.isRunning(this))
			popup.addItem(ToggleState.Disable.ordinal(),
					R.string.ml_disable, R.attr.iconTaskerDisabledAB);
		else
			popup.addItem(ToggleState.Enable.ordinal(),
					R.string.ml_enable, R.attr.iconTaskerAB);

		popup
			.setOnDismissListener(new ListPopup.PopupDismissListener()
				{
					public void onDismiss(ListPopup menu)
					{
						if (!menu.wasCancelled())
						{
							toggleMonitorIfAllowed();
							TipToaster.markSeen(Main.this, R.string.tip_toggle_tasker);
						}
					}
				})
			.show();
	}

	private void populateViews()
	{
		View projectTabHostShadow = contentView;
		// Without a content view, an error is reported and no listeners or drag helper are set up.
		if (projectTabHostShadow == null)
			reportError(this, "populateViews projectTabHostShadow null");
		else
		{
			if (ThemeSettings.isAccentTheme())
				AccentColours.apply(projectTabHostShadow);
			else
			{
				ImageView changeModeButton = (ImageView) findViewById(android.R.id.home);
				if (changeModeButton != null)
				{
					changeModeButton.setBackgroundResource(
							ThemeSettings.getAttrResource(this, R.attr.drawableImageSelectIndicator));
					changeModeButton.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							showProfileMenu(v);
							return true;
						}
					});
				}
			}

			addButton = (ImageView) findViewById(R.id.button_add);
			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isInAction())
						openAddEntity();
				}
			});
			scheduleRefresh(true);

			dataStore = new DragHelper();
			dataStore.init(this,
					"T",
					null,
					addButton,
					rootLayout2,
					projectTabHostShadow,
					null,
					false,
					true,
					(ImageView) findViewById(R.id.scroll_up_indicator),
					(ImageView) findViewById(R.id.scroll_down_indicator),
					null,
					new DragHelper.ListDragListener()
						{
							@Override
							public void onDrop(DragHelper.DropTarget target,
									int animRow)
							{
								onDragDrop();
							}
						});
			// The drag helper is created here, so the touch handlers that use dataStore depend on
			// populateViews having run.
			dataStore.setList((Context) this, (ListView) null, isBatteryRestricted(this), "onCreate");
		}
	}

	public boolean toggleMonitorIfAllowed()
	{
		boolean result = passesLockCheck(4, (Object[]) null);
		if (result)
			toggleMonitorService();
		// This returns whether the lock check passed, not whether the monitor ended up running.
		return result;
	}

	private void toggleMonitorService()
	{
		boolean enabled = MonitorService.isRunning(this);

		if (enabled)
		{
			Storage.stopMonitor(this);
			addFlag(2);
			Storage.showToast(this, R.string.word_disabled, new Object[0]);
		}
		else
			Storage.startMonitor(this, false);
		// The stored value is the opposite of the state read before toggling, so it records the
		// new state.
		setPrefBoolean("enabled", !enabled);

		notifyStateChanged(this, "T/doToggleOnOff");
		updateSubtitle(this);
	}

	@Override
	public void onProfileTaskClick(
			View listView,
			int where,
			int tabType,
			boolean collapsed)
	{
		// While an action is in progress, only long (collapsed) clicks get through.
		if (!isInAction() || collapsed)
		{
			if (collapsed) {
				hapticTick();
			}

			currentProfile = (Profile) profileAdapter.getItem(where);
			if (currentProfile == null)
			{
				Log.error("T", "unknown profile clicked, position " + where + " type " + tabType);
				return;
			}

			Task child = data.getProfileTask(currentProfile, tabType);

			boolean isLocked =
				(child != null && child.isLockedTask()) ||
				currentProfile.isLocked();

			// passesLockCheck is consulted only when the profile or its task is locked. The array
			// carries this click's parameters.
			if (!isLocked || passesLockCheck(7, new Object[] {listView, where, tabType, collapsed}))
			{
				curPosition = tabType;

				// Only tab types 0 and 1 open a menu or macro. Anything else is logged and
				// ignored.
				if (curPosition != 1 && curPosition != 0)
				{
					Log.error("T", "unknown task type " + curPosition + " clicked, position " + where);
					return;
				}

				if (collapsed)
				{
					clearSelection();
					showTaskMenu(listView, currentProfile, tabType, where);
				}
				else
					openMacroForTaskAt(currentProfile, curPosition);
			}
		}
	}

	private void hapticTick()
	{
		if (Storage.isHapticEnabled(this))
			rootLayout2.performHapticFeedback(
					HapticFeedbackConstants.LONG_PRESS,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
	}

	private void setupListTouchListener(final ListView view)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = false;
				final int action = event.getAction();

				// Nothing is handled while a drag is running or on the Variable tab. The listener
				// returns true only when a drag began, so the list keeps its normal scrolling
				// otherwise.
				if (!dataStore.isDragging() &&
						currentTabType() != ListItem.EntityType.Variable)
				{
					final int x = (int) event.getX(),
								y = (int) event.getY();

					if (action == MotionEvent.ACTION_MOVE &&
							dataStore.isInListBounds(y, "listViewTouchListener"))
					{
						if (DragHelper.isInDragZone(Main.this, isInAction(), x, view.getWidth()))
						{
							int rowAtXY = DragHelper.rowAt(view, x, y);
							if (rowAtXY != -1)
							{
								// The drag starts from the row recorded on ACTION_DOWN. rowAtXY
								// only confirms that the finger is still over some row.
								final int dragPos = dataStore.getTouchRow();
								if (dragPos != -1 &&
									dataStore.canStartDrag(view, isInAction(), dragPos))
								{
									beginDrag(view, dragPos, "listViewTouch");
									result = true;
								}
							}
						} // in drag zone
					} // move
					else if (action == MotionEvent.ACTION_UP)
						clearDragState();
					else if (action == MotionEvent.ACTION_DOWN)
					{
						dataStore.onTouchDown(view, x, y);
						dataStore.setTouchPoint(x, y);
					}
				}

				return result;
			}
		});
	}

	@Override
	public boolean onProfileTouch(
			ListView view,
			int where,
			int type,
			float dragItemTouchX,
			float dragItemTouchY,
			boolean fromSelectButton,
			boolean fromDragTransparentButton)
	{
		boolean result = false;

		switch(type)
		{
			case 2:
			{
				if (!fromDragTransparentButton) {
					// handle dragging
					View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
					if (listItem != null) {
						// This turns the item-relative touch Y into list coordinates. An item at y
						// 300 touched at 20 gives 320.
						int itemTouchY = (int) listItem.getY() + (int) dragItemTouchY;
						if (dataStore.isInListBounds(itemTouchY, "onProfileTouch")) {
							result = handleProfileDrag(view, where, type, dragItemTouchX, itemTouchY, fromSelectButton, fromDragTransparentButton);
						} else {
							// The move is consumed when it falls outside the list bounds or the
							// row is not visible, so it starts no drag.
							result = true;
						}
					} else {
						result = true;
					}
				}
				break;
			}
			case 1:
			case 3:
			{
				dataStore.cancelTouch("up/cancel");
				break;
			}
			case 0:
			{
				dataStore.setTouchRow(where);
				if (fromDragTransparentButton) {
					dataStore.setTouchPoint((int) dragItemTouchX, (int) dragItemTouchY);
					result = handleProfileDrag(view, where, type, dragItemTouchX, dragItemTouchY, fromSelectButton, fromDragTransparentButton);
				} else {
					View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
					if (listItem != null) {
						int itemTouchY = (int) listItem.getY() + (int) dragItemTouchY;

						dataStore.setTouchRow(where);
						dataStore.setTouchPoint((int) dragItemTouchX, itemTouchY);

						if (MultiChoiceAdapter.isRowChecked(view, where))
						{
							if (DragHelper.isDragOnSelect(Main.this))
								dataStore.prepareDrag();
						}
					} else {
						// When the row is not visible, the touch is not consumed, but the touch
						// row set above stays recorded.
						return false;
					}
				}
				break;
			}
		}
		return result;
	}

	private boolean handleProfileDrag(ListView view, int where, int type, float dragItemTouchX, float itemTouchY, boolean fromSelectButton, boolean fromDragTransparentButton) {
		View listItem = view.getChildAt(where - view.getFirstVisiblePosition());
		Rect bounds = new Rect();
		boolean handled = false;

		if (listItem == null) {
			return false;
		}
		listItem.getHitRect(bounds);

		int viewWidth = view.getWidth();
		// Division binds before subtraction, so x is the middle of the handle at the right edge.
		// For example, a width of 1080 and a handle of 120 give 1080 - 60 = 1020.
		int x = fromSelectButton ? (viewWidth - DragHelper.getHandleWidth(this, viewWidth) / 2) : (int) dragItemTouchX;

		if ((dataStore.canStartDrag(view, isInAction(), where)) &&
				DragHelper.isInDragZone(this, isInAction(), x, viewWidth))
		{
			dataStore.prepareDrag();
			if (!fromDragTransparentButton) {
				beginDrag(view, where, "checkInitDrag");
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onProfileCommand(
			ListView listView,
			int commandIndex,
			int where)
	{
		currentProfile = (Profile) profileAdapter.getItem(where);

		if (currentProfile == null)
		{
			Log.error("T", "onProfileCommand: no editingProfile");
			return;
		}

		boolean isLocked = currentProfile.isLocked();
		Log.debug("T", "onProfileCommand: position: " + where +
				" command: " + commandIndex + " collapsed: " +
				currentProfile.isCollapsed() + " locked/Imp: " +
				isLocked);

		boolean proceed = !isLocked ||
				passesLockCheck(5, new Object[] {commandIndex, where});
		if (!proceed)
			return;

		if (commandIndex == 2)
			onProfileClick(listView, where, false);
		else if(commandIndex == 3)
			onProfileClick(listView, where, true);
		else if (commandIndex == 0)
		{
			updateProfileEnabled(currentProfile);
			refreshSelection();
		} // enter on/off
	}

	public void onProfileClick(ListView listView, int where, boolean collapsed)
	{
		Log.debug("T", "click: pos: " + where + " long: " + collapsed + " inAction: " + isInAction());
		if (collapsed)
		{
			hapticTick();
			if (!isInAction())
				listView.setItemChecked(where, true);
		}
		else if (!isInAction())
		{
			// This relies on currentProfile having been set by onProfileCommand. The collapsed
			// state is read before the loop and the refresh below change it.
			boolean wasCollapsed = currentProfile.isCollapsed();

			// collapse all other profiles
			if (!currentProfile.isExpanded() && apiLevel() >= 1)
			{
				int profileId = currentProfile.getId();
				for (int i: data.getProfileIds())
					if (i != profileId)
						data.getProfile(i).collapse();
			}

			refreshTabsSaving(false, new ListItem.EntityType[] {ListItem.EntityType.Profile});

			// The list scrolls to the row only when the last profile was collapsed, the
			// battery-restricted check holds, and there are more items than visible rows.
			if (wasCollapsed &&
					profileAdapter != null &&
					where == profileAdapter.getCount() - 1 &&
					isBatteryRestricted(this) &&
					(profileAdapter.getCount() > listView.getChildCount()))
			{
				Log.debug("T", "move up");
				listView.setSelection(where);
			}

		}
		else
			listView.setItemChecked(where, !profileAdapter.isChecked(where));
	}

	private int apiLevel()
	{
		return prefs.getInt("apl", 4);
	}

	@Override
	public void onProfileContextClick(
			View listView,
			int index,
			int type,
			boolean collapsed)
	{
		// Same gating as task clicks: while an action is in progress, only long clicks proceed,
		// and lock checks apply only to locked profiles.
		if (!isInAction() || collapsed)
		{
			Profile profile = (Profile) profileAdapter.getItem(index);
			currentProfile = profile;
			if (collapsed)
				hapticTick();

			if (!profile.isLocked() ||
				passesLockCheck(3, new Object[] {listView, index, type, collapsed}))
			{
				curPosition = type;

				if (collapsed)
				{
					clearSelection();
					showContextMenu(profile, type, listView, index);
				}
				else
					handleProfileAction(profile, type, false);
			}
		}
	}

	private void handleProfileAction(
			Profile profile, 
			int type, 
			boolean enterOrExitMode)
	{
		// Flag 32 mirrors enterOrExitMode before dispatch. Types 0, 4–6 and 7 pass the matching
		// context item, or null when there is no profile. Any other type opens the mode menu.
		setFlag(32, enterOrExitMode);

		currentProfile = profile;
		switch (type)
		{
			case 0:
				startActivitySafely(AppSelect.createIntent(false,
						false, true, true, false, true, null,
						(currentProfile != null) ? (AppRef) currentProfile.getContextItem(0) : null), 21);
				break;
			case 1:
				openRenameDialog();
				break;
			case 2:
				openDuplicateDialog();
				break;
			case 3:
				launchLocationSelect(profile);
				break;
			case 4:
			case 5:
			case 6:
				State state =
						profile != null ?
								(State) profile.getContextItem(type) : null;
				editState(state);
				break;
			case 7:
				Event event =
						profile != null ?
								(Event) profile.getContextItem(type) : null;
				editEvent(event);
				break;
			default:
				showModeMenu((View) null);
		}
	}

	private void showDeleteProjectDialog(final int project)
	{
		ListPopup menu =
			new ListPopup(this, projectTabs.getTabView(project))
			.addItem(DeleteMode.DeleteContents.ordinal(),
					R.string.ml_delete_project_contents,
					R.attr.iconTrash)
			.addItem(DeleteMode.KeepContents.ordinal(),
					R.string.ml_refile_project_contents,
					R.attr.iconFile);

		menu.setOnDismissListener(new ListPopup.PopupDismissListener()
			{
				public void onDismiss(ListPopup menu)
				{
					if (!menu.wasCancelled())
					{
						// getSelectedId returns the ordinal given to addItem, so values() maps it
						// back to the same DeleteMode.
						DeleteMode mode = DeleteMode.values()[menu.getSelectedId()];
						fadeOutThen(project,
								mode == DeleteMode.DeleteContents);
					}
				}
			})
				.show();
	}

	private void loadProfileTasks(final Main.ProfileAddMode type,
			final View anchorView, final Profile currentProfile, final int profileId)
	{
		final com.fenvolia.taskerm.dialog.ProgressDialogHelper progressDialog =
				com.fenvolia.taskerm.dialog.ProgressDialogHelper.createForContext(this, R.string.dc_getting_tasks);
		helper.runAsync(() -> showTaskSelectMenu(
				anchorView, currentProfile, profileId, type, progressDialog));
	}

}
