package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvolia.taskerm.helper.edit.ActionEditHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

/**
 * Task action editing
 */
public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, com.fenvolia.taskerm.helper.TaskerHelperListener, DragHelper.ListDragListener {

	private int actionIndex;

    public ActionEditHelper helper = new ActionEditHelper(this);
    private String currentText;

    private HashMap<String, String> extraMappings = null;

	private Action action;
    private Session session = null;

	private RunMode mode = RunMode.None;

    public enum RunMode {
        None, UI, Exe
    }

    /**
     * The check result may arrive off the UI thread, so the checkbox is unchecked on the UI
     * thread.
     */
    private void handleRootCheck(int checkIndex, Boolean granted) throws Exception {
        if (!granted)
            com.fenvolia.taskerm.rx.RxHelper.runOnUi(() -> uncheckNoRoot(checkIndex));
    }

    private void uncheckNoRoot(int checkIndex) {
        checkBoxes[checkIndex].setCheckedNoSignal(false);
        Storage.warn(this, R.string.f_no_root, new Object[0]);
    }

	@Override
	public void onClick(View view) {
		if (super.handleBaseClick(view, action)) {
            if (variableButton.equals(view)) {
                showVariableSelect(R.string.dialog_title_variable_select);
            } else if (objectButton.equals(view)) {
				showItemChooser(R.string.an_java_object, -1, false);
			}
			return;
		}

		// Every per-slot button array is indexed 0..14, so each one needs at least 15 entries.
		// Each match returns, so a view triggers at most one handler.
		for (int i = 0; i < 15; i++) {
			ImageButton b = lookupButtons[i];
			if (view == b) {
				String ref = null;
				selectedIndex = i;

				if (action.getCode() == 664 && (i == 2 || i == 1)) {
					boolean methodChosen = (i == 2);

					String name = Storage.getText((TextView) argViews[1]);
					// An empty class name opens the general class help.
					if (name.isEmpty()) {
						ref = ObjectRefs.helpRefForClass((String) null);
					} else {
						String className = ObjectRefs.lookup(act(), name,
                                                                       ObjectRefs.RefKind.Both, null, null, null, extraMappings, "lookupHelp").className;
						if (className == null) {
                            Storage.toast(this, R.string.f_nothing_found, new Object[0]);
                        } else if (methodChosen) {
							String methodName = Storage.getText((TextView) argViews[i]);
							// Names starting with "assign" or "new" have no method help page; they
							// only get a toast.
							if (!methodName.startsWith("assign")
								&& !methodName.startsWith("new")) {
								ref = ObjectRefs.helpRefForMethod(className, methodName);
							} else {
								Storage.toast(this, R.string.f_nothing_found, new Object[0]);
							}
						} else {
							ref = ObjectRefs.helpRefForClass(className);
						}
					}
					// ref stays null when nothing was found, and then no activity is started.
					if (ref != null) {
                        startActivitySafely(ObjectRefs.helpIntent(ref), 57);
                    }
				}
				return;
			}
			if (view == argButtons[i]) {
				selectedIndex = i;

				if (action.getCode() == 156) {
                    runAction();
                } else if (action.getCode() == 664) {
					// Slot 0 chooses objects; every other slot chooses methods.
					boolean methodChosen = i != 0;
					showItemChooser(R.string.an_java_object, i,
                                          methodChosen);
                } else if (action.getCode() == 665) {
					showItemChooser(R.string.an_java_object, i, false);
                } else if (action.getCode() == 877
						   && (i == 4 || i == 5 || i == 6)) {
					showItemChooser(R.string.an_java_object, i, false);
                } else if (action.getCode() == 39 && i == 1) {
					showItemChooser(R.string.an_java_object, i, false);
                } else if (action.getCode() == 129) {
					// Runs the text of the tapped slot as a script, with argument 1 and checkbox 2
					// as its options.
					runScript(Storage.getText((TextView) argViews[selectedIndex]),
                                  Storage.getText((TextView) argViews[1]),
						checkBoxes[2].isChecked());
                } else if (action.getCode() == 131) {
					String xx = Storage.getText((TextView) argViews[0]);
					if (xx.length() == 0) {
                        Storage.warn(this, R.string.f_select_file, new Object[0]);
                    } else {
						String sdPath = Storage.resolveSdPath(xx);
						if (sdPath == null) {
                            Storage.warn(this, R.string.err_no_sd, new Object[0]);
                        } else {
							File f = new File(sdPath);
							try {
								startActivityForResult(
                                        com.fenvolia.taskerm.util.FileIntents.openFile(
                                                f,
                                                this,
                                                "text/javascript",
                                                Intent.ACTION_VIEW,
                                                s -> logScript(s),
                                                true,
                                                "JavaScript Editor"
                                        ),
                                        59);
							} catch (Exception ex) {
								// Any failure to build or launch the editor intent gives the same
								// toast.
								Storage.toastText(this, "no editor", new Object[0]);
							}
						}
					}
                } else {
					showArgEditor(action.getArgument(i).resolve(this));
                }
				return;
			}
			if (view == pickButtons[i]) {
				if (action.getPickType(i) == 2) {
					selectedIndex = i;

					// Boot entries are offered for 20 and 173, system entries only for 20.
					final boolean showBoot = (action.getCode() == 20 || action.getCode() == 173);
					final boolean showSystem =  action.getCode() == 20;

					ArrayList<String> pkgFilter = null;
					ScriptState aliases = null;

					boolean userApp = true;
					boolean communicationApp = true;
					if (action.getCode() == 252) {
						pkgFilter = SmsAppsHelper.listPackages(getPackageManager());
					} else if (action.getCode() == 173) {
						// The action's table 1 is turned into the selector's aliases, and user and
						// communication apps are hidden.
						ArgTable aliasData = action.getTable(1);
						aliases = new ScriptState();
						for (int j = 0; j < aliasData.size(); j++) {
							aliases.add(aliasData.keyAt(j),
								aliasData.valueAt(j), aliasData.labelAt(j));
						}
						userApp = false;
						communicationApp = false;
					}
					startActivitySafely(AppSelect.selectIntent(userApp, showSystem,
 							false, false, showBoot, communicationApp,
							pkgFilter, aliases), 6);

				} else if (action.getPickType(i) == 1) {
					showSceneElementDialog(i, R.string.dt_scene_select);
				} else if (action.getPickType(i) == 4) {
					selectedIndex = i;

					int actionCode = action.getCode();

					// Later steps only OR bits in, so none of them can clear a bit set earlier.
					// For a non-switch action other than 138 and 188 in RunMode.None this gives
					// 292 | 8 | 0x80 | 0x53 = 0x1FF (511). For 138 it gives 260 | 0x200 = 0x304.
					int flags = 260;
					if (actionCode != 138) {
                        flags = 292;
                    }
					if (mode == RunMode.None && actionCode != 138) {
                        flags = flags | 8;
                    }
					if (ActionHelper.isSwitchAction(actionCode)) {
						if (!TypeRegistry.captureType.isAvailable()) {
                            flags = flags | 0x200;
                        }
						flags = flags | 0x800;
					} else if (actionCode == 138) {
						flags = flags | 0x200;
                    } else {
						if(actionCode!=188)
                           flags = flags | 0x80;
						flags = flags | 0x53;
                    }

					Intent i1 = 
						ImageSelect.pickIntent((Context) this, flags);
					startActivitySafely(i1, 58);
				}
				return;
			}
			if (view == upButtons[i]) {
				handleChoose(i);
				return;
			}
			if (view == downButtons[i]) {
                showVariableDialog(i);
                return;
			}
			if (view == incButtons[i]) {
				seekBars[i].incrementProgressBy(
					ActionHelper.getUnitScale(action.getCode(), i));
				// Called directly with fromUser true, so a button step is handled like a drag of
				// the bar.
				onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
				return;
			}
			if (view == decButtons[i]) {
				seekBars[i].incrementProgressBy(0 - ActionHelper
												.getUnitScale(action.getCode(), i));
				onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
				return;
			}
			if (view.equals(helpButtons[i])) {
				// Index 0 is used whichever help button was tapped.
				selectedIndex = 0;
				if (ActionHelper.isCustomAction(action.getCode())) {
					Intent intent = DataSource.createIntent(this,
												 DataSource.DataCategory.Action,
												 action.getIntArg(0), action.getCode(),
												 VarNameUtil.names(this, varScope));
					if (intent != null) {
						startActivitySafely(intent, 51);
					}
				} else {
					editScene();
				}
				return;
			}
			if (view == resetButtons[i]) {
				// The value before the reset is captured first and then passed to afterArgReset,
				// after the field has been refreshed.
				String previous = defaultOne(action, i);
				refreshFields(i);
				afterArgReset(action, i, previous, isSetZoomArg(i));
                handleKeyShortcut(action.getCode(), i);
				return;
			}
			MyCheckBox c = checkBoxes[i];
			if (view == c) {
                int code = action.getCode();
				// Flags are stored on the action only for actions that have a screen index.
				if (ActionHelper.getScreenIndex(code) != -1) {
                    action.setFlag(i, c.isChecked());
                    updateDefaultField();
                }
				if (code == 47 && i == 5 && !c.isChecked()) {
                    TipUtil.show(this, 1, R.string.tip_uncheck_scene_exit_button, 1);
                } else if (code == 15 && i == 4) {
					action.setFlag(4, checkBoxes[4].isChecked());
					refreshFields(0);
				} else if (code == 376 && i == 2) {
                    action.setFlag(2, checkBoxes[2].isChecked());
                    refreshFields(3);
                } else if (code == 113 && i == 1) {
                    TipUtil.show(this, 1, R.string.tip_keep_wifi_on_may_not_work_all_devices, 1);
                } else if (code == 810 && i == 1) {
                    TipUtil.show(this, 1, R.string.tip_brightness_safeguard, 1);
                } else if (code == 443 && i == 1) {
					refreshFields(2);
				} else if (code==598&&i==6) {
                    refreshFields(7);
                } else if (code==547&&i==3) {
                    refreshFields(5);
                } else if (code == 443 && i == 3 && c.isChecked()) {
					helper.show(com.fenvolia.taskerm.dialog.DialogsKt.showSecureSettingsDialog(this));
				} else if (code == 41 && !Storage.hasHandler(getPackageManager(),"sms")){
                    TipUtil.show(this, 1, R.string.tip_no_sms_app, 1);
                } else if ((code==18&&i==1)
                        ||(code==667&&i==9)
                        ||(code==412&&i==3)
                        ||(code==123&&i==2)
                        ||(code==406&&i==2)
                        ||(code==404&&i==2)
                        ||(code==405&&i==2)
                        ||(code==400&&i==2)
                        ||(code==409&&i==2)
                        ||(code==408&&i==2)
                        ||helper.needsRoot(i)){
                    if (c.isChecked()) {
                        // The loop variable is not effectively final, so the index is copied
                        // before the lambda captures it. Unchecking needs no root check.
                        int checkIndex = i;
                        helper.subscribe(RootChecker.check(this), granted -> handleRootCheck(checkIndex, granted));
                    }
                } else if (!helper.onCheckChanged(i, c.isChecked())) {
                    updateCheckState(i, false);
                }
				return;
            }
		}
	}

    /**
     * Returns Unit because the callback is a Kotlin function type.
     */
    private static Unit logScript(String s) {
        Log.debug("ActionEdit", s);
        return Unit.INSTANCE;
    }

    /**
     * The spinner position is used as the ordinal. A position beyond the enum's size throws.
     */
    private ActionHelper.OutputFormat getPermissionType() {
        return ActionHelper.OutputFormat.values()[getSpinnerIndex(0)];
    }

    /**
     * In RunMode.None the edited action is returned to the caller. In the other modes it is run at
     * once, unless the device is locked.
     */
    private void runOrFinish() {
		if (mode != RunMode.None) {
			boolean ok = true;
			if (ServiceGate.isDeviceLocked(this)) {
				ok = true;
				int code = action.getCode();
				// While locked, 139, 133 and 138 are always refused. 159 is refused if any id
				// listed for its project requires unlock.
				if (!(code == 139 || code == 133 || code == 138)) {
					ok = true;
					if (code == 159) {
						String proj = action.getTextArg(0).text();
						TaskStore ef = EntityStore.get(this);
						for (int id : ef.idsFor(proj)) {
							if (ef.requiresUnlock(id)) {
								ok = false;
								break;
							}
						}
					}
				} else {
					ok = false;
				}
				if (!ok) {
					Storage.warn(this, R.string.f_cant_locked, new Object[]{ActionHelper.getLabel(code)});
				}
			}
			if (ok) {
				// The UI flag is true only in RunMode.UI. The editor closes only after the start
				// call.
				ExecuteService.start(this,
                                      new Action[] {action},
					TaskerAppWidgetConfigure.getLaunchOptions(this), mode == RunMode.UI);
				stopAndFinish();
			}
		} else {
			Intent data = new Intent();
			// The packed action and its index are returned under these keys, so both keys must
			// stay unchanged.
			data.putExtra("actisss", action.pack(0).toBundle());
			data.putExtra("actionindex", actionIndex);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Holds the editor only weakly, so a pending script message does not keep a closed editor
	 * alive. index is the argument view whose text gets the error line highlighted.
	 */
	private static class EditHandler extends Handler {
		WeakReference<ActionEdit> editRef;
		int index;

		EditHandler(ActionEdit editRef, int index) {
			this.editRef = new WeakReference<ActionEdit>(editRef);
			this.index = index;
		}

		@Override
		public void handleMessage(Message msg) {
			ActionEdit edit = editRef.get();
			// the editor may already be gone when the message arrives
			if (edit == null) {
				return;
			}
			switch (msg.what) {
                case 1:
                    Log.info("ActionEdit", "ae exit");
                    Storage.toast(edit, R.string.button_label_ok, new Object[0]);
                    edit.stopScript();
                    break;
                // Error messages carry the line in "l" and the text in "m". Any what other than 1
                // or 2 is ignored.
                case 2:
                    Bundle copy = msg.getData();
                    int line = copy.getInt("l");
                    String message = copy.getString("m");
                    // Drops only the first "Uncaught SyntaxError:" prefix and the spaces around
                    // it, so "Uncaught SyntaxError: Unexpected token" is shown as "Unexpected
                    // token".
                    message = message.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*",
                                                   "");
                    Storage.toastText(edit, message, new Object[0]);
                    Storage.highlightLine(edit.argViews[index], line);
                    edit.stopScript();
                    break;
                default:
                    break;
			}
		}
	}
}
