package selvevio.yamus.autoplay.clone;
import android.Manifest;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolia.taskerm.action.input.InputMode;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.ResourceStrings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

	public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, ListDrag.ListDragListener {
		private Action action;
		/**
		 * Static, so the value is shared by every instance of this editor.
		 */
		private static int selectedIndex = -1;

		private ImageView iconView;
		private LinearLayout extraLayout = null;

		public ActionEditHelper helper = new ActionEditHelper(this);

        private HashMap<String, String> extraMappings = null;

        private Camera camera = null;


        private Session session = null;


        private String dvdSetName = null;
		private ArrayList<String> dvdEntries = null;
		private String currentText;

		public enum RunMode { None, UI, Exe };

		private RunMode mode = RunMode.None;

		/**
		 * Runs the edited action once every needed grant is in place. Returns true when
		 * runOrFinish was called right away, and false when it waits on a dialog or another
		 * activity or when validation fails.
		 */
		private boolean checkPermissions() {

			if (validateArgs()) {

				setActionFromUI();

				if (action != null && action.getCode() == 16 && !MyDeviceAdminReceiver.isActive(this))
				{
					ConfirmDialog.create(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								// yes
								expectingResult = false;
								startActivitySafely(MyDeviceAdminReceiver.requestIntent(ActionEdit.this), 56);
								expectingResult = true;
							} else
								runOrFinish();
						}
					}, R.string.dt_need_device_admin, ResourceUtil.getString(this, R.string.dc_need_device_admin), R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);

				} else if (action != null && ActionSpecs.isSupported(this, action) && MyAccessibilityService.isServiceEnabled() && !MyAccessibilityService.isServiceRunning(this)) {

					ConfirmDialog.create(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								// yes
								expectingResult = true;
								MyAccessibilityService.enableService(ActionEdit.this);

							} else
								runOrFinish();
						}
					}, R.string.dialog_title_need_accessibility, ResourceUtil.getString(this, R.string.dc_need_accessibility), R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);

				} else if (action != null && action.getRequiredPermissions(this, null).containsKey(Manifest.permission.SYSTEM_ALERT_WINDOW) && SpecialPermissions.isOverlaySupported() && !SpecialPermissions.canDrawOverlays(this)) {
					// Overlay, write-settings and VPN consent screens all share request code 61.
					startActivitySafely(SpecialPermissions.overlayIntent(this), 61);

				} else if (action != null && action.getRequiredPermissions(this, null).containsKey(Manifest.permission.WRITE_SETTINGS) && SpecialPermissions.isWriteSettingsSupported() && !SpecialPermissions.canWriteSettings(this)) {
					startActivitySafely(SpecialPermissions.writeSettingsIntent(this), 61);

				} else if (action != null && action.getCode() == 173) {

					try {
						// A null intent means VPN consent is already held, so the action can run
						// at once.
						Intent intent = VpnService.prepare(this);
						if (intent == null) {
							runOrFinish();
							return true;
						}
						Log.d("ActionEdit", "request VPN access");
						try {
							startActivitySafely(intent, 61);
						} catch (IllegalStateException e) {
							Log.e("ActionEdit", "failed to prepare VPN", e);
							stopAndFinish();
							return true;
						}
					} catch (Exception e) {
						RxHelper.handleError(this, e);
					}
				} else if (action != null && action.getCode() == 902 && !action.getBoolArg(3).isChecked()) {
					String message = ResourceStrings.getString(R.string.dc_notify_get_location_2, this, ResourceStrings.getString(R.string.an_get_current_location, this));
					helper.showWithCallback(DialogsKt.showTipDialog(this, message), dialogResult -> {
						onPromptDone(dialogResult);
					});
				} else if (action != null && (ActionSpecs.getSpecCode(action.getCode()) == 50 || helper.getArgValues() != null) && !(action.getCode() == 667 && getPermissionType() == ActionSpecs.OutputFormat.TableURIFormatted))
				{

					// Up to two argument indices that may hold file paths; -1 in the second slot
					// means only one is checked. With indices {2} the pair is {2, -1}.
					int [] argsCreating = null;

					Integer[] indices = helper.getArgValues();
					int
							p0 = 0,
							p1 = -1;

					if (indices != null) {
						if (indices.length > 0)
							p0 = indices[0];
						if (indices.length > 1)
							p1 = indices[1];
					} else {
						p0 = 0;
					}

					// These codes ignore the helper's indices: 342, 667 and 775 check only
					// argument 1, while 400, 404 and 405 check arguments 0 and 1.
					switch (action.getCode()) {
						case 342:
						case 667:
						case 775:
							p0 = 1;
							break;
						case 400:
						case 404:
						case 405:
							p1 = 1;
							p0 = 0;
							break;
					}

					argsCreating = new int[] { p0, p1 };

					// a file argument outside the app's reach needs access granted first
					boolean validate = false;
					for (int ai : argsCreating) {
						if (ai >= 0) {
							String path = action.getArg(ai).getValue();
							// Only absolute paths are checked; a value that is a valid variable
							// name is resolved later, so its access cannot be judged here.
							if (path.startsWith(File.separator) && !VariableNames.isValid(path)) {
								File file = new File(path);
								if (ResultHandler.checkFileAccess(this, file, false, true, true)) {
									validate = true;
									break;
								}
							}
						}
					}

					if (validate) {
						ResultHandler.requestResult(this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									// yes
									expectingResult = true;
									startActivitySafely(ResultHandler.createPickIntent(true), 62);
								} else
									runOrFinish();
							}
						});

						// False tells the caller the action has not run yet; it runs from the
						// result handler or the dialog's "no" path.
						return false;
					}
					runOrFinish();
					return true;
				} else if (action != null && action.getCode() == 312 && !ServiceCheck.isReady(this)) {
					checkPermission(false);
				} else {
					runOrFinish();
					return true;
				}
			}
			return false;
		}

		private void onPromptDone(DialogResult result) throws Exception {
			runOrFinish();
		}

		private void openSystemSettings(int id)
		{
			expectingResult = false;
			try {
				startActivitySafely(ServiceCheck.settingsIntent(), id);
				expectingResult = true;
			} catch (ActivityNotFoundException ane) {
				AppPrefs.showError(this, R.string.f_cant_open_settings);
				runOrFinish();
			}

		}

		private void editScene()
		{
			if (action.getCode() == 69) {
				String existing = AppPrefs.readText((TextView) argTexts[3]);

				int kindIndex = getArgInt(1);
				SceneElement.ElementKind kind = SceneElement.kinds()[kindIndex];

				SceneElement el = null;
				// Non-empty text in argument 3 is an existing element to modify; empty text means
				// a new element of the chosen kind.
				if (existing.length() > 0) {
					// modify existing
					try {
						el = SceneElement.fromBundle(new SceneBundle(existing));
					} catch (Exception e) {
						el = null;
						AppPrefs.showMessage(this, "oops: " + e.toString());
					}

					if (el == null)
						AppPrefs.showMessage(this, "oops");
					else if (el.getKind() != kind) {
						// old element overrides chosen type

						// find index for actual type
						SceneElement.ElementKind[] ks = SceneElement.kinds();
						int index = 0;
						// Counts up to the position of the element's real kind; if the kind is
						// absent, index ends at ks.length.
						for (int i = 0; (i < ks.length) && ks[i] != el.getKind(); i++)
							index++;
						argSpinners[1].setSelection(index, false);
					}
				} else {
					el = SceneElement.create(this, kind);
				}

				if (el == null)
					return;

				Scene scene = new Scene();

				final int SCENE_SAVE_ELEMENT_ID = 60;
				int flags = 264;

				startActivityForResult(
						new Intent(this, SceneEditElement.class)
								.putExtra("el", el.getEntry(0).asString())
								.putExtra("sc", scene.getEntry(0).asString())
								.putExtra("flags", flags),
						SCENE_SAVE_ELEMENT_ID);
			}
		}

		private void startActivitySafely(Intent intent, int requestCode)
		{
			// The flag is raised before launch and dropped again if the launch throws, so it stays
			// set only when an activity was started.
			expectingResult = true;
			try {
				startActivityForResult(intent, requestCode);
			} catch (SecurityException se) {
				expectingResult = false;
				AppPrefs.showError(this, R.string.err_permission);
			} catch (Exception e) {
				expectingResult = false;
				AppPrefs.showMessage(this, e.toString());
			}
		}

		private void computeSelectableItems()
		{
			// An argument is selectable when it is a type 0 argument with an unset spec, or a type
			// 2 table with at least one row whose selected value is a valid variable name.
			for (int i = 0; i < action.getArgCount(); i++) {
				int type = action.getArgType(i);
				boolean ok = false;
				if (type == 0) {
					if (action.getArgSpec(i).isUnset())
						ok = true;
				}

				if (!ok && type == 2) {
					ArgTable table = action.getArgTable(i);
					ok = table.getCount() > 0;
					if (ok) {
						String sel = table.getSelected();
						ok = VariableNames.isValid(sel);
					}
				}
				argEnabled[i] = ok;
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent,
							   View view, int position, long id) {

			int code = action.getCode();
			// Stays -1 when the event comes from a spinner that is not an argument spinner;
			// branches that test argIndex then do nothing, but those keyed only on the code still
			// run.
			int argIndex = -1;

			for (int i = 0; i < action.getArgCount(); i++) {
				if (parent.equals(argSpinners[i])) {
					argIndex = i;
					break;
				}
			}

			if (code == 165 && argIndex == 0) {
				refreshFields(2);
				refreshFields(1);
				refreshFields(3);
			} else if (code == 69 && argIndex == 1) {
				AppPrefs.setText(argTexts[3], "");
			} else if (code == 314 && argIndex == 0) {
				refreshFields(2);
				refreshFields(4);
				refreshFields(5);
				refreshFields(8);
				refreshFields(9);

				if (getSelectedInput() == InputMode.Biometric) {
					if (DeviceInfo.isKeyguardSecure()) {
						RxHelper.subscribe(DialogsKt.showWarningWithCode(this, 28), this);
					}
				}

				if (getSelectedInput() == InputMode.Credentials) {
					KeyguardManager kmgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// The platform returns null here when no secure lock screen is set up, which
					// is the case the tip warns about.
					if (kmgr != null && kmgr.createConfirmDeviceCredentialIntent("bla", "blu") == null) {
						TipToaster.show(this, 1, R.string.tip_no_credentials_set_up, 1);
					}
				}

			} else if (ActionKinds.isKnownKind(code) && position == 0) {
				refreshFields(1);
			} else if (code == 490 && argIndex == 0)
				refreshFields(1);
			else if (code == 596 && argIndex == 1)
				refreshFields(3);
			else if (code == 162 && argIndex == 0)
				refreshFields(1);

			if (code == 457 || code == 192) {
				if (argIndex == 0) {
					String name = AppPrefs.readText((TextView) argTexts[1]);
					if (name.length() > 0) {
						int kind = TitleResolver.kind(position);
						String title = TitleResolver.resolve(this, kind, name);
						if (title == null) {
							action.setValue(1, "");
							refreshFields(1);

						}
					}

					if (code == 192) {
						// alter 3rd kind arg automatically
						int ringtoneType = TitleResolver.kind(position);
						// sync type with other spinner
						int newRingtoneType = 5;
						if (ringtoneType == RingtoneManager.TYPE_ALARM)
							newRingtoneType = 4;
						else if (ringtoneType != RingtoneManager.TYPE_NOTIFICATION) {
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
								newRingtoneType = 2;
							else {
								Log.warn("ActionEdit", "unexpected ringtone type " + ringtoneType);
								newRingtoneType = -1;
							}
						}
						if (newRingtoneType != -1)
							argSpinners[2].setSelection(newRingtoneType, true);
					}
				}
			} else if (code == 101) {
				if (argIndex == 0) {
					releaseCamera();
					refreshFields(6);
					refreshFields(8);
					refreshFields(9);
					refreshFields(7);
					refreshFields(5);
				}
			} else if (code == 53)
				refreshFields(3);
			else if (code == 612)
			{
				refreshFields(3);
				argTexts[3].setText("");
			}
			else if (code == 185)
				refreshFields(1);
			else if (code == 64)
				refreshFields(3);
			else if (code == 135) {
				refreshFields(1);
				refreshFields(2);
			} else if (code == 173) {
				if (MyVpnService.isEnabledFor(position))
					action.getArgTable(1).reset();
				else if (!FeatureFlags.networkAccess.isEnabled())
					AppPrefs.showWarning(this, R.string.f_network_access_no_app_spec);
				refreshFields(1);
			} else if (code == 667 && argIndex == 0) {
				action.setIntValue(0, getArgInt(0));
				action.setValue(4, "");
				refreshFields(2);
				refreshFields(4);
				refreshFields(3);
				refreshFields(6);
				refreshFields(1);

				refreshFields(9);
			} else if (code == 47) {
                action.setIntValue(1, getArgInt(1));

				refreshFields(2);
				refreshFields(3);
				refreshFields(4);
				updateDefaultField();
            } else if (code == 119) {
				refreshFields(1);
				refreshFields(4);
				refreshFields(3);
			} else if (code == 999) {
				action.setIntValue(1, 0);
				refreshFields(1);
			} else if (code == 552) {
				action.setIntValue(1, position);
				updateModeFields();
            } else if (code == 133 && argIndex == 0) {
				action.setIntValue(0, position);
				refreshFields(2);
				refreshFields(1);
			} else if (code == 559) {
				if (position != 3)
					TipToaster.show(this, 1, R.string.tip_say_channel, 1);
			} else if (!(code == 444 || code == 442)) {
				if (ActionKinds.isKnownKind(code))
					refreshFields(1);
				else if (code == 643 && position == 0)
					refreshFields(1);
			} else
				refreshFields(1);

			helper.onArgChanged(argIndex, position);

		}


		private String getNameText() { return AppPrefs.readText((TextView) argTexts[1]); }



		private void stopAndFinish() {
            ExecuteService.stop(this);
			finish();
		}

		private void pickImage() {
			  Intent intent = new Intent(Intent.ACTION_PICK);
			  intent.setType("image/*");

			  startActivitySafely(intent, 53);
		}

		@Override
        public boolean onCreateOptionsMenu(Menu menu) {
            MenuHelper.addEditItem(this, 8, R.string.word_action, menu);

			// Item 7777 appears only when the action has a help key; its selection is handled
			// under the same id.
			if (action != null && action.getHelpKey() != null)
				MenuHelper.addHelpItem(this, 7777, menu);

			return super.addMenuItems(
					menu,
					R.string.ml_help_this_screen,
					R.string.ml_action_help_index);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId())
            {
				case 6:
					exitEditor();
                    return true;
                case 7777:
					if (action.getHelpKey() != null) {
						helper.showWithCallback(PermissionArgs.forActivity(this), result -> {
							onHelpResult(result);
						});
					}
                    return true;
				case android.R.id.home:
					// Going up runs the permission chain, which either runs the action or finishes
					// the screen.
					checkPermissions();
					return true;

                case 8:
					// Cleared so the edit dialog opens with no code preselected.
					selectedCode = -1;
					showEditDialog();
                    return true;
                default:
                    return showHelpItem(item, "help/ah_index.html", "activity_actionedit.html");
            }
        }

		private void onHelpResult(Boolean result) throws Exception {
			// Help is shown only when the result is false.
			if (result)
				return;

			expectingResult = true;

			// Code 915 shows a fixed page instead of the action's help key.
			if (action.getCode() == 915)
				HTMLView.show(this, "cpu.html", -1, HTMLView.HelpType.Inform);
			else
				showHelp();
		}

		public void showHelp() {
			if (action == null)
				return;

			showInfo(this, action.getHelpKey(), null);
		}

		public void exitEditor() {
            // In any run mode other than None, the execute service is stopped as well as the
            // screen.
            if (mode != RunMode.None)
				stopAndFinish();
			else
				finish();
		}

		private List<String> getZoomNames(boolean forLayouts)
		{
			List<String> names = new ArrayList<String>();

			String ACTION = "net.dinglisch.android.zoom.ACTION_QUERY_NAMES";

			// Passing a null receiver reads the current sticky broadcast without registering
			// anything. Keys containing "/" are layouts, shown as "a / b" with only the first
			// slash spaced; the others are plain names.
			Intent intent = registerReceiver(null, new IntentFilter(ACTION));
			if (intent != null) {
				Bundle extras = intent.getExtras();

				if (extras != null) {
					Object[] keyy = extras.keySet().toArray();
					for (Object keyx : keyy) {
						String key = (String) keyx;
						if (forLayouts && key.contains("/"))
							names.add(key.replaceFirst("/", " / "));
						else if (!forLayouts && !key.contains("/"))
							names.add(key);
					}
				}
			}

			Collections.sort(names);
			return names;
		}

		private boolean isEditableName(String name)
		{
			return
					(dvdSetName != null && dvdSetName.equals(name))
							|| getSceneModel().containsScene(name)
							|| Layouts.hasLayout(name);
		}

		private SceneElement.ElementKind findValue(String dvdSetName, String elementName)
		{
			SceneElement.ElementKind kind = null;
			if (this.dvdSetName != null && this.dvdSetName.equals(dvdSetName)) {
				// Each entry must have the form "name::dvd::KIND", with KIND the exact name of an
				// ElementKind constant, or split and valueOf will throw. Returns null when no
				// entry or scene element matches.
				for (String entry : dvdEntries) {
					String parts[] = entry.split("::dvd::");
					if (parts[0].equals(elementName)) {
						kind = SceneElement.ElementKind.valueOf(parts[1]);
						break;
					}
				}
			} else {
				SceneIndex index = getSceneModel();

				if (index.containsScene(dvdSetName) && index.hasElement(dvdSetName, elementName, false))
					kind = index.getElement(dvdSetName, elementName);
			}

			return kind;
		}

		private List<String> listForName(String name)
		{
			return listNames(name, -1);
		}

		private List<String> listForAction(String name)
		{
			return listNames(name, action.getCode());
		}

		private List<String> listNames(String setName, int actionCode)
		{
			List<String> names;
			if (dvdSetName != null && dvdSetName.equals(setName)) {
				names = new ArrayList<String>();
				for (String entry : dvdEntries) {
					String parts[] = entry.split("::dvd::");
					// -1 (from listForName) and 143 list every name; any other code lists only
					// names whose kind supports that action code.
					if (actionCode == -1 || actionCode == 143)
						names.add(parts[0]);
					else {
						for (int code : SceneElement.codesFor(SceneElement.ElementKind.valueOf(parts[1]))) {
							if (code == actionCode) {
								names.add(parts[0]);
								break;
							}
						}
					}
				}
			} else {
				SceneIndex sceneIndex = getSceneModel();

				if (sceneIndex.containsScene(setName)) {
					names = sceneIndex.getNames(setName, actionCode);
				} else
					names = new ArrayList<String>();
			}

			return names;
		}

		private int getParam0() { return getArgInt(0); }

		private List<String> getSortedNames()
		{
			SceneIndex index = getSceneModel();
			List<String> list;

			list = index.getSceneNames(-2, Scene.SortOrder.Alpha, true);

			// The set being edited may not be saved yet, so it is added and the list sorted again
			// to keep it selectable.
			if (dvdSetName != null && !list.contains(dvdSetName)) {
				list.add(0, dvdSetName);
				AppPrefs.sortNames(list);
			}

			return list;
		}

		private boolean isParam2Er()
		{
			return FileSourceSettings.isActive(getArgInt(2));
		}

		private boolean isParam2Eq()
		{
			return ScreenSettings.isActive(getArgInt(2));
		}

		private boolean isMoveAction()
		{
			// Argument 2 must be a valid ordinal of CameraOp or this index throws.
			CameraActions.CameraOp op = CameraActions.CameraOp.values()[getArgInt(2)];
			return
					op == CameraActions.CameraOp.MoveToMarker
							|| op == CameraActions.CameraOp.MoveToMarkerAnimated
							|| op == CameraActions.CameraOp.MoveToPoint
							|| op == CameraActions.CameraOp.MoveToPointAnimated
							|| op == CameraActions.CameraOp.SetZoom;
		}

		private static List<ResolveInfo> resolveInfos = null;
		private static ArrayList<String> cachedNames;

		private boolean hasTtsEngine()
		{
			// Cached in a static field, so the query runs once per process and an empty result is
			// kept just like a filled one.
			if (resolveInfos == null)
				resolveInfos = getPackageManager().queryIntentActivities
								(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), 0);

			boolean ok = !AppPrefs.isEmpty(resolveInfos);

			if (!ok)
				AppPrefs.showWarning(ActionEdit.this, R.string.f_no_tts_engines);

			return ok;
		}

		private static class EditHandler extends Handler
		{
			/**
			 * Held weakly so queued messages do not keep a finished editor alive.
			 */
			WeakReference<ActionEdit> editRef;
			int index;

			EditHandler(ActionEdit edit, int index)
			{
				editRef = new WeakReference<>(edit);
				this.index = index;
			}

			@Override
			public void handleMessage(Message msg)
			{
				ActionEdit edit = editRef.get();

				switch (msg.what) {
					case 1:
						// finish
						Log.info("ActionEdit", "ae exit");
						AppPrefs.showToast(edit, R.string.button_label_ok);
						edit.stopScript();
						break;
					case 2:
						// exception
						Bundle b = msg.getData();
						// Message 2 carries the script error text under "m" and its line under
						// "l"; the line is selected in the argument text at index.
						int line = b.getInt("l");
						String message = b.getString("m");
						// Strips a leading "Uncaught SyntaxError:" with its surrounding spaces, so
						// "Uncaught SyntaxError: Unexpected token" becomes "Unexpected token".
						message = message.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", "");
						AppPrefs.showMessage(edit, message);
						AppPrefs.selectLine(edit.argTexts[index], line);
						edit.stopScript();
						break;
					default:
						break;
				}
			}
		}
}
