package selvevio.yamus.autoplay.clone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDriveWhenConnectedAndCharging;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.helper.HelperOwner;
import com.fenvolia.taskerm.helper.RxSubscriber;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.MenuExtras;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.Result;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Main extends MyActivity implements View.OnClickListener, HelperOwner, ProfileAdapter.ClickListener, ProfileAdapter.LongClickListener, ProfileAdapter.ExpandListener, ProfileAdapter.ToggleListener {

	// Intent extras keys
	public static String sceneNameExtra = "startWithSceneName";
	public static String subspecExtra = "startWithSubspec";

	private TabBar entityTabs;
	private ImageView addButton;
	private SharedPreferences prefs, prefs2;
	private Resources resources;
	private ViewPager pager;
	private EntityPagerAdapter pagerAdapter;
	private int curPosition, editTab;

	private ListItem.EntityType selectedType;
	public DragHelper dataStore;
	private ViewGroup rootLayout;
	private RelativeLayout rootLayout2;
	private TabBar projectTabs;

	PermissionArgs permissionHelper = null;
	private ProfileAdapter profileAdapter = null;
	private boolean actionInProgress = false;

	private BackupFileStore data = new BackupFileStore();
	private int cachedVersion = 0;
	private Profile currentProfile = null;
	private String pendingName = null;
	private Taskable pendingItem = null;
	private BackupFileStore appExportData = null;
	private String entryTag = "";

	private static long lastCheckTime = -1L;
	private DialogHelper dialogHelper = null;
	private RxSubscriber helper = new RxSubscriber(this);

	private enum ExportMode { AsApp, DescrToClip, DescrToEmail, XmlToEmail, XmlToClip, XmlToSD, ToLink, ToUri }

	private enum ToggleState { Disable, Enable }

	private enum ListMenuAction { ClearAll, SetSort, Import, ToggleTools }

	private enum ProjectAction { Add, Delete, Export, Import, Lock, Rename, SetIcon, ShiftLeft, ShiftRight, Unlock }

	enum ProfileAddMode { ProfileReselect, ProfileAddOfType }

	private enum ProfileItemAction {
		AddEnter, AddExit, Add,
		Name, Unlink,
		Reselect,
		MoveToEnter, MoveToExit
	}

	private enum ItemAction { Add, Delete, Name, Clone }

	/**
	 * Falls back to a user project when there is no data or the current index has no project, so
	 * callers always get a kind.
	 */
	private Scene.Kind currentProjectType() {
		Scene.Kind type = Scene.Kind.User;
		if (data != null) {
			Project cp = data.getProject(currentProjectIndex(), "gss");
			if (cp == null)
				AppLog.warn("T", "gss: no project index " + currentProjectIndex());
			else
				type = cp.getKind();
		}

		return (type);
	}

  /**
   * Returns false without starting anything when no dialog may be shown. Otherwise the exit reason
   * is recorded before the activity starts.
   */
  private boolean launchActivityIfAllowed(String reason, Intent intent) {
    boolean started = false;
    if (canShowDialog("activity")) {
      exitWithReason(reason, true);
      started = Storage.startActivity(this, intent);
    }

    return started;
  }
	private void showHtmlHelp(String filespec, HTMLView.HelpType type) {
		exitWithReason(filespec, true);
		HTMLView.show(this, filespec, -1, type);
	}

	private void dispatchMenuAction(int action) {
		handleMenuAction(action);
	}

	/**
	 * Every menu action goes through runWithPermission, so it runs only once that check lets the
	 * runnable through.
	 */
	private void postMenuAction(final int action) {
		runWithPermission(new Runnable() {
			@Override
			public void run() {
				dispatchMenuAction(action);
			}
		});
	}

	private void handleMenuAction(int action) {
		switch (action) {
			// Request code 28 is for a file picked for id 7. Id 52 uses 29 for the same picker, so
			// the result handler can tell the two apart.
			case 7:
				postFileSelect(28);
				break;
			case 46:
				shareConfig();
				break;
			// Writes the plain-text description of all data to datadescr.txt in the external
			// directory. If that directory does not exist, an error is shown and nothing is
			// written.
			case 47: {
				String textFile = data.describe(this);
				File sd = Storage.externalDir();
				if (sd.exists()) {
					File descrFile = new File(sd, "datadescr.txt");
					if (Storage.writeFile(textFile, descrFile, false))
						Storage.flash(this, R.string.f_wrote_file, descrFile);
					else
						Storage.flash(this, R.string.f_export_failed);
				} else {
					Storage.flashError(this, R.string.err_no_sd);
				}
				break;
			}
			default:
				break;
		}
	}

	private void postFileSelect(final int requestCode) {
		runWithPermission(new Runnable() {
			@Override
			public void run() {
				selectBackupFile(requestCode);
			}
		});
	}

	/**
	 * If there is no backup directory, nothing happens and no picker opens. Otherwise the picker
	 * starts at backup.xml and filters on .xml.
	 */
	private void selectBackupFile(final int requestCode) {
		File directory = BackupFileStore.backupDir(true);
		if (directory != null) {
			Intent intent = FileSelect.createIntent(null, directory.toString() + File.separator + "backup.xml", FileSelect.Mode.File, ".xml", false, false);
			startActivitySafely(intent, requestCode);
		}
	}

	/**
	 * Every id handled here returns true, including 15 and 16, which do nothing. Only unknown ids
	 * reach handleMenuItem.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new StringBuilder().append("v").append("dd");
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			requestExit(true, "apply");
			break;
		case 21:
			if (checkLicenceAndPrompt(12, (Object[]) null))
				openRunAction();
			break;
		case 2:
			showHtmlHelp("index.html", HTMLView.HelpType.Inform);
			break;
		case 25:
			showHtmlHelp("overview.html", HTMLView.HelpType.Inform);
			break;
		case 1:
			showHtmlHelp("about.html", HTMLView.HelpType.Inform);
			break;
		case 3:
			showHtmlHelp("activity_main.html", HTMLView.HelpType.Inform);
			break;
		case 12:
			showHtmlHelp("licences.html", HTMLView.HelpType.Inform);
			break;
		case 11:
			launchActivityIfAllowed("wikiProfile", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/profiles")));
			break;
		case 18:
			launchActivityIfAllowed("releaseNotes", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/changes.html")));
			break;
		case 31:
			launchActivityIfAllowed("ppolicy", new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/privacy.html")));
			break;
		case 0:
			if (checkLicenceAndPrompt(2, (Object[]) null))
				confirmClearData();
			break;
		case 46:
			postMenuAction(itemId);
			break;
		// Both backup ids wait until the data disclosure has been acknowledged. A confirm (what ==
		// 0) stores the acknowledgement, so the dialog is shown only once.
		case 7:
		case 47:
			// The data disclosure has to be accepted before backing up
			if (TipUtil.isAcknowledged(this, R.string.dc_backup_data))
				postMenuAction(itemId);
			else {
				ConfirmDialog.show(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							TipUtil.acknowledge(Main.this, R.string.dc_backup_data);
							postMenuAction(itemId);
						}
					}
				}, R.string.dc_backup_data);
			}
			break;
		case 50:
			if (checkLicenceAndPrompt(16, (Object[]) null))
				backupNow();
			break;
		case 51:
			if (checkLicenceAndPrompt(17, (Object[]) null))
				restoreAuto();
			break;
		case 52:
			if (checkLicenceAndPrompt(18, (Object[]) null))
				postFileSelect(29);

			break;
		case 53:
			Storage.flash(this, R.string.ml_restore_no_options);
			break;
		case 65:
			if (checkLicenceAndPrompt(19, (Object[]) null)) {
				helper.consume(GenericActionBackupToGoogleDriveWhenConnectedAndCharging.restoreFromGoogleDrive(this), result -> {
					restoreBackupResult(result);
				});
			}

			break;
		case 29: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/guides.html"));
			launchActivityIfAllowed("guides", intent);
		}
		break;
		case 17:
			showHtmlHelp("support.html", HTMLView.HelpType.Inform);
			break;
		case 4:
			if (checkLicenceAndPrompt(1, (Object[]) null))
				openSettings();
			break;
		case 42:
		case 43:
			if (toggleMonitorIfAllowed()) {
				if (!DeviceUtil.hideTips())
					HelpDialog.show(this, R.string.tip_dialog_title, R.string.tip_toggle_tasker);
			}
			break;
		case 13:
			openLicence(false);
			break;
		case 14:
			// The device details are shown only after the permission request completes.
			helper.runAfter(PermissionArgs.request(this), () -> showDeviceId());
			break;
		case 15:
		case 16:
			break;
		case 26:
			showAndroidSettingsMenu();
			break;
		case 30:
			showShareMenu();
			break;
		case 32:
			showMoreTools();
			break;
		case 44:
			showRunLog();
			break;
		case 55:
			startActivitySafely(ExportIntents.create(true), 30);
			break;
		case 56:
			startActivitySafely(SettingsIntents.appSettings(), 26);
			break;
		case 57:
			startActivitySafely(MyAccessibilityService.settingsIntent(), 26);
			break;
		case 62:
			startActivitySafely(AndroidSettings.wifiIntent(this), 26);
			break;
		case 61:
			startActivitySafely(AndroidSettings.appManagerIntent(this), 26);
			break;
		case 63:
			startActivitySafely(Settings.appDetailsIntentForContext(this), 26);
			break;
		case 64:
			startActivitySafely(SettingsIntents.batterySettings(), 26);
			break;
		// The battery-optimisation request opens only when the app is not already exempt.
		// Otherwise a message says it is already disabled.
		case 58: {
			PowerManager pm = (PowerManager) HelpDialog.getSystemService(this, "power", "T", "androidpowermanagementmenu");
			if (!Compat.Power.isIgnoringBatteryOptimizations(pm, getPackageName())) {
				startActivitySafely(createIgnoreBatteryIntent(this), 26);
			} else {
				helper.subscribe(DialogsKt.showDialog(new MessageDialog(this, R.string.dt_already_disabled, R.string.dc_battery_optimizations_already_disabled_tasker)));
			}
		}
			break;
		case 80:
			startActivitySafely(AndroidSettings.soundIntent(this), 26);
			break;
		case 60:
			startActivitySafely(AndroidSettings.accountsIntent(this), 26);
			break;
		// Enabling device admin is preceded by a disclosure that must be confirmed.
		case 59: {
			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						startActivitySafely(MyDeviceAdminReceiver.enableIntent(Main.this), 26);
				}
			}, R.string.ml_android_settings_device_admin, ResourceUtil.format(this, R.string.dc_device_admin_disclosure));
		}
		break;
		case 66:
			openBeginnersGuide();
			break;
		case 67:
			openTasksVideo();
			break;
		case 10000:
			helper.subscribe(MenuExtras.show(this));
			break;
		default:
			return (handleMenuItem(item));
		}

		return (true);
	}

	/**
	 * Order matters: the XML is restored first, then the user tabs are rebuilt and the views
	 * reloaded. Any throw is passed to the error handler. A failed result shows its message, or
	 * "Unknown error" when it has none.
	 */
	private void restoreBackupResult(Result result) throws Exception {
		if (result.isSuccess()) {
			try {
				this.data.restoreFromXml(this, GenericActionBackupToGoogleDriveWhenConnectedAndCharging.getTAG(), (String) result.getValue(), true);
				loadUserTabs(null);
				reloadAfterRestore();
				refreshProfiles();
			} catch (Throwable ex) {
				RxHelper.handleError(this, ex);
			}

		} else {
			ErrorInfo error = result.getError();
			Storage.flashErrorText(this, error == null ? "Unknown error" : error.getErrorMessage());
		}
	}

	private void showDeviceId() {
		String info = "\n" +
				"ID:\t" + Licence.deviceId(this) + "\n\n" +
				"SDK:\t" + Storage.sdkInt() + "\n" +
				"Release:\t" + Build.VERSION.RELEASE + "\n" +
				"Display:\t" + Build.DISPLAY + "\n\n" +
				"Model:\t" + Build.MODEL + "\n" +
				"Brand:\t" + Build.BRAND + "\n" +
				"Device:\t" + Build.DEVICE + "\n" +
				"Product:\t" + Build.PRODUCT + "\n";
		HelpDialog.show(this, R.string.ml_device_id, info);
	}

	/**
	 * Request code 8 marks a licence screen after which the activity exits; 7 marks one where it
	 * stays.
	 */
	private void openLicence(boolean exitNow) {
		startActivitySafely(new Intent(this, Licence.class), exitNow ? 8 : 7);
	}

	private void openRunAction() {
		launchActivityIfAllowed("runAction", new Intent(this, ActionEdit.class).putExtra("raf", ActionEdit.Origin.UI.toString()));
	}

	/**
	 * A profile with exactly one task is deleted whole, behind its own confirmation. Returns true
	 * only when the delete happened at once. It returns false when a dialog is pending or the
	 * delete was passed on.
	 */
	private boolean confirmProfileDelete(final Profile profile, final int projectIndex) {
		if (profile.taskCount() == 1) {
			deleteProfilesWithConfirm(new int[] { profile.getId() });
		} else {
			// Only an anonymous task needs confirming
			boolean noCheckData = !prefs.getBoolean("lPdta", true);
			if (noCheckData || data.taskFor(profile, projectIndex).isNamed()) {
				doDeleteProfile(profile, projectIndex);
				return (true);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						doDeleteProfile(profile, projectIndex);
				}
			}, ResourceUtil.format(this, R.string.dc_delete_task, ResourceUtil.format(this, R.string.word_anonymous)));
		}

		return (false);
	}

	private void doDeleteProfile(Profile profile, int projectIndex) {
		data.deleteProfile(this, profile, projectIndex);
		data.save(profile);
		refreshTabsSaving(false, new ListItem.EntityType[] { ListItem.EntityType.Profile });
	}

	/**
	 * With "lPEna" off, the profiles are deleted without asking. For a single id, the prompt names
	 * the profile, or describes it if it is unnamed.
	 */
	private void deleteProfilesWithConfirm(final int[] ids) {
		if (prefs.getBoolean("lPEna", true)) {
			String name = null;
			if (ids.length == 1) {
				Profile profile = data.getProfile(ids[0]);
				if (profile == null) {
					Storage.flashError(this, R.string.f_couldnt_retrieve_data);
				} else
					name = profile.isNamed() ? profile.getName() : profile.describe(this, false, false, false);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteProfiles2(ids);
				}
			}, ids.length == 1 ? ResourceUtil.format(this, R.string.dc_delete_profile_named, name) : ResourceUtil.format(this, R.string.dc_delete_profiles, ids.length));
		} else
			deleteProfiles2(ids);
	}

	private void disableProfiles(int[] ids) {
		int length = ids.length;
		// Ids are processed from last to first, and the project index is read again for each one.
		for (int n = length - 1; n >= 0; --n) {
			int projectIndex = currentProjectIndex();
			data.assignProfile(ids[n], projectIndex, 0);
		}
	}

	private void enableProfiles(int[] ids) {
		int length = ids.length;
		for (int n = length - 1; n >= 0; --n) {
			int projectIndex = currentProjectIndex();
			data.assignTask(ids[n], projectIndex, 0);
		}
	}

	private void enableScenes(String[] ids) {
		int length = ids.length;
		for (int n = length - 1; n >= 0; --n)
			data.assignScene(ids[n], currentProjectIndex(), 0);
	}

	/**
	 * If any id is still referenced, nothing is deleted and the count for the first such id is
	 * shown. Returns true only when the delete ran without a dialog.
	 */
	private boolean deleteProfilesChecked(final int[] ids) {
		for (int id : ids) {
			int refs = data.countReferences(id);
			if (refs > 0) {
				Storage.flash(this, R.string.f_profile_delete_referenced, refs);
				return (false);
			}
		}

		if (prefs.getBoolean("lPdta", true)) {
			String[] names = new String[ids.length];
			for (int n = 0; n < names.length; ++n)
				names[n] = data.getTaskName(ids[n]);

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteProfiles(ids);
				}
			}, ResourceUtil.format(this, R.string.dc_delete_task, Storage.join(names)));

			return (false);
		} else
			deleteProfiles(ids);

		return (true);
	}

	private void deleteProfiles(int[] ids) {
		for (int id : ids)
			data.deleteTask(id);

		refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile, ListItem.EntityType.Task });
		refreshUi();
		Storage.flash(this, R.string.message_deleted);
	}

	/**
	 * References are summed over all scenes, so the prompt shows one total. For example, 2 and 3
	 * references give 5.
	 */
	private boolean deleteScenesWithConfirm(final String[] ids) {
		if (prefs.getBoolean("lPdta", true)) {
			int numRef = 0;
			for (String id : ids)
				numRef += data.countSceneReferences(getPackageManager(), id);

			String scenes = Storage.join(ids);
			String msg = numRef > 0 ?
						Storage.formatString(this, R.string.dc_delete_referenced_scene_confirm, scenes, numRef) :
						Storage.formatString(this, R.string.dc_delete_scene_confirm, scenes);
			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
						deleteScenes(ids);
				}
			}, -1, msg);

			return (false);
		} else
			deleteScenes(ids);

		return (true);
	}

	private void deleteScenes(String[] ids) {
		for (String id : ids) {
			data.deleteScene(getPackageManager(), id);
		}

		Storage.flash(this, R.string.message_deleted);
		refreshUi();
		refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Scene });
	}

	private void resetSelection(String source) {
		appExportData = null;
		pendingItem = null;
		refreshUi();
	}

  /**
   * The project index comes from editTab before that tab is removed. The adapter reloads before
   * every tab type is refreshed.
   */
  private void setTaskEnabled(final int position, final boolean toggle) {
    final int editTaskIndex = echoIndex(editTab);
    projectTabs.removeTab(editTab);
    data.deleteProject(getPackageManager(), editTaskIndex, toggle);
    profileAdapter.load(currentProjectIndex(), getProfileSort(), false);
    refreshTabs(ListItem.EntityType.values());
  }

  /**
   * When animations are on, the tab fades out over 450 ms and the removal runs 100 ms after that.
   * When they are off, the removal runs at once.
   */
  private void fadeOutThen(final int position, final boolean toggle) {
    if (isAnimationsEnabled()) {
			AnimHelper.animate(this, projectTabs.getTabView(position), R.anim.fadeout, 0L, 450L, new AnimHelper() {
				@Override
				public void onDone() {
					rootLayout2.postDelayed(new Runnable() {
						@Override
						public void run() {
							setTaskEnabled(position, toggle);
						}
					}, 100L);
				}
			});
    } else {
      setTaskEnabled(position, toggle);
    }
  }

  /**
   * Removing the only context deletes the whole profile instead. Returns true only when the
   * context was removed without a dialog.
   */
  private boolean deleteContextWithConfirm() {
		if (currentProfile.contextCount() == 1) {
			deleteProfilesWithConfirm(new int[] { currentProfile.getId() });
		} else {
			boolean noCheckData = !prefs.getBoolean("lPdta", true);
			if (noCheckData) {
				saveContext(currentProfile, curPosition);
				return (true);
			}

			ConfirmDialog.show(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						saveContext(currentProfile, curPosition);
						refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile });
						scrollToEntity(currentProfile.getId());
					}
				}
			}, R.string.dc_delete_context);
		}

		return (false);
	}

	private void saveContext(Profile profile, int position) {
		// Contexts are renumbered after the removal so the remaining positions stay consecutive.
		currentProfile.removeContext(position);
		currentProfile.renumberContexts();
		data.save(currentProfile);
	}

	private void applyProfileItem() {
    if (hasFlag(32))
      highlight(entityTabs.getTabView(ListItem.EntityType.Profile.ordinal()));
  }

  /**
   * Creates and names a new profile when none is selected. pendingName is cleared either way, so
   * it applies to one profile only.
   */
  private void applyProfileEdit(ProfileContext edit) {
    boolean add = false;
    if (currentProfile == null) {
      add = true;
      currentProfile = data.newProfile(getBaseContext());
      if (!TextUtils.isEmpty(pendingName)) {
        currentProfile.setName(pendingName);
      }
    }

    pendingName = null;
    currentProfile.addContext(edit);
    data.save(currentProfile);
    // Only a newly created profile is added to the current project and, at API level 5 or above,
    // flagged.
    if (add) {
      if (apiLevel() >= 2) {
        data.prepareProject(currentProjectIndex());
      }
      data.addProfileToProject(currentProfile, currentProjectIndex());
      if (apiLevel() >= 5) {
        currentProfile.setFlagged(true);
      }
    }

    if (edit.isGlobal())
      data.registerContext(edit);

    // A non-global context of type 3 asks for a name first. Otherwise a profile with no tasks goes
    // straight to adding one.
    if (edit.getType() == 3 && !edit.isGlobal()) {
      curPosition = 3;
      showContextNameSelector(currentProfile, edit, true);
    } else if (currentProfile.taskCount() == 0) {
      showProfileAddAnimation(currentProfile, true);
    }

    refreshTabs(new ListItem.EntityType[] { ListItem.EntityType.Profile });
    if (add) {
      scrollToProfile(currentListView(), currentProfile.getId());
    }
    // Context types 4 to 7 also refresh the variables tab.
    switch (edit.getType()) {
      case 4:
      case 5:
      case 6:
      case 7:
        refreshTabsSaving(false, new ListItem.EntityType[] { ListItem.EntityType.Variable });
        return;
      default:
        return;
    }
  }

	/**
	 * Converts a profile position to an index among the visible rows. For example, adapter row 12
	 * with first visible 10 gives child 2. Rows off screen yield null.
	 */
	private View getChildViewAt(int position) {
		ListView listView = currentListView();
		if (listView == null)
			return null;

		View view = null;
		int daPos = profileAdapter.positionOf(position);
		int listPos = daPos - listView.getFirstVisiblePosition();
		if (listPos >= 0 && listPos < listView.getChildCount())
			view = listView.getChildAt(listPos);
		else
			AppLog.warn("T", "bad relpos: " + listPos);

		return (view);
	}

  /**
   * The popup anchors on the profile's first context row when that row is visible, and on the add
   * button otherwise. Nothing is shown if there is no add button.
   */
  private void showContextNameSelector(final Profile profile, final ProfileContext edit, boolean delay) {
    final ImageView anchor = addButton;
    if (anchor == null) {
      logError(this, "showNewContextNameSelector buttonAdd null");
      return;
    }

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        View anchorView = anchor;

				View child = getChildViewAt(profile.getId());
				if (child != null) {
					View popupAnchor = child.findViewById(R.id.context_layout_one);
					if (popupAnchor != null)
						anchorView = popupAnchor;
				}

				showProfileRenamePopup(profile, edit, anchorView);
			}
		};

		// The 200 ms delay gives the list time to show the new row before it is looked up.
		if (delay)
			anchor.postDelayed(runnable, 200L);
		else
			runnable.run();
	}
	
	private void showProfileAddAnimation(final Profile profile, boolean async) {
		final ImageView anchor = addButton;
		Runnable addRunnable = () -> showProfileAddOfType(anchor, profile);

		// The async path waits 200 ms before offering the task choice.
		if (async) {
			helper.runAfter(a.b.b_2.a(200L, TimeUnit.MILLISECONDS), addRunnable);
		} else
			addRunnable.run();
	}

}
