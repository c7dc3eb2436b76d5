package selvevio.yamus.autoplay.clone;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Editor for a single action. It hosts the code picker, the argument fields, an optional picker
 * list, a camera handle and at most one running script session.
 */
public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener,
	TaskerHelperListener, DragHelper.Listener
{
	public static enum RunMode
	{
		None,
		UI,
		Exe
	}

	/**
	 * Delivers script results to the editor. It holds only a weak reference so a pending message
	 * does not keep a closed editor alive.
	 */
	private static class EditHandler extends Handler
	{
		WeakReference<ActionEdit> editRef;
		/**
		 * This is the activeIndex from when the script started, so an error is highlighted in that
		 * field even if another field is active by then.
		 */
		int index;
		EditHandler(ActionEdit edit, int index)
		{
			editRef = new WeakReference<ActionEdit>(edit);
			this.index = index;
		}

		@Override public void handleMessage(android.os.Message msg)
		{
			ActionEdit edit = editRef.get();
			// The editor has already been collected, so the message is dropped.
			if(edit == null)
				return;
			switch(msg.what)
			{
				case 1:
					Log.info("ActionEdit", "ae exit");
					Storage.showMessage(edit, R.string.button_label_ok); //show 'OK'
					edit.stopScript();
					break;
				case 2:
					Bundle data = msg.getData();
					int errorLine = data.getInt("l");
					String message = data.getString("m");
					// Only the first "Uncaught SyntaxError:" prefix is removed, together with its
					// surrounding whitespace, so the notice starts with the actual reason.
					message = message.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", "");
					Storage.showMessage(edit, message);
					Storage.highlightLine(edit.argEdits[index], errorLine);
					edit.stopScript();
					break;
			}
		}
	}
	private Action action;
	private Camera camera = null;
	private Session session = null;

	private LinearLayout listBuilderLayout;
	private ListView actionList;
	private DragHelper eventSource;
	private EditText labelEdit;
	private MyScrollView scrollView;
	private CheckBox autoCheckBox;
	private LinearLayout continueLayout;
	private LinearLayout extraLayout;
	private CheckBox extraToggle;

	private String dvdSetName = null;
	private ArrayList<String> dvdEntries = null;
	private ArrayList<String> availableNames = null;
	public ActionEditHelper helper = new ActionEditHelper(this);
	private RunMode mode = RunMode.None;

	private static List<ResolveInfo> resolveInfos;
	private static int selectedIndex = -1;
	private static ArrayList<String> cachedNames;

	private String currentText;

	private boolean shouldShowPicker()
	{
		return ActionHelper.isRangeAction(getArgInt(0));
	}

	private void showColourDialog(int deflt)
	{
		ColourPicker.create(this,
		new Handler()
		{
			@Override public void handleMessage(android.os.Message msg)
			{
				if(msg.what == 0)
				{
					Bundle data = msg.getData();
					Storage.replaceText(ActionEdit.this.argEdits[activeIndex], ColourUtil.format(data.getInt("colour")));
				}
			}
		}, deflt).show(this);
	}

	private void showChoiceDialog(int index, int title, String[] items, int emptyMessage)
	{
		showChoiceDialogFull(index, title, items, emptyMessage, false);
	}

	private void showChoiceDialogFull(final int index, int title, String[] items, int emptyMessage, boolean quickSearch)
	{
		activeIndex = index;
		// An emptyMessage of -1 means an empty list still opens the dialog instead of showing a
		// notice.
		if(items.length == 0 && emptyMessage != -1)
		{
			Storage.showNotice(this, emptyMessage);
		}
		else
		{
			final TemplateDialog dialog = TemplateDialog.create(this,
			new Handler()
			{
				@Override public void handleMessage(Message msg)
				{
					if(msg.what != 1)
						return;
					Bundle data = msg.getData();
					String strval = data.getString("text");
					argEdits[index].setText(strval);
				}
			}, title);
			dialog.setItems(items);
			if(quickSearch)
				dialog.enableQuickSearch();
			dialog.show(this);
		}
	}

	private void showCollectionDialog(int index, int title, Collection<String> names, int emptyMessage)
	{
		showCollectionDialogMulti(index, title, names, emptyMessage, false);
	}

	private void showCollectionDialogMulti(int index, int title, Collection<String> names, int emptyMessage, boolean quickSearch)
	{
		showCollectionDialogCallback(index, title, names, emptyMessage, quickSearch, null);
	}

	private void showCollectionDialogCallback(final int index, int title, Collection<String> names, int emptyMessage, boolean quickSearch, final a.b.d.e_2<Integer> task)
	{
		// A null collection is ignored silently, and activeIndex is left unchanged.
		if (names == null)
			return;

		activeIndex = index;
		if(names.size() == 0 && emptyMessage != -1)
		{
			Storage.showNotice(this, emptyMessage);
		}
		else
		{
			final TemplateDialog dialog = TemplateDialog.create(this,
			new Handler()
			{
				@Override public void handleMessage(Message msg)
				{
					if(msg.what != 1)
						return;
					Bundle data = msg.getData();
					String text = data.getString("text");
					argEdits[index].setText(text);
					if(task != null)
					{
						// The field text is already set before the callback runs, so a failing
						// callback is only logged and the chosen value is kept.
						try
						{
							int i = msg.getData().getInt("index");
							task.accept(i);
						}
						catch(Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}, title);
			// Only a collection whose runtime class is exactly ArrayList or LinkedList is passed
			// as a list. Any other collection is cast to Set, so callers must pass one of those
			// two classes or a Set.
			if(names.getClass() == List.class
			|| names.getClass() == ArrayList.class
			|| names.getClass() == LinkedList.class)
				dialog.setItems((List<String>)names);
			else
				dialog.setItems((Set<String>)names);
			if(quickSearch)
				dialog.enableQuickSearch();
			dialog.show(this);
		}
	}

	private void showTtsEngineDialog()
	{
		// resolveInfos is static and must be filled before this is called. Each entry gives one
		// row, in the same order.
		String[] names = new String[resolveInfos.size()];
		for(int i = 0; i < names.length; i++)
		{
			names[i] = getPackageManager().getApplicationLabel(resolveInfos.get(i).activityInfo.applicationInfo).toString();
			if(TextUtils.isEmpty(names[i]))
				names[i] = "<" + ResourceUtil.getString(this, R.string.word_unknown).toLowerCase() + ">";
		}
		TemplateDialog.create(this,
		new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				if(msg.what == 1 && ttsEnginesReady())
				{
					// Stored statically because the locale dialog reads it later to prefix the
					// package name.
					selectedIndex = msg.getData().getInt("index");
					ActivityInfo info = resolveInfos.get(selectedIndex).activityInfo;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(info.packageName, info.name));
					intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
					currentText = info.packageName;
					try
					{
						ActionEdit.this.startActivitySafely(intent, 50);
						// The flag is set only when the start call returns without throwing, so a
						// missing engine leaves it unchanged.
						ActionEdit.this.awaitingResult = true;
					}
					catch(ActivityNotFoundException e1)
					{
						Storage.showWarning(ActionEdit.this, R.string.f_engine_not_found);
					}
				}
			}
		}, R.string.ttsengineselect_title).setItems(names).show(this);
	}

	private void showTtsLocaleDialog()
	{
		TemplateDialog.create(this,
		new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				if(msg.what == 1 && ttsEnginesReady())
				{
					Bundle data = msg.getData();
					String text = data.getString("text");
					// Relies on selectedIndex from the engine dialog. The stored value has the
					// form "package:locale".
					String pkgName = resolveInfos.get(selectedIndex).activityInfo.packageName;
					argEdits[activeIndex].setText(pkgName + ':' + text);
				}
			}
		}, R.string.ttslocaleselect_title).setItems(cachedNames).show(this);
	}

	private void showCpuFreqDialog()
	{
		TemplateDialog.create(this,
		new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				if(msg.what == 1)
				{
					Bundle data = msg.getData();
					String text = data.getString("text");
					argEdits[activeIndex].setText(text);

					// The item text is expected to be a plain integer frequency.
					int selectedValue = Integer.parseInt(text);
					SharedPreferences prefs = Storage.getPrefs(ActionEdit.this);
					int index = getParam0();
					// The limit is refreshed before it is read, so the tip compares against the
					// current maximum. A maximum of 0 or less means no limit is known.
					ValueRanges.refresh(prefs, index);
					int max = ValueRanges.getMax(prefs, index);
					//if new selected value is above limit
					if(max > 0)
					{
						if(selectedValue > max)
							TipUtil.showTip(ActionEdit.this, 1, R.string.tip_setcpu_max_freq, 1);
					}
				}
			}
		}, R.string.dt_cpu_freq_select).setItems(ValueRanges.getValues(getParam0())).show(this);
	}

	private void showSceneElementDialog(final int index, int title)
	{
		TemplateDialog dialog = TemplateDialog.create(this,
		new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				if(msg.what != 1)
					return;
				Bundle bundle = msg.getData();
				String name = bundle.getString("text");
				if (name == null)
					return;

				// List items are display names, so the name is converted back before it is checked
				// or stored.
				name = Layouts.fromDisplayName(ActionEdit.this, name);
				ErrorMessage warning = null;
				final int code = action.getCode();
				// Only names outside the action's fixed values are checked against the scene
				// model. If a warning is raised, the field keeps its old text.
				if(ActionHelper.hasParamValue(code, index) && !ActionHelper.containsValue(name, code, index))
				{
					final TaskStore model = getSceneModel();
					if(model.hasScene(name))
						warning = ActionHelper.buildScreenContent(getResources(), code, index, model.getScene(name));
					else
						warning = new ErrorMessage(R.string.f_unknown_scene, new String[]{name});
				}

				if(warning == null)
				{
					argEdits[index].setText(name);
					argValueTexts[index].setText(name);
					action.setArg(index, name);
					applyOptionChange(index);

					if(title == R.string.dt_scene_select)
					{
						if(ActionHelper.isMinimalVariable(code))
							refreshFields(1);
						else
							refreshFields(index);
					}
					if(action.getCode() == 51)
					{
						// For code 51, argument 4 is copied from its field before that field is
						// refreshed, so the refresh sees the current text.
						action.setArg(4, Storage.getText((TextView)argEdits[4]));
						refreshFields(4);
					}
				}
				else
				{
					warning.show(ActionEdit.this);
				}
			}
		}, title);

		if(title == R.string.dt_scene_element_select)
		{
			List<String> names = listForAction(getFirstFieldText());
			dialog.setItems(names);
		}
		else
		{
			List<String> names = getSortedNames();
			for(String name : ActionHelper.getValueNames(action.getCode(), index))
			{
				if((name != null) && !names.contains(name))
					names.add(0, Layouts.toDisplayName(this, name));
			}
			dialog.setItems(names);
		}
		dialog.show(this);
	}

	private String getFirstFieldText()
	{
		String value = Storage.getText((TextView)argEdits[0]);
		// A variable reference in the first field is replaced by the resolved set name when one is
		// known, so elements can still be listed.
		if(value.startsWith("%") && dvdSetName != null)
			value = dvdSetName;
		return value;
	}

	private int findFieldIndex(EditText editText)
	{
		// Returns -1 for null input or when the edit is not one of the first getArgCount fields.
		if(action == null || editText == null)
			return -1;
		for(int fieldIndex = 0; fieldIndex < action.getArgCount(); fieldIndex++)
		{
			if(editText.equals(argEdits[fieldIndex]))
				return fieldIndex;
		}
		return -1;
	}

	private void showVariableSelect(int title)
	{
		final int _title = title;
		Handler handler = new Handler()
		{
			@Override public void handleMessage(android.os.Message msg)
			{
				if(msg.what != 1 && msg.what != 2)
					return;

				String name = msg.getData().getString("text");
				int index = msg.getData().getInt("index");
				int boo = msg.getData().getInt("boo");
				// Rows before "boo" that are not already variable references are turned into
				// variable names.
				if(index < boo && !name.startsWith("%"))
					name = DataSource.toVarName(name);

				int varNum = index;
				if(_title == R.string.dialog_title_variable_select)
					varNum = index - boo;

				// Rows from "boo" onward are positions in the variable list, so they are mapped to
				// the real variable number.
				if(index >= boo)
				{
					List<Integer> nums = new ArrayList<Integer>();
					VarNameUtil.listVariables(ActionEdit.this, null, nums, false);
					varNum = nums.get(varNum);
				}
				// what == 2 only reports the choice and inserts nothing into a field.
				if(msg.what == 2)
				{
					ActionEdit.this.onVariableSelected(varNum, name);
					return;
				}
				EditText target = ActionEdit.this.getFocusedEdit(action);
				if(target == null)
				{
					Log.warn("ActionEdit", "no text focus on return from variable select");
					return;
				}
				if(!VarNameUtil.isAvailable(ActionEdit.this, varNum))
				{
					Storage.showWarning(ActionEdit.this, R.string.variable_unavailable);
					return;
				}
				int inputType = -1;
				int actionCode = action.getCode();
				// Except for code 129, the field is switched to plain text without suggestions
				// while inserting. The returned type is restored afterwards.
				if(actionCode != 129)
					//save the original input type of target
					inputType = Storage.setInputType(ActionEdit.this, target, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				String oldValue = Storage.getText((TextView)target);
				// A field such as "%arr(" receives the name and then a closing ")".
				boolean openParen = oldValue.startsWith("%") && oldValue.endsWith("(");
				int oldFieldIndex = findFieldIndex(target);
				//replace whole field with var name
				boolean isElement = !openParen && oldFieldIndex != -1 &&
					((actionCode == 345 && oldFieldIndex == 1) ||
						ActionHelper.getOptionLabel(action.getCode(), oldFieldIndex).equals("uvar"));

				if(!name.startsWith("%"))
					name = VarNameUtil.getName(varNum);

				// For code 129, the first field takes the local form of the name.
				if(actionCode == 129 && oldFieldIndex == 0)
					name = VarNameUtil.toLocalName(name);

				if(isElement)
				{
					Storage.replaceText(target, name);
				}
				else
				{
					VarNameUtil.insertName(ActionEdit.this, name, target);
					//append ')' if target ended with '(' before the name was inserted
					if(openParen)
						Storage.insertAtCursor(ActionEdit.this, target, ")");
				}
				if(inputType != -1)
					Storage.setInputType(ActionEdit.this, target, inputType);

				VarNameUtil.recordUse(ActionEdit.this, varNum);
			}
		};
		super.showVariableDialog(title, false, action, handler);
	}


	@Override public TaskStore getSceneModel()
	{
		// In Exe mode scenes come from the run store, in all other modes from the edit store.
		return mode == RunMode.Exe ? EntityStore.getRunStore(this) : EntityStore.getEditStore(this);
	}

	private boolean isCameraArg( int index)
	{
		// Only argument 3 of action code 64 is a camera argument.
		return (action.getCode() == 64 && index == 3);
	}

	private boolean isPlainCameraArg( int index)
	{
		return isCameraArg(index) &&
		!isMoveToPointArg(index) &&
		!isSetZoomArg(index);
	}

	private boolean isMoveToPointArg( int index)
	{
		if(!isCameraArg(index))
			return false;
		int cameraAction = getArgInt(2);
		return cameraAction == CameraActions.CameraAction.MoveToPoint.ordinal() ||
			cameraAction == CameraActions.CameraAction.MoveToPointAnimated.ordinal();
	}

	private boolean isSetZoomArg( int index)
	{
		return isCameraArg(index) &&
			getArgInt(2) == CameraActions.CameraAction.SetZoom.ordinal();
	}

	private void updateDefaultField()
	{
		if(action != null)
		{
			int code = action.getCode();
			if(ActionHelper.hasParam(code))
				refreshFields(ActionHelper.getScreenIndex(code));
		}
	}

	private void updateListVisibility()
	{
		int visibility = View.GONE;
		if(hasPickerList())
		{
			ListAdapter adapter = actionList.getAdapter();
			int originalCount = adapter == null ? 0 : adapter.getCount();
			// The builder layout shows whenever a picker list applies. The list itself is hidden
			// while its adapter is missing or empty.
			Storage.fitListHeight(actionList, ElementListAdapter.getListHeight(this));
			actionList.setVisibility(originalCount > 0 ? View.VISIBLE : View.GONE);
			visibility = View.VISIBLE;
		}
		listBuilderLayout.setVisibility(visibility);
	}

	private boolean hasPickerList()
	{
		boolean isList = false;
		final Action action1 = action;
		if(action1 != null)
		{
			int code = action1.getCode();
			isList = (code == 551
					|| code == 157
					|| (ActionHelper.isSwitchAction(code) && FeatureFlags.FeatureAccessibility.isEnabled()));
		}
		return isList;
	}

	private void setupPickerList()
	{
		if(hasPickerList())
		{
			updateListLabel();
			action.initGrid(this, GridMode.GridModeValue.Standard);
			action.getGrid().setSelectionMode(ListItems.Mode.Single);
			GridMode grid = action.getGrid();
			// Only code 551 allows selecting an item. The other list actions allow none.
			grid.setSelectionMode(action.getCode() == 551 ? ListItems.Mode.Single : ListItems.Mode.None);
			ElementListAdapter dragAdapter = grid.createAdapter(this, eventSource, ElementListAdapter.Mode.Build, null);
			actionList.setAdapter(dragAdapter);
			attachAdapter(dragAdapter);
			// The list is nested inside the scroll view, so the workaround is on only while a list
			// is shown.
			scrollView.setNestingWorkaround(true);
		}
		else
		{
			scrollView.setNestingWorkaround(false);
		}
		updateListVisibility();
	}

	@Override public void afterTextChanged(Editable editable)
	{
		if(action != null)
		{
			// For code 60, fields 4, 5 and 7 depend on the edited text and are refreshed together.
			if(action.getCode() == 60)
			{
				refreshFields(4);
				refreshFields(5);
				refreshFields(7);
			}
		}
	}

	private void resetAndRefresh()
	{
		action.getGrid().reset();
		updateListVisibility();
		updateDefaultField();
	}

	private void releaseCamera()
	{
		if(camera != null)
		{
			camera.release();
			camera = null;
		}
	}

	private Camera getCamera()
	{
		// Opened lazily and cached until releaseCamera. A non-zero argument 0 asks for proxy index
		// 1. If no index is found, null is returned, so callers must handle null.
		if(camera == null)
		{
			int tasker = getArgInt(0);
			int system = CameraProxy.getCameraIndex(tasker != 0 ? 1 : 0);
			if(system == -1)
				Log.error("ActionEdit", "couldn't get cam index for tasker index " + tasker);
			else
				camera = CameraProxy.open(system, "ActionEdit", "getSelectedCamera");
		}
		return camera;
	}

	private void runScript(String script, String plugins, boolean ui)
	{
		// Only one session may run at a time. A second request is logged and ignored.
		if(session != null)
		{
			Log.error("ActionEdit", "jsi not null");
			return;
		}
		// An empty script starts nothing. Row 0 is hidden only when a session actually started,
		// and stopScript shows it again.
		if(script.length() > 0)
		{
			EditHandler handler = new EditHandler(ActionEdit.this, activeIndex);
			session = Session.runPureScript(this, 50000, null, 100, ui, script, plugins, new Bundle(), handler);
			if(session != null)
				argRows[0].setVisibility(View.INVISIBLE);
		}
	}

	private void stopScript()
	{
		Log.debug("ActionEdit", "stop JSI");
		if(session == null)
			Log.error("ActionEdit", "stopJSI: null");
		else
		{
			session._stop();
			session = null;
		}
		// Row 0 is restored even when no session existed.
		argRows[0].setVisibility(View.VISIBLE);
	}

	@Override public void onPermissionsNeeded(PermissionArgs permission, ErrorResult error)
	{
		// Notification access is handled through the editor's own permission check. Other
		// permissions not handled by the helper reopen the code picker once they are granted.
		boolean listener = Arrays.asList(permission.getPermissions()).contains("android.permission.NOTIFICATION_ACCESS");
		if(listener)
			checkPermission(true);
		else if(!helper.handlePermissions(permission, error))
			helper.runWhenGranted(() -> ActionEdit.this.showEditDialog());
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showEditDialog()
	{
		ActionDialog dialog = new ActionDialog(this);
		// Reset before showing, so a cancel from an earlier dialog does not block applying the new
		// choice.
		dialogCancelled = false;
		if(action == null)
		{
			dialog.setup(true, mode != RunMode.None);
		}
		else
		{
			dialog.setSelectedCode(action.getCode());
			dialog.setup(false, mode != RunMode.None, ActionHelper.getCategoryIndex(action.getCode()).intValue());
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialog1)
			{
				if(!dialogCancelled)
					applyCode(dialog.getSelectedCode());
				activeDialog = null; //clear the dismissed dialog object
			}
		});
		dialog.setOnCancelListener((origin) -> onDialogCancel(origin));
		// The fields stay hidden while the picker is open. Cancelling shows them again.
		scrollView.setVisibility(View.INVISIBLE);
		dialog.show();
		activeDialog = dialog;
	}

	private void onDialogCancel(DialogInterface dialog1)
	{
		dialogCancelled = true;
		// Cancelling before any action was chosen leaves nothing to edit, so the editor closes.
		if(action == null)
			exitEditor();
		else
			scrollView.setVisibility(View.VISIBLE);
		activeDialog = null;
	}
}
