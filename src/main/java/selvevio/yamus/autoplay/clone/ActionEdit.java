package selvevio.yamus.autoplay.clone;

import com.fenvolia.taskerm.util.Features;
import com.fenvolia.taskerm.util.ApiLevel;
import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenvolia.taskerm.action.input.AuthType;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;
import kotlin.Unit;

public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener {

	public static void showInfo(Activity _act, String _what, String _msg) {
		HTMLView.show(_act, getHelpPath("ah", _what, _msg), -1, HTMLView.HelpType.Inform);
	}
	
	private static final String TAG = "ActionEdit";
	
	private static class EditHandler extends Handler
	{
		WeakReference<ActionEdit> editRef;
		/**
		 * This is the editingArgNo from when the script started, so an error is highlighted in that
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

    private static int selectedIndex = -1;
    private static ArrayList<String> cachedNames;
    public ActionEditHelper helper = new ActionEditHelper(this);
	private int actionCount = 99;
	private CheckBox continueOnErrorCheckBox;
	private LinearLayout continueLayout;
	private EditText labelEdit;
	private CheckBox editLabelCheckbox;
	private LinearLayout labelLayout;
	private DragHelper dragState;
	private MyScrollView ms;
	private LinearLayout llListBuilder;
	private ListView lvListBuilder;
	private ImageView newActionButton;
	// The same views under the names the other parts of this editor use.
	private CheckBox autoCheckBox;
	private CheckBox extraToggle;
	private LinearLayout extraLayout;
	private DragHelper dragHelper;
	private MyScrollView scrollView;
	private LinearLayout listBuilderLayout;
	private ListView actionList;
	private ImageView iconView;
	private HashMap<String, String> extraMappings = null;
	private Camera camera = null;
	private Session session = null;
	private String dvdSetName = null;
	private ArrayList<String> dvdEntries = null;
	private ArrayList<String> availableNames = null;
	private boolean dirty;
    private int savedVolume = -1;

    public enum RunMode {
		None, UI, Exe
    }

	private RunMode mode = RunMode.None;
	private List<String> choiceList = null;
	private Action action;
	private int actionIndex;
	private static List<ResolveInfo> resolveInfos;
	private String currentText;
	private String itemLabel = null;
	private Bundle savedState;
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
			if (_isChecked) {
				labelEdit.setVisibility(View.VISIBLE);
				labelEdit.requestFocus();
			} else {
				labelEdit.setVisibility(View.GONE);
				labelEdit.setText("");
			}
			
		}
	};
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        Log.debug(TAG, "OSIS");
		if (action != null) {
			// The UI is copied into the action first, so unsaved edits are in the packed bundle.
			// It goes into savedState under "aci", the same key onCreate reads at launch, so a
			// restore follows the launch path.
			setActionFromUI();
			savedState.putBundle("aci", action.pack(0).toBundle());
		}
		savedState.putInt("actionindex", actionIndex);
		if (dvdSetName != null) {
			outState.putString("sc", dvdSetName);
			outState.putStringArrayList("el", dvdEntries);
		}
		
		if (availableNames != null)
			outState.putStringArrayList("dsn", availableNames);
		
		
		outState.putString("raf", mode.toString());
		outState.putBundle("savedState", savedState);
		outState.putString("ilabel", itemLabel);
		// These are statics, which are empty again in a new process, so they are carried in the
		// state bundle and read back in onCreate.
		outState.putStringArrayList("ttsv", cachedNames);
		outState.putInt("ttse", selectedIndex);
	}
	


	
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
    	super.onConfigurationChanged(_newConfig);
    	updateDefaultField();
    	getActionBar().hide();
    	ActionBarUtil.setup(this, true);
    	getActionBar().show();
    	invalidateOptionsMenu();
    	super.onConfigurationChanged(_newConfig);
    }
	
	

    public void setupListBuilder() {
    	dragHelper.setup(this, "ActionEdit", actionList, iconView, null, null,
    			false, (ImageView) findViewById(R.id.scroll_up_indicator_lb), (ImageView) findViewById(R.id.scroll_down_indicator_lb), scrollView, this);
    }
    
    private boolean pendingFinish = false;
	

	@Override
    public void onUserLeaveHint() {
    	super.onUserLeaveHint();
		// This only marks the leave; onPause does the stop and finish once the screen is actually
		// paused.
		if (mode != RunMode.None && !expectingResult) {
			pendingFinish = true;
		}
	}

    @Override
    protected void onPause() {
        Log.debug(TAG, "onpause");
        super.onPause();
        
        // The camera is released and any capture script is stopped on every pause, not only when
        // finishing.
        helper.onPause();
        releaseCamera();
        
        if (session != null) {
        	stopScript();
        }
        
        if (action != null) {
    		// Restores the stream volume saved for this action's code, if one was saved.
    		saveOrRestoreVolume(false, action.getCode());
    	}
        
        if (mode != RunMode.None) {
	        // Finishing is skipped while this screen is launching its own activity, so returning
	        // from that activity finds the run still in place.
	        if (!expectingResult && (pendingFinish || isFinishing())) {
				stopAndFinish();
	        }
        }
    }

	/**
	 * savedVolume uses -1 to mean nothing is held. Saving only records when nothing is held, so
	 * repeated saves keep the first level. Restoring clears it back to -1, so each saved level is
	 * written back at most once. A stream of -1 from getDefaultValue means the action has no
	 * stream, and nothing is saved or restored.
	 */
	private void saveOrRestoreVolume(boolean _isSaving, int _code) {
		int stream = ActionHelper.getDefaultValue(_code);
		if (stream == -1)
			return;
		AudioManager am = (AudioManager) HelpDialog.getSystemService(this, "audio", TAG, "saveRestoreStream"); 
		if (am != null) {
			if (_isSaving) {
				if (savedVolume == -1) {
					savedVolume = am.getStreamVolume(stream); 
				}
			} else {
				if (savedVolume != -1) {
					Storage.adjustStream(this, stream);
					// A failure to set the volume is only logged, and savedVolume is still reset
					// below, so the restore is not retried.
					try {
						am.setStreamVolume(stream, savedVolume, 0);
					} catch (Exception e) {
						Log.warn(TAG, e.toString());
					}
					savedVolume = -1;
				}
			}
		}
	}



    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.create(savedInstanceState, R.layout.actionedit);
    	this.setHeaderLabels(false, R.string.word_variable, R.string.pl_value);
        
		dragState = new DragHelper();
		dragHelper = dragState;

		labelEdit = (EditText) findViewById(R.id.label_edittext);
		editLabelCheckbox = (CheckBox) findViewById(R.id.label_checkbox);
		editLabelCheckbox.setOnCheckedChangeListener(checkedListener);
		labelLayout = (LinearLayout) findViewById(R.id.label_layout);
		extraToggle = editLabelCheckbox;
		extraLayout = labelLayout;
		onHelpResult(true);
        TextView tvLabelLabel = (TextView) findViewById(R.id.word_label);
        tvLabelLabel.setText(ResourceUtil.getString(this, R.string.pl_label, new Object[0]) + " ");
        
		continueOnErrorCheckBox = (CheckBox) findViewById(R.id.continue_on_error_checkbox);
		autoCheckBox = continueOnErrorCheckBox;
        continueLayout = (LinearLayout) findViewById(R.id.continue_on_error_layout);
        Storage.setText(this, R.id.continue_on_error_label, R.string.pl_continue_task_after_action_error);
        
        llListBuilder = (LinearLayout) findViewById(R.id.list_builder_layout);
        lvListBuilder = (ListView) findViewById(R.id.list_builder);
        listBuilderLayout = llListBuilder;
        actionList = lvListBuilder;
        
        lvListBuilder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				return dragHelper.handleTouch(ActionEdit.this, actionList, inSelectionMode(), _event);
			}
		});
        
        lvListBuilder.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lvListBuilder.setItemsCanFocus(false);
        lvListBuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                openItemEditor(_position);
            }

        });
        
        newActionButton = (ImageView) findViewById(R.id.button_new);
        iconView = newActionButton;
        if (newActionButton != null) {
	        newActionButton.setOnClickListener(_v-> onAddClicked(_v));
	        if (DeviceUtil.isThemed()) {
	        	newActionButton.setColorFilter(DeviceUtil.getTintColor(this), PorterDuff.Mode.SRC_IN);
	        }
        }
        
        ms = (MyScrollView) findViewById(R.id.content_scroller);
        scrollView = ms;
        this.setScrollView(ms);
        
		
        initArgs(15, 90111);
        
        // The count must match the 15 passed to initArgs, or this loop leaves views without
        // listeners or runs past the arrays.
        for (int i = 0; i < 15; i++) {
        	argNameViews[i].setOnClickListener(this);
        	argValueViews[i].setOnClickListener(this);
        	argIconViews[i].setOnClickListener(this);
        	argMenuViews[i].setOnClickListener(this);
        	argSwitches[i].setOnClickListener(this);
        	argCodeViews[i].setOnClickListener(this);
        	argExtraViews[i].setOnClickListener(this);
        	argVarToggles[i].setOnClickListener(this);
        	argSliderStarts[i].setOnClickListener(this);
        	argSliderEnds[i].setOnClickListener(this);
        }

        argEdits[3].addTextChangedListener(this);

        argEdits[6].addTextChangedListener(this);
        
        argSwitches[1].setOnCheckedChangeListener((_v, _c) -> onCheckChanged(_v, _c));
        
        // A fresh launch takes its state from the intent extras; a restore takes the copy saved
        // under "savedState".
        if (savedInstanceState == null) {
        	savedState = getIntent().getExtras();
        	
        } else {
        	savedState = savedInstanceState.getBundle("savedState");
        	itemLabel = savedInstanceState.getString("ilabel");
        	if (savedInstanceState.containsKey("ttsv"))
        		cachedNames = savedInstanceState.getStringArrayList("ttsv");
        	if (savedInstanceState.containsKey("ttse"))
        		selectedIndex = savedInstanceState.getInt("ttse"); 
        }
        
        actionIndex = savedState.getInt("actionindex", -1);
        		
        setTitle(ResourceUtil.getString(this, R.string.at_action_edit, new Object[0]));
        

		if (savedState.containsKey("raf")) {
			mode = RunMode.valueOf(savedState.getString("raf"));
		}

		choiceList = savedState.getStringArrayList("lbl");
		// This is 0 when the key is absent.
		actionCount = savedState.getInt("noa");


        if (savedState.containsKey("sc")) {
        	dvdSetName = savedState.getString("sc");
        	dvdEntries = savedState.getStringArrayList("el");
        }
	     
         if (savedState.containsKey("dsn")) {
        	 availableNames = savedState.getStringArrayList("dsn");
         }
         
         if (savedState.containsKey("jos")) {
         	extraMappings = ObjectRefs.toMap(savedState.getStringArray("jos"));
         }
		
		Bundle savedActionBundle = savedState.getBundle("aci");
		
		int currentActionIndex = savedState.getInt("actioncode", -1);
		
		// There are three starts: a new action built from a code, a saved action bundle, or no
		// action at all. With no action, the pick dialog is opened only on a fresh launch, not on
		// a restore.
		if (currentActionIndex != -1 && savedInstanceState == null) {
			action = new Action(currentActionIndex);
			computeSelectableItems();
			refreshFields(-1);
			setupPickerList();
		} else if (savedActionBundle == null) {
			if (savedInstanceState == null) {
				editingArgNo = -1;
				showEditDialog();
			}
		} else {
			action = new Action(new SceneBundle(savedActionBundle));
			// On a restore, the label comes from "ilabel", so it is taken from the action only on
			// a fresh launch.
			if (savedInstanceState == null) {
				itemLabel = action.hasLabel() ? action.getLabel() : null;
			}
			loadActionData();
			computeSelectableItems();
			refreshFields(-1);
			setupPickerList();
			
			int code = action.getCode();
			
			// Because of the short-circuit, the deprecation tip is only tried for special codes.
			// The 551 list tip shows only when that tip was not shown.
			if (!ActionHelper.isSpecialCode(code) || !TipUtil.showTip(this, 1, R.string.tip_action_deprecated, 1)) {
				if (code == 551) {
					TipUtil.showTip(this, 0, R.string.tip_menu_list, 2);
				}
			}
			
			maybeShowHelp();
		}
        
        setupListBuilder();
        
		super.setSpinnerListener((AdapterView.OnItemSelectedListener) this, 4);
        
        helper.onCreate();
       
    }

    
	
	private void onAddClicked(View _v) {
		// Switch actions take at most 3 items; a fourth add only shows a toast.
		if (ActionHelper.isSwitchAction(action.getCode()) && lvListBuilder.getAdapter().getCount() >= 3) {
			Storage.toastLong(this, R.string.f_max_items, new Object[]{Integer.valueOf(3)});
		} else {
			openItemEditor(-1);
		}
	}




	private void onCheckChanged(CompoundButton _buttonView, boolean _isChecked) {
		if (action.getCode() == 549) {
			refreshFields(2);
		}
	}




	private void maybeShowHelp() {
		if (action != null && action.getCode() == 664) {
			ObjectRefs.init(pickContext());
		}
	}
    


	private void updateListLabel() {
		Storage.setText(this, R.id.list_builder_label, (action != null && (action.getCode() == 551 || action.getCode() == 157)) ? R.string.pl_items  : R.string.word_actions);
	}

	
	private void loadActionData() {
		if (action != null)
			action.updateReferences(getPackageManager(), getSceneModel(), dvdSetName);
	}
	
	/**
	 * Re-resolves the action and redraws only if argument _index switched between used and unused.
	 * The result tells whether a redraw happened.
	 */
	private boolean applyOptionChange(int _index) {
		if (action == null)
			return false;

		boolean wasUsed = action.isArgUsed(_index);
		
		loadActionData();

		boolean isUsed = action.isArgUsed(_index);
		
		if (wasUsed != isUsed) {
			refreshFields(_index);
			return true;
		}

		return false;
	}
	
	public void requestValue(int index, io.reactivex.Single<String> model) {
		helper.subscribe(model, value -> applyValue(index, value));
	}

	/**
	 * A null or empty value is ignored, so an existing argument value is never cleared here.
	 */
	private void applyValue(int _index, String value) throws Exception {
		if (TextUtils.isEmpty(value))
			return;

		setArgValue(_index, value);
	}
	
	private void showVariableDialog(int _which) {
		VarNameUtil.prepare(argEdits[_which]);
		String label = ActionHelper.getOptionLabel(action.getCode(), _which);
		// Code 664 and arguments labelled "uvar" pick only from user variables. If there are none,
		// a toast is shown instead of a dialog.
		if (action.getCode() == 664 || label.equals("uvar")) {
			if (VarNameUtil.getUserVariables(this, userVarSource).isEmpty())
				Storage.toast(this, R.string.f_no_user_variables_defined, new Object[0]);
			else
				showVariableSelect(R.string.dt_variable_select_user);
		} else {
			showVariableSelect(R.string.dialog_title_variable_select);
		}
	}
	

    /**
     * Opens the picker that fits argument field index of the current action, chosen first by
     * action code and then by the option label of that argument.
     */
    private void handleChoosePress(int index) {
        Action action = this.action;
        if (action == null) {
            reportError(this, "handleChoosePress tAction null");
            return;
        }
        // Only code 915 with an index above 1 returns here; codes 156 and 135 still go on to the
        // label checks below, so one press can open two choosers.
        int code = action.getCode();
        // Focus moves to the field before any chooser opens.
        argEdits[index].requestFocus();
        if (code == 156) {
            editingArgNo = index;
            showFunctions(argHints[index], argEdits[index]);
        } else if (code == 915) {
            if (index > 1) {
                editingArgNo = index;
                showCpuFreqDialog();
                return;
            }
        } else if (code == 135 && index == 2) {
            showCollectionDialog(index, R.string.dt_target_action_select, choiceList, -1);
        }
        // Two independent chains follow: the first handles most labels, the second handles helper
        // arguments and the rest; a label matched in the first can still reach the second.
        String label = ActionSpecs.getOptionLabel(code, index);
        boolean equals = label.equals("iuri");
        // Shared loop counter; only one label branch runs per call, so it always starts from 0.
        int i = 0;
        if (equals) {
            editingArgNo = index;
            // editingArgNo is set before each launch so the returned result lands in this field.
            launchForResult(new Intent("net.dinglisch.android.zoom.ACTION_IMAGE_SELECT"), 55);
        } else if (label.equals("zelem")) {
            showChoiceDialog(index, R.string.dt_zoom_element_select, getZoomNames(true),
                    R.string.f_no_zoom_elements);
        } else if (label.equals("js")) {
            handleJsChoose(index);
        } else if (label.equals("jsl")) {
            handleJsLibraryChoose(index);
        } else if (label.equals("jfu")) {
            showFunctions(Storage.getText((TextView) argEdits[1]), argEdits[index]);
        } else if (label.equals("jc")) {
            showClasses(argEdits[index], false);
        } else if (label.equals("jp")) {
            showFields(Storage.getText((TextView) argEdits[index]), argEdits[index]);
        } else if (label.equals("sname")) {
            if (getSortedNames().isEmpty()) {
                AppPrefs.flashWarning(this, R.string.f_no_scenes, new Object[0]);
            } else {
                showSceneElementDialog(index, R.string.dt_scene_select);
            }
        } else if (label.equals("sename")) {
            String sceneName = getFirstFieldText();
            List<String> list = listForAction(sceneName);
            if (list == null) {
                AppPrefs.flashWarning(this, R.string.f_unknown_scene, new Object[]{sceneName});
            } else if (list.isEmpty()) {
                AppPrefs.flashWarning(this, R.string.f_no_scene_elements, new Object[]{sceneName});
            } else {
                showSceneElementDialog(index, R.string.dt_scene_element_select);
            }
        } else if (label.equals("psize")) {
            Camera camera = getCamera();
            if (camera != null) {
                showChoiceDialog(index, R.string.dt_picture_size_select, CameraProxy.getPictureSizes(camera, false),
                        R.string.f_couldnt_retrieve_data);
            }
        } else if (label.equals("zwidg")) {
            showChoiceDialog(index, R.string.dt_zoom_widget_select, getZoomNames(false),
                    R.string.f_no_zoom_widgets);
        } else if (label.equals("cpug")) {
            int cpuIndex = getParam0();
            showCollectionDialog(index, R.string.dt_cpu_gov_select, ValueRanges.getGovernors(cpuIndex), -1);
        } else if (label.equals("f")) {
            expectingResult = true;
            // Code 422 limits the file choice to .zip files.
            chooseFile(index, FileSelect.Mode.File, code == 422 ? ".zip" : null);
        } else if (label.equals("col")) {
            editingArgNo = index;
            String colour = Storage.getText((TextView) argEdits[editingArgNo]);
            // An empty field starts the picker at opaque black.
            showColourDialog(ColourUtil.parseColour(colour.length() == 0 ? "#FF000000" : colour));
        } else if (label.equals("b")) {
            editingArgNo = index;
            pickImage();
        } else if (label.equals("ctit")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_tit, CalendarUtils.getTitles(getContentResolver(), getCalendarName()),
                    R.string.warn_no_calendar_tits);
        } else if (label.equals("cloc")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_loc, CalendarUtils.getLocations(getContentResolver(), getCalendarName()),
                    R.string.warn_no_calendar_locs);
        } else if (label.equals("sset")) {
            this.helper.handleSettingChoose(argSpecs, argEdits);
        } else if (label.equals("adbsc")) {
            this.helper.handleShortcutChoose(index, code);
        } else if (label.equals("locradi")) {
            this.helper.handleLocationRadiusChoose(index);
        } else if (label.equals("notcatoreo")) {
            this.helper.handleNotificationCategoryChoose(argEdits, index);
        } else if (label.equals("apppakc")) {
            this.helper.handleAppPackageChoose(argEdits, index);
        } else if (label.equals("simc")) {
            this.helper.handleSimCardChoose(argEdits, index);
        } else if (label.equals("img")) {
            this.helper.handleImageChoose(argEdits, index);
        }
        // Arguments the helper claims take precedence over every label in this chain.
        if (this.helper.handlesArg(index)) {
            this.helper.chooseFor(new IndexedHasArgs(index, action));
        } else if (label.equals("pkgName")) {
            editingArgNo = index;
            startActivityForResult(AppSelect.createIntent(true, false, false, false, true, false, null, null), 8);
        } else if (label.equals("tz")) {
            List<String> list = new ArrayList<>();
            String[] availableIDs = TimeZone.getAvailableIDs();
            int length = availableIDs.length;
            for (; i < length; i++) {
                String zoneId = availableIDs[i];
                // Etc/ zones are offered without their prefix
                if (zoneId.startsWith("Etc/")) {
                    zoneId = zoneId.substring(4);
                }
                if (zoneId.length() > 0) {
                    list.add(zoneId);
                }
            }
            showChoiceDialog(index, R.string.dialog_title_timezones, list, -1);
        } else if (label.equals("ccal")) {
            showChoiceDialog(index, R.string.dialog_title_calendar_cal,
                    CalendarUtils.getCalendars(getContentResolver(), -1, true, true).keySet(),
                    R.string.warn_no_calendars);
        } else if (label.equals("r")) {
            File file = new File(Environment.getExternalStorageDirectory(), "sl4a/scripts");
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles gives null when the directory cannot be read, and that is treated like
                // an empty directory.
                if (files != null && files.length != 0) {
                    String[] names = new String[files.length];
                    for (; i < files.length; i++) {
                        names[i] = files[i].getName();
                    }
                    showChoiceDialogFull(index, R.string.ase_select_dialog_title, names, -1, true);
                } else {
                    AppPrefs.flashError(this, R.string.err_no_scripts, new Object[0]);
                }
            } else {
                AppPrefs.flashError(this, R.string.err_no_script_dir, new Object[0]);
            }
        } else if (label.equals("mime")) {
            showChoiceDialog(index, R.string.mime_type_select_dialog_title,
                    ResourceUtils.getStringArray(this, R.array.mime_types), -1);
        } else if (label.equals("act")) {
            editingArgNo = index;
            chooseActivity();
        } else if (label.equals("d")) {
            expectingResult = true;
            chooseFile(index, FileSelect.Mode.Dir, null);
        } else if (label.equals("i")) {
            List list = ImageSelect.getIconSets(this);
            // Icon pack names are added and the list sorted only when at least one icon set
            // exists; an empty list is passed to the dialog as it is.
            if (!AppPrefs.isEmpty((Collection) list)) {
                String[] names = IconPacks.getNames(this);
                int length = names.length;
                for (; i < length; i++) {
                    String name = names[i];
                    if (name != null) {
                        list.add(name);
                    }
                }
                Collections.sort(list);
            }
            showChoiceDialog(index, R.string.iconsetselect_title, list, -1);
        } else if (label.equals("rtn")) {
            editingArgNo = index;
            launchForResult(RingtonePicker.createIntent(getRingtoneType(code)), 52);
        } else if (label.equals("a")) {
            showChoiceDialog(index, R.string.widgetselect_title, TaskerAppWidgetConfigure.getWidgetNames(this, false),
                    R.string.f_no_named_widgets);
        } else if (label.equals("at")) {
            showChoiceDialog(index, R.string.widgetselect_title, TaskerAppWidgetConfigure.getWidgetNames(this, true),
                    R.string.f_no_named_widgets);
        } else if (label.equals("l")) {
            if (hasTtsEngine()) {
                // drop the cached list so it is built again
                selectedIndex = -1;
                cachedNames = null;
                showTtsEngineDialog();
            }
        } else if (label.equals("la")) {
            handleLaChoose(index);
        } else if (!label.equals("p") && !label.equals("pv")) {
            if (label.equals("prof")) {
                chooseProfile(index, false);
            } else if (label.equals("m")) {
                editingArgNo = index;
                // Code 552 returns free text under "text"; other codes return a position under
                // "index" into getChoiceSource, which must still hold the same items when the
                // message arrives.
                showChooser(action.getCode() == 552 ? new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            String string = message.getData().getString("text");
                            // The value is stored under editingArgNo as it is when the message
                            // arrives, while the field shown is the index captured now; both match
                            // only if editingArgNo is not changed in between.
                            action.setArg(ActionEdit.this.editingArgNo, string);
                            ActionEdit.this.argEdits[index].setText(string);
                            ActionEdit.this.onArgChanged(index);
                            // Only the free text path refreshes the description.
                            ActionEdit.this.updateDescription();
                        }
                    }
                } : new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.what == 1) {
                            int itemIndex = message.getData().getInt("index");
                            String item = (String) ActionEdit.this.getChoiceSource().getItems().get(itemIndex);
                            action.setArg(ActionEdit.this.editingArgNo, item);
                            ActionEdit.this.argEdits[index].setText(item);
                            ActionEdit.this.onArgChanged(index);
                        }
                    }
                }, getChoiceSource());
            } else if (index == 1) {
                int selection = getIntArg(0);
                if (code == 346) {
                    if (ContactPicker.pick(this, argEdits[index], false)) {
                        editingArgNo = index;
                        expectingResult = true;
                    }
                } else if (code == 343) {
                    expectingResult = true;
                    chooseFile(index, FileSelect.Mode.File, null);
                } else if (code == 344) {
                    // Only the package based app tests open the app picker; other test types open
                    // nothing.
                    switch (TestTypes.AppTest.fromIndex(selection)) {
                        case PackageVersion:
                        case PackageVersionLabel:
                        case PackageName:
                            editingArgNo = index;
                            launchForResult(AppSelect.createIntent(true, false, false, false, true, true, null, null), 6);
                            break;
                        default:
                            break;
                    }
                } else if (code == 347) {
                    switch (TestTypes.TaskerTest.fromIndex(selection)) {
                        case TimerRemaining:
                            showChoiceDialog(index, R.string.widgetselect_title,
                                    TaskerAppWidgetConfigure.getWidgetNames(this, true),
                                    R.string.f_no_named_widgets);
                            break;
                        case ActionAvailable:
                            editingArgNo = index;
                            chooseAction(index);
                            break;
                        case StateAvailable:
                            editingArgNo = index;
                            chooseState(index);
                            break;
                        case EventAvailable:
                            editingArgNo = index;
                            chooseEvent(index);
                            break;
                        default:
                            break;
                    }
                } else if (code == 342) {
                    expectingResult = true;
                    chooseFile(index, FileSelect.Mode.File, null);
                } else if (code == 345) {
                    showVariableSelect(R.string.dialog_title_variable_select);
                }
            }
        } else {
            ActionEdit edit = this;
            // Contact permissions are requested first, and the pick runs only once the helper
            // calls back.
            this.helper.runWithPermissions(new PermissionArgs(this, 0, android.Manifest.permission.READ_CONTACTS), () -> edit.prepareSelect(index));
        }
    }

    /**
     * editingArgNo and expectingResult change only when ContactPicker.pick returns true, so a declined
     * pick leaves the earlier target in place.
     */
    private void prepareSelect(int index) {
        if (ContactPicker.pick(this, argEdits[index], false)) {
            this.editingArgNo = index;
            expectingResult = true;
        }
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
			} else if (testButton.equals(view)) {
				runAction();
			}
			return;
		}

		// Every per-slot button array is indexed 0..14, so each one needs at least 15 entries.
		// Each match returns, so a view triggers at most one handler.
		for (int i = 0; i < 15; i++) {
			ImageButton b = lookupButtons[i];
			if (view == b) {
				String ref = null;
				editingArgNo = i;

				if (action.getCode() == 664 && (i == 2 || i == 1)) {
					boolean methodChosen = (i == 2);

					String name = Storage.getText((TextView) argViews[1]);
					// An empty class name opens the general class help.
					if (name.isEmpty()) {
						ref = ObjectRefs.helpRefForClass((String) null);
					} else {
						String className = ObjectRefs.resolve(pickContext(), name,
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
				editingArgNo = i;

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
					runScript(Storage.getText((TextView) argEdits[editingArgNo]),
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
                                        com.fenvolia.taskerm.util.FileUtil.openFile(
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
					showArgEditor(action.getImageArg(i).getPath());
                }
				return;
			}
			if (view == pickButtons[i]) {
				if (action.getPickType(i) == 2) {
					editingArgNo = i;

					// Boot entries are offered for 20 and 173, system entries only for 20.
					final boolean showBoot = (action.getCode() == 20 || action.getCode() == 173);
					final boolean showSystem =  action.getCode() == 20;

					ArrayList<String> pkgFilter = null;
					AppArgs aliases = null;

					boolean userApp = true;
					boolean communicationApp = true;
					if (action.getCode() == 252) {
						pkgFilter = SmsAppsHelper.getSmsAppPackages(getPackageManager());
					} else if (action.getCode() == 173) {
						// The action's table 1 is turned into the selector's aliases, and user and
						// communication apps are hidden.
						AppArg aliasData = action.getAppArg(1);
						aliases = new AppArgs();
						for (int j = 0; j < aliasData.getCount(); j++) {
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
					editingArgNo = i;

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
				handleChoosePress(i);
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
				editingArgNo = 0;
				if (ActionHelper.isCustomAction(action.getCode())) {
					Intent intent = DataSource.pluginSelectIntent(this,
												 DataSource.DataCategory.Action,
												 action.getBundleArg(0), action.getCode(),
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
                        helper.subscribe(RootChecker.canRoot(this), granted -> handleRootCheck(checkIndex, granted));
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
			if (ServiceGate.isLocked(this)) {
				ok = true;
				int code = action.getCode();
				// While locked, 139, 133 and 138 are always refused. 159 is refused if its project
				// is locked.
				if (!(code == 139 || code == 133 || code == 138)) {
					ok = true;
					if (code == 159) {
						String proj = action.getStringArg(0).getValue();
						BackupFileStore ef = BackupFileStore.get(this);
						if (ef.getProjectByName(proj) != null && ef.getProjectByName(proj).isLocked()) {
							ok = false;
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
					TaskerAppWidgetConfigure.getDefaultPriority(this), mode == RunMode.UI);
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
     * This rebuilds the editor from the action. A row of -1 means a full refresh: it covers the
     * continue-on-error option, the label section, the subtitle and every argument row, then hides
     * unused rows and marks the editor dirty. Any other value refreshes only that one argument
     * row.
     */
    private void refreshFields(int row) {
        int currentAction = this.action.getCode();
        this.helper.setActionCode(currentAction);
        int editVisibility = 8;
        int valueTextVisibility = 0;
        if(row == -1) {
            // Continue-on-error is shown only in RunMode.None and only for actions that support
            // it. In restricted editing it still appears when the action already continues on
            // error, so an existing setting stays visible. The checkbox is the inverse of
            // stopsOnError.
            if(this.mode == RunMode.None && ActionSpecs.canStop(currentAction) && (!this.isRestricted() || !this.action.stopsOnError())) {
                this.continueLayout.setVisibility(0);
                this.autoCheckBox.setChecked(!this.action.stopsOnError());
            } else {
                this.continueLayout.setVisibility(8);
            }

            // For action 300 the label field is always shown, with no hint, and its toggle is
            // hidden.
            boolean sceneHint = currentAction == 300;
            this.labelEdit.setHint(sceneHint?"":Strings.get(this, R.string.word_optional, new Object[0]));
            // In restricted editing the label section appears only when the action already has a
            // label, or for action 300.
            boolean extraSection = this.mode == RunMode.None && (!this.isRestricted() || this.action.hasLabel() || sceneHint);
            if(extraSection) {
                boolean visible = sceneHint || this.action.hasLabel();
                this.extraToggle.setVisibility(sceneHint?8:0);
                // Only an existing label is written here. Without one, the field keeps whatever
                // text it already holds.
                if(this.action.hasLabel()) {
                    this.labelEdit.setText(this.action.getLabel());
                }

                this.labelEdit.setVisibility(visible?0:8);
                // The listener is detached around setChecked so the programmatic change does not
                // reach checkedListener.
                this.extraToggle.setOnCheckedChangeListener(null);
                this.extraToggle.setChecked(visible);
                this.extraToggle.setOnCheckedChangeListener(this.checkedListener);
                this.extraLayout.setVisibility(0);
            } else {
                this.extraLayout.setVisibility(8);
            }

            String title;
            if(currentAction == 35) {
                title = Strings.get(this, R.string.an_wait, new Object[0]);
                this.setConditionLabels(true, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.word_until);
            } else if(currentAction == 37) {
                title = this.action.getName();
                this.setConditionLabels(true, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.pl_condition);
            } else {
                title = this.action.getName();
                this.setConditionLabels(false, R.string.word_variable, R.string.pl_value);
                this.setConditionLabel(R.string.an_if);
            }

            String subtitle = title;
            // The subtitle numbers the action from 1. An actionIndex of 2 gives "3. " followed by
            // the title. A negative index gives no number.
            if(this.actionIndex >= 0) {
                subtitle = String.valueOf(this.actionIndex + 1) + ". " + title;
            }

            this.getActionBar().setSubtitle(subtitle);
            this.showAction(this.action);
        }

        int index;
        int endRow;
        // A single-row refresh covers exactly one row, which may lie past the argument count. Such
        // a row has all of its widgets hidden.
        if(row == -1) {
            endRow = this.action.getArgCount();
            index = 0;
        } else {
            endRow = row + 1;
            index = row;
        }

        String[] displayArgs = null;
        while(index < endRow) {
            boolean timeoutAction = ActionSpecs.isCustomAction(currentAction);
            int labelVisibility;
            int selectorVisibility;
            int checkBoxVisibility;
            int spinnerVisibility;
            int sliderVisibility;
            int varToggleVisibility;
            boolean optional;
            int actionButtonVisibility;
            int extraButtonVisibility;
            boolean spinnerEnabled;
            int pickButtonVisibility;
            int secondaryButtonVisibility;
            int rowVisibility;
            // Each labelled block hides or resets some controls on exit; a break skips the blocks' tails up to its label.
            rowReady: {
                // The block labels name what runs once each block closes. Breaking hideControls
                // hides the input widgets, hideValueText hides the value text, showRow shows the
                // row, notOptional clears optional, and hideActionButton and hideExtraButton hide
                // those buttons. Breaking rowReady skips every tail. Any path that breaks out
                // early must first assign each flag that the skipped tails would have set.
                hideExtraButton: {
                    hideActionButton: {
                        notOptional: {
                            showRow: {
                                hideValueText: {
                                    hideControls: {
                                        if(index < this.action.getArgCount()) {
                                            String argTitle;
                                            if(this.isMoveToPointArg(index)) {
                                                argTitle = Strings.get(this, R.string.pl_coord, new Object[0]);
                                            } else if(this.isPlainCameraArg(index)) {
                                                argTitle = Strings.get(this, R.string.pl_name, new Object[0]);
                                            } else if(currentAction == 185 && index == 1 && this.getArgInt(0) == 0) {
                                                argTitle = Strings.get(this, R.string.pl_threshold, new Object[0]);
                                            } else if(currentAction == 53 && index == 3) {
                                                argTitle = ArgLabels.describe(this.getResources(), this.getArgInt(2));
                                            } else if(currentAction == 612 && index == 3) {
                                                argTitle = Strings.get(this, ArgTitles.titleRes(this.getArgInt(2)), new Object[0]);
                                            } else if(currentAction == 667 && index == 4 && this.getPermissionType() != ActionSpecs.OutputFormat.Raw) {
                                                argTitle = Strings.get(this, R.string.pl_selection, new Object[0]);
                                            } else if(currentAction == 667 && index == 1 && this.getPermissionType() == ActionSpecs.OutputFormat.TableURIFormatted) {
                                                argTitle = Strings.get(this, R.string.pl_uri, new Object[0]);
                                            } else {
                                                argTitle = this.action.getArgLabel(this.getResources(), index);
                                            }

                                            this.argLabels[index].setText(argTitle);
                                            switch(this.action.getArgType(index)) {
                                            case 0: {
                                                IntArg intArg = this.action.getIntArg(index);
                                                boolean isSet = intArg.isSet();
                                                // An unset integer falls back to the spec default
                                                // for this action and row.
                                                int intValue = isSet?intArg.getValue():ActionSpecs.getOptionOffset(currentAction, index);
                                                String[] entries = ActionSpecs.getChoices(this.getResources(), currentAction, index, this.action);
                                                if(entries != null) {
                                                    // When row 1 of action 47 is unset, it is taken from
                                                    // the type of the scene named in edit 0, if the
                                                    // scene model has that scene.
                                                    if(currentAction == 47 && index == 1 && !isSet) {
                                                        String sceneName = Util.getText((TextView)this.argEdits[0]);
                                                        BackupFileStore sceneModel = this.getSceneModel();
                                                        if(sceneModel.hasScene(sceneName)) {
                                                            intValue = sceneModel.getScene(sceneName).getDisplayType().ordinal();
                                                        }

                                                        rowVisibility = 0;
                                                    } else if(currentAction == 101 && index != 0) {
                                                        if(!isSet) {
                                                            intValue = 0;
                                                        }

                                                        // The current label is read from the full list
                                                        // before entries is narrowed to the modes this
                                                        // camera reports. It is then looked up again in the
                                                        // narrowed list, so the same choice stays selected
                                                        // even though its position may change.
                                                        String curSelection = entries[intValue];
                                                        // Rows 6 to 9 list only the scene, white, flash and
                                                        // focus modes the camera reports, sorted. An empty
                                                        // report hides the row and leaves entries as they
                                                        // were.
                                                        if(index == 8) {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.Flash, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Storage.toArray(CameraProxy.labelsFor(this.res, items, ActionSpecs.cachedLabels, ActionSpecs.choiceIds));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        } else if(index == 9) {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.Focus, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Storage.toArray(CameraProxy.labelsFor(this.res, items, ActionSpecs.focusModes, ActionSpecs.focusModeLabels));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        } else if(index != 7) {
                                                            if(index == 6) {
                                                                List items = CameraProxy.getSupported(CameraProxy.Setting.Scene, this.getCamera(), false);
                                                                if(Util.isEmpty((Collection)items)) {
                                                                    rowVisibility = 8;
                                                                } else {
                                                                    Collections.sort(items);
                                                                    entries = Storage.toArray(CameraProxy.labelsFor(this.res, items, ActionSpecs.sceneModes, ActionSpecs.heights));
                                                                    rowVisibility = 0;
                                                                }
                                                            } else {
                                                                rowVisibility = 0;
                                                            }
                                                        } else {
                                                            List items = CameraProxy.getSupported(CameraProxy.Setting.White, this.getCamera(), false);
                                                            if(!Util.isEmpty((Collection)items)) {
                                                                Collections.sort(items);
                                                                entries = Storage.toArray(CameraProxy.labelsFor(this.res, items, ActionSpecs.cachedNames, ActionSpecs.sequenceChoices));
                                                                rowVisibility = 0;
                                                            } else {
                                                                rowVisibility = 8;
                                                            }
                                                        }

                                                        intValue = Util.indexOf(curSelection, entries);
                                                    } else {
                                                        rowVisibility = 0;
                                                    }

                                                    if(currentAction == 820) {
                                                        this.setSpinnerFromArray(0, R.array.actionedit_array_action_choices_stay_on, intValue);
                                                    } else {
                                                        this.setSpinner(index, entries, intValue);
                                                    }

                                                    // With both cameras present the user may choose.
                                                    // With only one, the spinner is forced to it (rear
                                                    // at position 0, front at 1) and disabled. With
                                                    // neither, the selection is left as it was and the
                                                    // spinner is still disabled.
                                                    if(currentAction == 101 && index == 0) {
                                                        int frontIndex = CameraProxy.findCamera(1);
                                                        int rearIndex = CameraProxy.findCamera(0);
                                                        boolean frontAvailable = frontIndex != -1;
                                                        boolean rearAvailable = rearIndex != -1;
                                                        TaskerLog.info("ActionEdit", "camera: front index : " + frontIndex + " rear: " + rearIndex);
                                                        if(frontAvailable && rearAvailable) {
                                                            spinnerEnabled = true;
                                                        } else {
                                                            if(rearAvailable) {
                                                                this.argSpinners[index].setSelection(0, false);
                                                            } else if(frontAvailable) {
                                                                this.argSpinners[index].setSelection(1, false);
                                                            }

                                                            spinnerEnabled = false;
                                                        }

                                                        pickButtonVisibility = 8;
                                                        labelVisibility = 0;
                                                        selectorVisibility = 8;
                                                        checkBoxVisibility = 8;
                                                        spinnerVisibility = 0;
                                                        secondaryButtonVisibility = 8;
                                                        sliderVisibility = 8;
                                                        varToggleVisibility = 8;
                                                        editVisibility = 8;
                                                        valueTextVisibility = 8;
                                                        optional = false;
                                                        actionButtonVisibility = 8;
                                                        extraButtonVisibility = 8;
                                                        break rowReady;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 0;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 8;
                                                    valueTextVisibility = 8;
                                                    break notOptional;
                                                }

                                                // The variable toggle appears only in RunMode.None,
                                                // and in restricted editing only if the argument
                                                // already holds a variable.
                                                if(ActionSpecs.isValidOption(currentAction, index)) {
                                                    if(this.mode == RunMode.None && (!this.isRestricted() || intArg.isVariable())) {
                                                        varToggleVisibility = 0;
                                                    } else {
                                                        varToggleVisibility = 8;
                                                    }

                                                    if(this.argAsText[index]) {
                                                        this.setIntArgAsText(intArg, index);
                                                        // This breaks out of the switch, not out of a
                                                        // labelled block. The text row then uses the shared
                                                        // edit-field settings after the switch, which keep
                                                        // the variable toggle chosen above.
                                                        break;
                                                    }

                                                    int max = ActionSpecs.getOptionLimit(currentAction, index);
                                                    if(currentAction == 67 && index == 2) {
                                                        // For action 67 row 2, the maximum is the size of
                                                        // the list named in edit 0, and a larger value is
                                                        // clamped to it. Five items and a value of 8 give 5.
                                                        max = this.listItems(Util.getText((TextView)this.argEdits[0])).size();
                                                        if(intValue > max) {
                                                            intValue = max;
                                                        }
                                                    } else if(ActionSpecs.getDefaultValue(currentAction) != -1 && index == 0) {
                                                        // Without an AudioManager an error is shown and the
                                                        // maximum becomes 0. Otherwise an unset value starts
                                                        // at the stream's current volume.
                                                        AudioManager manager = (AudioManager)HelpDialog.getSystemService(this, "audio", "ActionEdit", "suia");
                                                        if(manager == null) {
                                                            Util.toastError(this, R.string.err_no_audio_manager, new Object[0]);
                                                            max = 0;
                                                        } else {
                                                            int stream = ActionSpecs.getDefaultValue(currentAction);
                                                            max = manager.getStreamMaxVolume(stream);
                                                            if(!isSet) {
                                                                intValue = manager.getStreamVolume(stream);
                                                            }
                                                        }
                                                    } else if(currentAction == 999) {
                                                        max = ValueLists.maxFor(Util.getText((TextView)this.argEdits[0]));
                                                        // A result of -1 from maxFor, or anything above 255,
                                                        // is capped at 255.
                                                        if(max == -1 || max > 255) {
                                                            max = 255;
                                                        }
                                                    } else if(currentAction == 130 && !isSet) {
                                                        intValue = 5;
                                                    } else if(currentAction == 810 && !isSet) {
                                                        ContentResolver resolver = this.getContentResolver();
                                                        if(resolver != null) {
                                                            try {
                                                                // An unset value starts at the current system
                                                                // brightness. If that setting is not found, the spec
                                                                // default stays.
                                                                intValue = android.provider.Settings.System.getInt(resolver, "screen_brightness");
                                                            } catch (android.provider.Settings.SettingNotFoundException ignored) {
                                                            }
                                                        }
                                                    }

                                                    int min = ActionSpecs.getOptionDefault(currentAction, index);
                                                    this.argSliders[index].setMax(max - min);
                                                    // The slider always starts at zero, so progress is
                                                    // the value minus the minimum. For example, min 1,
                                                    // max 20 and value 5 give a slider range of 19 and
                                                    // progress 4. A minimum of Integer.MIN_VALUE is
                                                    // taken as no offset, and the raw value is used as
                                                    // progress.
                                                    this.argSliders[index].setProgress(min == Integer.MIN_VALUE?intValue:intValue - min);
                                                    String rawValue = Integer.toString(intValue);
                                                    // Only for timeout actions, 0 shows as "none" and
                                                    // the never value shows as "never".
                                                    if(ActionSpecs.isCustomAction(this.action.getCode())) {
                                                        if(intValue == 0) {
                                                            rawValue = Strings.get(this, R.string.word_none, new Object[0]);
                                                        } else if(intValue == Timeouts.maxSeconds()) {
                                                            rawValue = Strings.get(this, R.string.word_never, new Object[0]);
                                                        }
                                                    }

                                                    // Action 47 and actions with their own progress
                                                    // label are formatted through onProgressChanged,
                                                    // which gets the same zero-based progress given to
                                                    // the slider.
                                                    if(currentAction != 47 && !ActionSpecs.hasScreen(currentAction)) {
                                                        String suffix = this.getDisplayValue(index, currentAction);
                                                        if(suffix != null) {
                                                            rawValue = rawValue + suffix;
                                                        }

                                                        this.argValueTexts[index].setText(rawValue);
                                                    } else {
                                                        this.onProgressChanged(this.argSliders[index], intValue - min, true);
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 0;
                                                    editVisibility = 8;
                                                    valueTextVisibility = 0;
                                                    break showRow;
                                                }

                                                this.argEdits[index].setLines(1);
                                                // Integer arguments shown as text are one line long
                                                // and capped at 40 characters. Actions 794 and 795
                                                // use a different input type.
                                                this.argEdits[index].setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                                                if(currentAction != 794 && currentAction != 795) {
                                                    Storage.setInputType(this, this.argEdits[index], 12290);
                                                } else {
                                                    Storage.setInputType(this, this.argEdits[index], 2);
                                                }

                                                pickButtonVisibility = currentAction == 915?0:8;
                                                IntArg textArg = this.action.getIntArg(index);
                                                optional = this.isOptionalArg(currentAction, index);
                                                // A variable name takes precedence over a stored
                                                // number. Action 188 shows a stored 0 as an empty
                                                // field.
                                                if(textArg.isVariable()) {
                                                    this.argEdits[index].setText(textArg.getVariable());
                                                } else if(textArg.isSet()) {
                                                    if(currentAction == 188 && textArg.getValue() == 0) {
                                                        this.argEdits[index].setText("");
                                                    } else {
                                                        this.argEdits[index].setText(Integer.toString(textArg.getValue()));
                                                    }
                                                } else if(currentAction == 60 && index == 6) {
                                                    this.argEdits[index].setText("0");
                                                } else if(currentAction == 915) {
                                                    if(index == 2) {
                                                        this.argEdits[index].setText(String.valueOf(Cpu.minFrequency(this.getParam0())));
                                                    } else {
                                                        this.argEdits[index].setText(String.valueOf(Cpu.maxFrequency(this.getParam0())));
                                                    }
                                                } else if(currentAction != 118 && currentAction != 116) {
                                                    this.argEdits[index].setText("");
                                                } else {
                                                    this.argEdits[index].setText("80");
                                                }

                                                labelVisibility = 0;
                                                selectorVisibility = 8;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                editVisibility = 0;
                                                valueTextVisibility = 8;
                                                rowVisibility = 0;
                                                break hideActionButton;
                                            }
                                            case 1: {
                                                String argName = ActionSpecs.getOptionLabel(currentAction, index);
                                                StringArg stringArg = this.action.getStringArg(index);
                                                // A stored scene name is looked up in the scene
                                                // model first and is otherwise built from the name.
                                                // An unset name, or one that yields no scene, falls
                                                // back to the default scene. The edit field holds
                                                // the raw name and the value text shows the display
                                                // name. The value text keeps its default visibility.
                                                if(ActionSpecs.hasParamValue(currentAction, index)) {
                                                    BackupFileStore sceneModel = this.getSceneModel();
                                                    Scene scene;
                                                    if(stringArg.isSet()) {
                                                        String sceneName = stringArg.getValue();
                                                        if(sceneModel.hasScene(sceneName)) {
                                                            scene = sceneModel.getScene(sceneName);
                                                        } else {
                                                            scene = ActionSpecs.getSceneForName(this, sceneName);
                                                        }
                                                    } else {
                                                        scene = null;
                                                    }

                                                    if(scene == null) {
                                                        scene = ActionSpecs.getActionScreen(this, currentAction, index);
                                                    }

                                                    ActionSpecs.setupActionScreen(this, this.getSceneModel(), scene, this.action, index, null);
                                                    this.argValueTexts[index].setText(Layouts.toDisplayName(this, scene.getName()));
                                                    this.argEdits[index].setText(scene.getName());
                                                    this.setSceneArg(sceneModel, index, scene);
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 0;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 8;
                                                    break showRow;
                                                }

                                                String argValue = stringArg.getValue();
                                                optional = ActionSpecs.isOptionSet(currentAction, index);
                                                // For action 101 row 5, an empty value takes the
                                                // last resolution the camera reports. A value that
                                                // matches none of them and contains no variable only
                                                // triggers a warning and is kept. If the camera
                                                // reports no resolutions, nothing changes.
                                                if(currentAction == 101 && index == 5) {
                                                    String[] resolutions = CameraProxy.getResolutions(this.getCamera(), false);
                                                    if(!Util.isEmptyArray((Object[])resolutions)) {
                                                        if(TextUtils.isEmpty(argValue)) {
                                                            argValue = resolutions[resolutions.length - 1];
                                                        } else if(CameraProxy.matchResolution(argValue, resolutions) == null && !VarNameUtil.containsVar(argValue)) {
                                                            Util.toastWarning(this, R.string.f_unsupported_resolution, new Object[0]);
                                                        }
                                                    }
                                                }

                                                int valueTextState;
                                                // String slider values start at 15 when empty. A
                                                // value that does not parse as an integer switches
                                                // the row to text entry through argAsText, and that
                                                // flag stays set for later refreshes.
                                                if(this.isSetZoomArg(index)) {
                                                    Integer sliderValue;
                                                    if(TextUtils.isEmpty(argValue)) {
                                                        sliderValue = 15;
                                                    } else {
                                                        sliderValue = Util.parseInteger(argValue);
                                                        if(sliderValue == null) {
                                                            this.argAsText[index] = true;
                                                        }
                                                    }

                                                    if(this.argAsText[index]) {
                                                        editVisibility = this.configureTextField(this.argEdits[index], argValue);
                                                        valueTextState = 8;
                                                        sliderVisibility = 8;
                                                    } else {
                                                        if(sliderValue == null) {
                                                            sliderValue = 15;
                                                        }

                                                        // The slider runs 0 to 20, with progress one below
                                                        // the value, so it covers values 1 to 21. A value of
                                                        // 15 gives progress 14.
                                                        this.argSliders[index].setMax(20);
                                                        this.argSliders[index].setProgress(sliderValue.intValue() - 1);
                                                        this.argValueTexts[index].setText(String.valueOf(sliderValue));
                                                        editVisibility = 8;
                                                        valueTextState = 0;
                                                        sliderVisibility = 0;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    varToggleVisibility = 0;
                                                    extraButtonVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    valueTextVisibility = 8;
                                                    actionButtonVisibility = 8;
                                                } else if(currentAction != 999) {
                                                    Typeface typeface = Typeface.DEFAULT;
                                                    int inputType;
                                                    // The input type is chosen from the argument key.
                                                    // Keys not named here fall through to the last else.
                                                    if(!argName.equals("c") && !argName.equals("cv") && !argName.equals("p")) {
                                                        if(!argName.equals("w") && !argName.equals("a") && !argName.equals("at")) {
                                                            if(argName.equals("let")) {
                                                                inputType = 528385;
                                                            } else if(!argName.equals("var") && !argName.equals("uvar")) {
                                                                // For an empty "sename", only elements of the scene
                                                                // named in edit 0 whose type this action allows are
                                                                // counted. Exactly one match is filled in. None or
                                                                // several leave the field empty.
                                                                if(argName.equals("sename") && TextUtils.isEmpty(argValue)) {
                                                                    Set<SceneElement.ElementType> allowedTypes = SceneElement.typesFor(currentAction);
                                                                    Set matches = new HashSet<>();
                                                                    String parentElementName = Util.getText((TextView)this.argEdits[0]);
                                                                    List<String> elements = this.listForAction(parentElementName);
                                                                    if(elements != null) {
                                                                        for(String elementName : elements) {
                                                                            SceneElement.ElementType elementType = this.findValue(parentElementName, elementName);
                                                                            if(elementType != null && allowedTypes.contains(elementType)) {
                                                                                matches.add(elementName);
                                                                            }
                                                                        }

                                                                        if(matches.size() == 1) {
                                                                            argValue = (String)matches.iterator().next();
                                                                        }
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(argName.equals("sname")) {
                                                                    // For an empty "sname", dvdSetName is used if it is
                                                                    // among the sorted names. Otherwise a single
                                                                    // existing name is filled in.
                                                                    if(TextUtils.isEmpty(argValue)) {
                                                                        List<String> names = this.getSortedNames();
                                                                        if(this.dvdSetName != null && names.contains(this.dvdSetName)) {
                                                                            argValue = this.dvdSetName;
                                                                        } else if(names.size() == 1) {
                                                                            argValue = names.get(0);
                                                                        }
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(currentAction == 457 && TextUtils.isEmpty(argValue)) {
                                                                    argValue = InputDefaults.forInputType(this, this.getInputType(currentAction));
                                                                    if(argValue == null) {
                                                                        argValue = InputDefaults.fallback();
                                                                    }

                                                                    inputType = 532481;
                                                                } else if(argName.equals("cpug")) {
                                                                    if(TextUtils.isEmpty(argValue)) {
                                                                        argValue = Cpu.governor(this.getParam0());
                                                                    }

                                                                    inputType = 524289;
                                                                } else if(argName.equals("s")) {
                                                                    inputType = 540673;
                                                                } else if(argName.equals("pp")) {
                                                                    inputType = 524417;
                                                                } else if(argName.equals("m")) {
                                                                    inputType = 532481;
                                                                } else {
                                                                    inputType = 524289;
                                                                }
                                                            } else {
                                                                // Mandatory variable fields start as "%", except row
                                                                // 1 of actions 415 and 416. Optional ones stay
                                                                // empty.
                                                                if(argValue.length() == 0 && !optional && (currentAction != 415 && currentAction != 416 || index != 1)) {
                                                                    argValue = "%";
                                                                }

                                                                inputType = 524289;
                                                            }
                                                        } else {
                                                            inputType = 532481;
                                                        }
                                                    } else {
                                                        inputType = 3;
                                                    }

                                                    // The pick button shows for the keys in this list,
                                                    // or when the helper asks for it. The action checks
                                                    // below can still override this.
                                                    pickButtonVisibility = !argName.equals("col") && !argName.equals("zelem") && !argName.equals("zwidg") && !argName.equals("act") && !argName.equals("a") && !argName.equals("at") && !argName.equals("p") && !argName.equals("pv") && !argName.equals("simc") && !argName.equals("f") && !argName.equals("d") && !argName.equals("m") && !argName.equals("i") && !argName.equals("b") && !argName.equals("l") && !argName.equals("la") && !argName.equals("r") && !argName.equals("mime") && !argName.equals("prof") && !argName.equals("rtn") && !argName.equals("cloc") && !argName.equals("ctit") && !argName.equals("ccal") && !argName.equals("tz") && !argName.equals("iuri") && !argName.equals("cpug") && !argName.equals("cpuf") && !argName.equals("sname") && !argName.equals("sename") && !argName.equals("psize") && !argName.equals("js") && !argName.equals("jsl") && !argName.equals("score") && !argName.equals("jfu") && !argName.equals("jc") && !argName.equals("jp") && !argName.equals("pkgName") && !argName.equals("sset") && !argName.equals("locradi") && !argName.equals("apppakc") && !argName.equals("notcatoreo") && !argName.equals("img") && !argName.equals("adbsc") && !this.helper.showsPickButton(index)?8:0;
                                                    extraButtonVisibility = currentAction == 664 && (index == 1 || index == 2)?0:8;
                                                    if(currentAction == 37 || currentAction == 39 && index == 1 || currentAction == 877 && (index == 4 || index == 5 || index == 6) || currentAction == 664 && (index == 1 || index == 0 || index >= 3 && index <= 9) || currentAction == 665 && index == 1) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconCoffee));
                                                        Storage.setDescription(this.argActionButtons[index], R.string.word_choose, false);
                                                        actionButtonVisibility = 0;
                                                    } else if(currentAction == 667 && index == 1 && this.getPermissionType() == ActionSpecs.OutputFormat.TableURIFormatted) {
                                                        actionButtonVisibility = 8;
                                                        pickButtonVisibility = 8;
                                                    } else if(argName.equals("score")) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconTestTask));
                                                        Storage.setDescription(this.argActionButtons[index], R.string.ml_run, false);
                                                        inputType = 528385;
                                                        typeface = Typeface.MONOSPACE;
                                                        actionButtonVisibility = 0;
                                                    } else if(argName.equals("js")) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconTestTask));
                                                        Storage.setDescription(this.argActionButtons[index], R.string.ml_run, false);
                                                        this.argEdits[index].setGravity(51);
                                                        inputType = 524433;
                                                        actionButtonVisibility = 0;
                                                    } else if(currentAction == 131 && index == 0) {
                                                        this.argActionButtons[index].setImageResource(Themes.resolveResId(this, R.attr.iconDir));
                                                        Storage.setDescription(this.argActionButtons[index], R.string.ml_edit, false);
                                                        actionButtonVisibility = 0;
                                                    } else {
                                                        actionButtonVisibility = 8;
                                                    }

                                                    // These checks come after the key list and override
                                                    // its pick-button choice. Action 347 row 1 also
                                                    // takes its input type from the format chosen in row
                                                    // 0.
                                                    if(currentAction == 347 && index == 1) {
                                                        inputType = TestTypes.inputTypeFor(this.getArgInt(0));
                                                        pickButtonVisibility = 0;
                                                    } else if(currentAction == 342 && index == 1 || currentAction == 343 && index == 1) {
                                                        pickButtonVisibility = 0;
                                                    } else if(currentAction == 344 && index == 1) {
                                                        pickButtonVisibility = !TestTypes.AppTest.fromIndex(this.getArgInt(0)).needsData()?8:0;
                                                    } else if(currentAction == 346 && index == 1 || currentAction == 135 && index == 2 && this.choiceList != null && this.choiceList.size() > 0) {
                                                        pickButtonVisibility = 0;
                                                    } else if(TextUtils.isEmpty(argValue) && (currentAction == 559 && index == 1 || currentAction == 699 && index == 1)) {
                                                        argValue = "default:default";
                                                    }

                                                    if(currentAction == 69 && index == 3) {
                                                        secondaryButtonVisibility = 0;
                                                    } else {
                                                        secondaryButtonVisibility = 8;
                                                    }

                                                    int lines = ActionSpecs.getOptionSetting(currentAction, index);
                                                    // The multi-line flag is added only when the spec
                                                    // allows more than one line.
                                                    if(lines > 1) {
                                                        inputType |= 131072;
                                                    }

                                                    super.setArgLines(index, lines);
                                                    // The filter goes on before setText, which runs text
                                                    // through the filters. Applying it only when the
                                                    // stored value is null or under 8 characters keeps a
                                                    // longer stored value from being cut.
                                                    if(currentAction == 15 && index == 0 && (argValue == null || argValue.length() < 8)) {
                                                        this.argEdits[index].setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                                                    }

                                                    this.argEdits[index].setText(argValue);
                                                    Storage.setInputType(this, this.argEdits[index], inputType);
                                                    this.argEdits[index].setTypeface(typeface);
                                                    Util.moveCursorToEnd(this.argEdits[index]);
                                                    valueTextState = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    editVisibility = 0;
                                                    valueTextVisibility = 8;
                                                } else {
                                                    // The action 999 row is a spinner of value-list
                                                    // names. An unknown name selects the first entry.
                                                    int selection = Util.indexOf(argValue, ValueLists.names());
                                                    String[] names = ValueLists.names();
                                                    if(selection == -1) {
                                                        selection = 0;
                                                    }

                                                    this.setSpinner(index, names, selection);
                                                    pickButtonVisibility = 8;
                                                    valueTextState = 8;
                                                    sliderVisibility = 8;
                                                    varToggleVisibility = 8;
                                                    extraButtonVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    editVisibility = 8;
                                                    actionButtonVisibility = 8;
                                                }

                                                // the spinner only shows where the branch left the value text visible
                                                spinnerVisibility = valueTextVisibility;
                                                labelVisibility = 0;
                                                selectorVisibility = 8;
                                                checkBoxVisibility = 8;
                                                rowVisibility = 0;
                                                spinnerEnabled = true;
                                                // valueTextVisibility has already been copied into
                                                // the spinner visibility. Only now does the branch's
                                                // own value-text state replace it.
                                                valueTextVisibility = valueTextState;
                                                break rowReady;
                                            }
                                            case 2: {
                                                AppArg appArg = this.action.getAppArg(index);
                                                // In text mode, an unset app shows "%" in the edit
                                                // field.
                                                if(this.argAsText[index]) {
                                                    editVisibility = this.configureTextField(this.argEdits[index], appArg.isSet()?appArg.describe(this):"%");
                                                    valueTextVisibility = 8;
                                                    selectorVisibility = 8;
                                                } else {
                                                    Drawable icon;
                                                    if(appArg.isSet()) {
                                                        this.argValueTexts[index].setText(appArg.getLabel());
                                                        icon = appArg.getIcon(this.getPackageManager());
                                                        valueTextVisibility = 0;
                                                    } else {
                                                        if(this.action.getCode() == 443 && index == 2) {
                                                            icon = Themes.resolveDrawable((Context)this, R.attr.iconIcon);
                                                        } else {
                                                            icon = null;
                                                        }

                                                        valueTextVisibility = 8;
                                                    }

                                                    // A null icon shows the warning drawable. An unset
                                                    // row 2 of action 443 shows the theme icon instead.
                                                    if(icon == null) {
                                                        this.argIcons[index].setImageResource(R.drawable.cust_warning);
                                                    } else {
                                                        this.argIcons[index].setImageDrawable(icon);
                                                    }

                                                    editVisibility = 8;
                                                    selectorVisibility = 0;
                                                }

                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 0;
                                                break showRow;
                                            }
                                            case 3: {
                                                BoolArg boolArg = this.action.getBoolArg(index);
                                                // An unset spinner selects its first entry. An unset
                                                // checkbox uses the spec default.
                                                if(ActionSpecs.isLoopable(currentAction, index)) {
                                                    this.setSpinner(index, ResourceUtils.getStringArray(this, ActionSpecs.getChoicesArrayId(currentAction, index)), boolArg.isSet()?boolArg.getIndex():0);
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 0;
                                                } else {
                                                    this.checkBoxes[index].setChecked(boolArg.isSet()?boolArg.getValue():ActionSpecs.isOptionAllowed(currentAction, index));
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 0;
                                                    spinnerVisibility = 8;
                                                }

                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                break hideValueText;
                                            }
                                            case 4: {
                                                if(currentAction != 138) {
                                                    varToggleVisibility = 0;
                                                } else {
                                                    varToggleVisibility = 8;
                                                }

                                                TaskIcon imageArg = this.action.getImageArg(index);
                                                if(this.handleImageArg(imageArg, index)) {
                                                    // As with a slider shown as text, this leaves the
                                                    // switch and takes the shared edit-field path,
                                                    // keeping the toggle visibility set above.
                                                    break;
                                                }

                                                // Restricted editing or any run mode other than None
                                                // hides the toggle, even for actions other than 138.
                                                if(this.isRestricted() || this.mode != RunMode.None) {
                                                    varToggleVisibility = 8;
                                                }

                                                // An empty image on row 8 of action 60 gets the
                                                // theme place icon set on the argument itself.
                                                if(currentAction == 60 && index == 8 && imageArg.isEmpty()) {
                                                    imageArg.setDefault(this.getResources(), Themes.resolveResId(this, R.attr.iconPlace));
                                                }

                                                // When the argument has an extra and a valid image,
                                                // the action button shows. This path skips the row
                                                // and optional tails, so it sets those values
                                                // itself.
                                                if(this.hasArgExtra(this.action, index)) {
                                                    if(imageArg.isValid()) {
                                                        pickButtonVisibility = 8;
                                                        labelVisibility = 0;
                                                        selectorVisibility = 0;
                                                        checkBoxVisibility = 8;
                                                        spinnerVisibility = 8;
                                                        secondaryButtonVisibility = 8;
                                                        sliderVisibility = 8;
                                                        valueTextVisibility = 8;
                                                        rowVisibility = 0;
                                                        optional = false;
                                                        actionButtonVisibility = 0;
                                                        break hideExtraButton;
                                                    }

                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 0;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                    sliderVisibility = 8;
                                                    break hideValueText;
                                                }

                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                selectorVisibility = 0;
                                                checkBoxVisibility = 8;
                                                spinnerVisibility = 8;
                                                secondaryButtonVisibility = 8;
                                                sliderVisibility = 8;
                                                break showRow;
                                            }
                                            case 5: {
                                                BundleArg bundleArg = this.action.getBundleArg(index);
                                                this.helper.setupBundleArg(this, index, bundleArg);
                                                String description = bundleArg.describe(timeoutAction);
                                                this.argValueTexts[index].setText(description);
                                                DataSource.applyDetails(this.argValueTexts[index], bundleArg.getDisplayFlags());
                                                // Only row 0 of a timeout action shows the secondary
                                                // button.
                                                if(timeoutAction && index == 0) {
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 0;
                                                } else {
                                                    pickButtonVisibility = 8;
                                                    labelVisibility = 0;
                                                    selectorVisibility = 8;
                                                    checkBoxVisibility = 8;
                                                    spinnerVisibility = 8;
                                                    secondaryButtonVisibility = 8;
                                                }

                                                sliderVisibility = 8;
                                                varToggleVisibility = 8;
                                                break showRow;
                                            }
                                            // Unknown types are logged, then fall into case 6,
                                            // which shows only the label.
                                            default:
                                                TaskerLog.warn("ActionEdit", "setUIFromAction: bad arg type");
                                            case 6:
                                                pickButtonVisibility = 8;
                                                labelVisibility = 0;
                                                break hideControls;
                                            }

                                            pickButtonVisibility = 8;
                                            labelVisibility = 0;
                                            selectorVisibility = 8;
                                            checkBoxVisibility = 8;
                                            spinnerVisibility = 8;
                                            secondaryButtonVisibility = 8;
                                            sliderVisibility = 8;
                                            editVisibility = 0;
                                            break hideValueText;
                                        }

                                        pickButtonVisibility = 8;
                                        labelVisibility = 8;
                                    }

                                    selectorVisibility = 8;
                                    checkBoxVisibility = 8;
                                    spinnerVisibility = 8;
                                    secondaryButtonVisibility = 8;
                                    sliderVisibility = 8;
                                    varToggleVisibility = 8;
                                    editVisibility = 8;
                                }

                                valueTextVisibility = 8;
                            }

                            rowVisibility = 0;
                        }

                        optional = false;
                    }

                    actionButtonVisibility = 8;
                }

                extraButtonVisibility = 8;
                spinnerEnabled = true;
            }

            int editExtraVisibility;
            // The edit's extra widget follows the edit, except for action 131 rows 0 and 1, action
            // 129 row 1 and action 664 row 2, where it is always hidden.
            if((currentAction != 131 || index != 1 && index != 0) && ((currentAction != 129 || index != 1) && (currentAction != 664 || index != 2))) {
                editExtraVisibility = editVisibility;
            } else {
                editExtraVisibility = 8;
            }

            // These checks can only hide a row, never show one. A row already hidden above stays
            // hidden, for example a camera mode list with no supported values.
            if(!timeoutAction) {
                if(currentAction != 667) {
                    // Several checks below read the widget of a lower-numbered row, such as
                    // checkbox 1, slider 3 or edit 6. In a full refresh that row has already been
                    // filled earlier in this loop. In a single-row refresh the check reads
                    // whatever the other row currently shows, so the dependent row needs
                    // refreshing whenever its controlling row changes.
                    if((currentAction != 490 || index != 1 || this.getArgInt(0) == 0 && Storage.getSdkVersion() < 21)
                            && (currentAction != 566 || Util.sdkVersion() >= 19 || index != 3 && index != 4)
                            && (currentAction != 65 || index != 4 || this.argAsText[index] || this.argSliders[3].getProgress() != 0)
                            && (currentAction != 549 || index != 2 || this.argCheckBoxes[1].isChecked())
                            && (currentAction != 165 || (index != 3 || this.getAlarmMode() == ActionSpecs.AlarmAction.DisableByLabel)
                            && (index != 2 || this.getAlarmMode() == ActionSpecs.AlarmAction.DisableByTime || this.getAlarmMode() == ActionSpecs.AlarmAction.SnoozeCurrent)
                            && (index != 1 || this.getAlarmMode() == ActionSpecs.AlarmAction.DisableByTime))) {
                        // Row 4 of action 51 is hidden only once the element named in edit 1 is
                        // known to be something other than a text edit. An unknown element keeps
                        // the row.
                        if(currentAction == 51 && index == 4) {
                            String eName = this.getFirstFieldText();
                            String eValue = Util.getText((TextView)this.argEdits[1]);
                            if(eName != null && eValue != null) {
                                SceneElement.ElementType elementType = this.findValue(eName, eValue);
                                if(elementType != null && elementType != SceneElement.ElementType.TEXTEDIT) {
                                    rowVisibility = 8;
                                }
                            }
                        } else if(((currentAction != 536 || index != 5)
                                && ((currentAction != 523 || index != 5) && (currentAction != 525 || index != 6) && (currentAction != 538 || index != 5))
                                || MyAccessibilityService.isAvailable())
                                && ((currentAction != 536 || index != 3)
                                && ((currentAction != 523 || index != 3) && (currentAction != 525 || index != 3) && (currentAction != 538 || index != 3))
                                || RootChecker.isRooted())
                                && (currentAction != 60 || index != 4 && index != 5 || !Settings.isLegacyDevice(this))
                                && (currentAction != 376 || index != 3 || this.argCheckBoxes[2].isChecked())
                                && (currentAction != 109 || index != 0 || ApiLevel.isNougatOrNewer())
                                && (currentAction != 123 || index != 5)
                                && (currentAction != 406 || index != 1 || !RootChecker.isRooted())) {
                            if(currentAction == 173 && index == 1) {
                                if(MyVpnService.supportsMode(this.getArgInt(0)) || !Storage.isPostLollipop()) {
                                    rowVisibility = 8;
                                }
                            } else if(currentAction == 133) {
                                boolean showPicker = this.shouldShowPicker();
                                if(showPicker && index == 1 || !showPicker && index == 2) {
                                    rowVisibility = 8;
                                }
                            } else if(currentAction == 111 && index == 0 && Util.sdkVersion() >= 19) {
                                // On SDK 19 and above, row 0 of action 111 is cleared as well as
                                // hidden, so no value is kept behind the hidden row. Action 810
                                // row 3 is unchecked for the same reason.
                                Util.setEditText(this.argEdits[index], "");
                                rowVisibility = 8;
                            } else if(currentAction != 41 || index != 2 || ActionSpecs.canWriteSms(this)) {
                                if(currentAction == 810 && index == 3 && Util.sdkVersion() >= 19) {
                                    this.argCheckBoxes[index].setChecked(false);
                                    rowVisibility = 8;
                                } else if((index != 1 || !TestTypes.isTest(currentAction) || TestTypes.showsValueArg(currentAction, this.getArgInt(0)))
                                        && (currentAction != 185 || index != 1 || this.getArgInt(0) != 4)
                                        && (currentAction != 442 || index != 1 || this.getArgInt(0) != 0)) {
                                    if(currentAction == 53 && index == 3) {
                                        if(!this.isParam2Er()) {
                                            rowVisibility = 8;
                                        }
                                    } else if(currentAction == 612 && index == 3) {
                                        if(!this.isParam2Eq()) {
                                            rowVisibility = 8;
                                        }
                                    } else if(currentAction != 60 || Util.getText((TextView)this.argEdits[3]).length() != 0 || index != 4 && index != 5) {
                                        if(currentAction == 60 && index == 7) {
                                            Integer delay = Util.parseInteger(Util.getText((TextView)this.argEdits[6]));
                                            if(delay == null || delay.intValue() == 0) {
                                                rowVisibility = 8;
                                            }
                                        } else if((currentAction != 598 || index != 7 || this.argCheckBoxes[6].isChecked())
                                                && (currentAction != 547 || index != 5 || this.argCheckBoxes[3].isChecked())
                                                && (currentAction != 314 || index != 2 && index != 4 && index != 5
                                                || this.getSelectedInput() != com.fenvolia.taskerm.action.input.AuthType.Credentials)
                                                && (currentAction != 596 || index != 3 || this.argSpinners[1].getSelectedItemPosition() == 25)
                                                && !this.helper.hidesArg(index)
                                                && (currentAction != 443 || index != 2 || this.argCheckBoxes[1].isChecked())) {
                                            if(currentAction == 15 && index == 0) {
                                                if(this.action.getBoolArg(4).getValue()) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 64 && index == 3) {
                                                if(!this.isMoveAction()) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 135) {
                                                if(!ActionSpecs.isMatchingAction(this.getArgInt(0), index)) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 47) {
                                                // For action 47, rows 2 and 3 are hidden for an
                                                // activity display type chosen in row 1, and row 4
                                                // is hidden for a full-screen one.
                                                if(index != 2 && index != 3 ? index == 4 && Scene.isFullScreen(Scene.DisplayType.values()[this.getArgInt(1)])
                                                        : Scene.isActivity(Scene.DisplayType.values()[this.getArgInt(1)])) {
                                                    rowVisibility = 8;
                                                }
                                            } else if(currentAction == 119) {
                                                int firstArg = this.getArgInt(0);
                                                // For action 119, row 4 shows only when row 0 is 0.
                                                // Row 1 is hidden when row 0 is 1, and row 3 when it
                                                // is 2.
                                                if(index == 4 ? firstArg != 0 : index == 1 ? firstArg == 1 : index == 3 && firstArg == 2) {
                                                    rowVisibility = 8;
                                                }
                                            } else if((currentAction != 444 || index != 1 || this.getArgInt(0) == 1)
                                                    && (currentAction != 643 || index != 1 || this.getArgInt(0) == 0)) {
                                                if(currentAction == 664) {
                                                    String signature = this.action.getStringArg(2).getValue();
                                                    if(index == 0) {
                                                        String displayName = this.getDisplayName(signature);
                                                        if(Signatures.isKnown(displayName)) {
                                                            // Appending is safe on every refresh because the
                                                            // label text was set afresh at the top of this row's
                                                            // pass.
                                                            this.argLabels[index].append(" " + Signatures.returnLabel(Signatures.parse(displayName)));
                                                        } else {
                                                            rowVisibility = 8;
                                                        }
                                                    } else if(index >= 3 && index <= 9) {
                                                        // The signature parameters are fetched once per
                                                        // call, at the first of rows 3 to 9, and reused by
                                                        // the later rows, because all of them read the same
                                                        // signature from string arg 2.
                                                        if(displayArgs == null) {
                                                            displayArgs = this.getDisplayArgs(signature);
                                                        }

                                                        if(displayArgs != null) {
                                                            // Rows 3 to 9 map to signature parameters counted
                                                            // from 0. With two parameters, rows 3 and 4 get type
                                                            // labels and rows 5 to 9 are hidden.
                                                            int argPos = index - 3;
                                                            if(argPos >= displayArgs.length) {
                                                                rowVisibility = 8;
                                                            } else {
                                                                String displayArg = displayArgs[argPos];
                                                                this.argLabels[index].append(" " + Signatures.typeLabel(Signatures.parse(displayArg)));
                                                            }
                                                        } else {
                                                            rowVisibility = 8;
                                                        }
                                                    }
                                                } else if(index == 0 && currentAction == 915 && Cpu.coreCount() < 2) {
                                                    // On a device with fewer than two cores, the row 0
                                                    // selector of action 915 is hidden.
                                                    rowVisibility = 8;
                                                }
                                            } else {
                                                rowVisibility = 8;
                                            }
                                        } else {
                                            rowVisibility = 8;
                                        }
                                    } else {
                                        rowVisibility = 8;
                                    }
                                } else {
                                    rowVisibility = 8;
                                }
                            } else {
                                rowVisibility = 8;
                            }
                        } else {
                            rowVisibility = 8;
                        }
                    } else {
                        rowVisibility = 8;
                    }
                } else {
                    ActionSpecs.OutputFormat queryMode = this.getPermissionType();
                    // Action 667 hides rows by query mode. Raw mode hides rows 2, 3 and 6.
                    // Formatted-URI mode hides rows 2 and 9.
                    if(queryMode == ActionSpecs.OutputFormat.Raw && (index == 2 || index == 3 || index == 6)
                            || queryMode == ActionSpecs.OutputFormat.TableURIFormatted && (index == 2 || index == 9)) {
                        rowVisibility = 8;
                    }
                }
            } else if(index == 1 || index == 2) {
                rowVisibility = 8;
            }

            int markerVisibility = this.action.hasArgMarker(index)?0:8;
            this.argMarkers[index].setVisibility(markerVisibility);
            this.argLabels[index].setVisibility(labelVisibility);
            this.argValueTexts[index].setVisibility(valueTextVisibility);
            this.argEdits[index].setVisibility(editVisibility);
            this.argEditExtras[index].setVisibility(editExtraVisibility);
            // Action 162 gets a mode-specific hint based on row 0, even on mandatory rows. Other
            // rows get "optional" or no hint.
            String hint = currentAction == 162 ? Hints.forMode(this.resources, this.getArgInt(0))
                    : optional ? Strings.get(this, R.string.word_optional, new Object[0]) : "";
            this.argEdits[index].setHint(hint);
            this.argSelectors[index].setVisibility(selectorVisibility);
            this.argActionButtons[index].setVisibility(actionButtonVisibility);
            this.argCheckBoxes[index].setVisibility(checkBoxVisibility);
            this.argSpinners[index].setVisibility(spinnerVisibility);
            // The enabled state is only changed on a visible spinner. A hidden one keeps its
            // previous state.
            if(spinnerVisibility == 0) {
                this.argSpinners[index].setEnabled(spinnerEnabled);
            }

            this.argSliders[index].setVisibility(sliderVisibility);
            // The slider's start and end labels follow the slider's visibility.
            this.argSliderStarts[index].setVisibility(sliderVisibility);
            this.argSliderEnds[index].setVisibility(sliderVisibility);
            this.argVarToggles[index].setVisibility(varToggleVisibility);
            this.argPickButtons[index].setVisibility(pickButtonVisibility);
            this.argSecondaryButtons[index].setVisibility(secondaryButtonVisibility);
            this.argExtraButtons[index].setVisibility(extraButtonVisibility);
            this.argRows[index].setVisibility(rowVisibility);
            this.onArgRowSet(index);
            index++;
            // editVisibility and valueTextVisibility are declared for the whole method, not per
            // row, so they go back to their defaults here: edit hidden, value text visible. The
            // action 999 spinner and the scene value text both depend on these defaults being in
            // place for the next row.
            editVisibility = 8;
            valueTextVisibility = 0;
        }

        if(row == -1) {
            // A full refresh hides every row from the argument count up to 15, so no row past this
            // action's arguments stays visible. The row array must hold at least 15 entries.
            for(; index < 15; index++) {
                this.argRows[index].setVisibility(8);
            }

            this.updateArgViews();
            // Only a full refresh marks the editor dirty.
            this.dirty = true;
        }

        // The helper receives null for a full refresh, or the refreshed row index otherwise.
        this.helper.onArgsShown(this.action, row == -1?null:Integer.valueOf(row));
        this.helper.onActionShown(currentAction, 65);
    }

    private int configureTextField(EditText field, String str)
    {
        // An empty value is shown as "%".
        if (TextUtils.isEmpty(str))
            str = "%";

        field.setLines(1);
        field.setInputType(524289);

        AppPrefs.setFieldText(field, str);

        return 0;
    }

    private com.fenvolia.taskerm.action.input.AuthType getSelectedInput()
    {
        final int position = spinners[0].getSelectedItemPosition();
        return ActionSpecs.getAuthType(position);
    }

	private void setActionFromUI() {
        int actionCode = action.getCode();

		// Without the toggle the label is cleared, even if the field still holds text.
		if (extraToggle.isChecked())
			action.setLabel(AppPrefs.textOf(labelEdit));
		else
			action.setLabel(null);

		// Stop-on-error is turned off only when the continue option is both visible and checked.
		if (continueLayout.getVisibility() == View.VISIBLE &&
			autoCheckBox.isChecked()) {
			action.setStopOnError(false);
		}
		else {
			action.setStopOnError(true);
		}
		action.setTouchedArgs(getTouchedArgs());

		for (int i = 0; i < action.getArgCount(); i++)
		{ int newVal;

            int type = action.getArgType(i);

			switch (type)
			{
            // integer argument
            case 0:
			  if (textMode[i]) {
               // The break leaves the switch, so text-mode integer arguments never reach the
               // setInt call below.
               applyVariableArg(action, i);
               break;
              }
              else {
			   if (actionCode == 820)
				   newVal = selectedIndex(i);
               else if (actionCode == 101 &&
            	   (i == 7 ||
            	    i == 6 ||
            	    i == 8 ||
            	    i == 9)) {
                   // Hidden camera arguments are stored as 0 whatever their spinner shows.
                   if (argLayouts[i].getVisibility() == View.GONE)
                	   newVal = 0;
                   else if (i == 9) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.focusModeLabels);
                   }
                   else if (i == 8) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.choiceIds);
                   }
                   else if (i == 6) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.heights);
                   }
                   else if (i == 7) {
                       newVal = CameraProxy.indexOfLabel(res,
                    		   (String) spinners[i].getSelectedItem(),
                    		   ActionSpecs.sequenceChoices);
                   }
                   else
                       newVal = Integer.MAX_VALUE;
                   // A label not found in its list gives -1, which is stored as the first entry,
                   // 0.
                   if (newVal == -1)
                       newVal = 0;
               }
			   else if (ActionSpecs.getChoices(getResources(), actionCode, i, action) != null)
				   newVal = selectedIndex(i);
			   else if (ActionSpecs.isValidOption(actionCode, i)) {
                   int progress = seekBars[i].getProgress();
                   int start = ActionSpecs.getOptionDefault(actionCode, i);
                   // A start of Integer.MIN_VALUE adds no offset; otherwise progress 3 with start
                   // 10 stores 13.
                   if (start > Integer.MIN_VALUE)
                       progress += start;
				   newVal = progress;
               }
               else {
				   String s = Storage.getText(argEdits[i]);
                   if (s.length() == 0) {
                       if (!isSpecialCode(actionCode, i))
                           newVal = 0;
                       else {
                           // For special codes an empty field clears the argument instead of
                           // storing 0.
                           action.getIntArg(i).clear();
                           newVal = Integer.MAX_VALUE;
                       }
                   }
                   else {
                       Integer r = AppPrefs.parseInteger(s);
                       if (r != null)
                           newVal = r.intValue();
                       else {
						   // Text that does not parse as an integer is kept as a variable name,
						   // and the MAX_VALUE marker stops it from being replaced by a number.
						   action.getIntArg(i).setVariable(s);
                           newVal = Integer.MAX_VALUE;
                       }
                   }
               }
              }

				// Integer.MAX_VALUE marks an argument that was already stored as a variable or
				// cleared, so setInt is skipped and that state is not overwritten.
				if (newVal != Integer.MAX_VALUE)
					action.setInt(i, newVal);
				break;

			// string argument
			case 1:
			{ String value = null;

			  if (actionCode == 999)
				  value = (String) spinners[i].getSelectedItem();
              else if (isSetZoomArg(i))
              {
			   if (textMode[i])
			    value = Storage.getText(argEdits[i]);
               else
                value = String.valueOf(seekBars[i].getProgress() + 1);

              }
              else if (actionCode == 51 &&
					i == 3 ||
					actionCode == 547 &&
					i == 1 ||
					(actionCode == 598) &&
					(i == 1 || i == 7))
					value = textFields[i].getText().toString();
                else
      				value = Storage.getText(argEdits[i]);

              { String optionLabel = ActionSpecs.getOptionLabel(actionCode, i);
                if (actionCode == 699 &&
                    i == 2)
                {
                 // The extension is added only when missing, so "tone" becomes "tone.wav" and
                 // "tone.wav" stays as it is.
                 if (!AppPrefs.fileExtension(value, false).equals("wav"))
                  value += ".wav";

                }
                else if (optionLabel.equals("k") &&
						 value.length() == 0)
				{ value = DefaultKeys.create();
                }
				else if (optionLabel.equals("d") ||
						 optionLabel.equals("f")) {
                 // Argument 2 of code 116 keeps its path exactly as typed; all other path
                 // arguments are normalised.
                 if (actionCode != 116 ||
                     i != 2)
                 {
                  value = AppPrefs.normalisePath(value, true);
                 }
                }
              }

              action.setString(i, value);
			}	break;

            case 2:
              // Outside text mode this argument type keeps whatever value it already had.
			  if (textMode[i]) {
                String s = Storage.getText(argEdits[i]);
                action.setArgFromText(this, i, s);
              }
                break;

			// boolean argument
			case 3:
              if (ActionSpecs.isLoopable(actionCode, i)) {
				int pick = selectedIndex(i);
				action.setChoice(i, pick);
                  }
              else {
				boolean set = checkBoxes[i].isChecked();
				action.setBool(i, set);
			  }
				break;

            case 4:
			   applyFileArg(action, i);
				break;

            case 5:
				break;

			default:
				Log.error("ActionEdit", "setActionFromUI: bad arg type");
				break;
			}
		}
	}

    /**
     * Returns true only when every check passes. Each failure shows its message and returns false;
     * warnings do not stop the checks.
     */
    private boolean validateInput() {
        try {
            int code = this.action.getCode();
            String label = Storage.getText((TextView) this.labelEdit);
            int len = label.length();
            EditText valueEditText;
            if (code == 551) {
                if (this.actionList.getCount() == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.hint_new_item, new Object[0]);
                }
            } else if (code == 300) {
                if (len == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_need_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_label, new Object[0])});
                }
                // Duplicate labels are refused, except the label this item already had, so
                // re-saving an unchanged label passes.
                if (this.choiceList != null && this.choiceList.contains(label) && (this.itemLabel == null || !this.itemLabel.equals(label))) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_duplicate_label, new Object[]{label});
                }
            }
            // General argument checks run after the label checks and before the code-specific
            // rules.
            if (!checkArgs(code)) {
                return false;
            }
            if (code == 406 && this.sliders[1].getProgress() > 0 && this.checkBoxes[2].isChecked()) {
                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_delete_file_root_shred, new Object[0]);
            }
            // Refused only when all three sliders hold literal values: 6,0,0 fails and 7,0,0
            // passes.
            if (code == 812 && this.sliders[0].getProgress() < 7 && this.sliders[1].getProgress() == 0 && this.sliders[2].getProgress() == 0 && !this.useVar[0] && !this.useVar[1] && !this.useVar[2]) {
                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_screen_timeout_min, new Object[0]);
            }
            if (code == 35 || code == 30) {
                boolean hasWaitTime = false;
                for (int i = 0; i < 5; i++) {
                    // At least one of the first five sliders must be nonzero or use a variable.
                    if (this.sliders[i].getProgress() != 0 || this.useVar[i]) {
                        hasWaitTime = true;
                        break;
                    }
                }
                if (!hasWaitTime) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_wait_time_set, new Object[0]);
                }
            }
            if (code == 119) {
                boolean hasIt1 = !TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[1]));
                String lat = Storage.getText((TextView) this.argEdits[2]);
                boolean hasIt2 = !TextUtils.isEmpty(lat);
                // Exactly one of arguments 1 and 2 must be filled; both empty and both filled are
                // rejected.
                if ((!hasIt1 && !hasIt2) || (hasIt1 && hasIt2)) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_need_entry, new Object[0]);
                }
                int mode = getSelection(0);
                if (hasIt1 && mode == 1) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_no_address_with_streetview, new Object[0]);
                } else if (!this.useVar[3] && this.sliders[3].getProgress() + 1 > 1) {
                    if (mode == 2) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_navigate_no_zoom, new Object[0]);
                    } else if (hasIt1) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_openmap_address_no_zoom, new Object[0]);
                    }
                }
            }
            String value;
            int index = 0;
            boolean varWarn = false;
            while (index < this.action.getArgCount()) {
                // A trailing space is added so the label can be put straight in front of message
                // text.
                String argLabel = Storage.getText(this.argLabels[index]) + " ";
                valueEditText = this.argEdits[index];
                String value2 = Storage.getText((TextView) valueEditText);
                switch (this.action.getArgType(index)) {
                    case 0:
                        int value3;
                        if (ActionSpecs.isValidOption(code, index)) {
                            if (!checkArgText(index, argLabel)) {
                                return false;
                            }
                            if (code != 135 || getSelection(0) != 0 || index != 1) {
                                value3 = this.sliders[index].getProgress();
                                int min = ActionSpecs.getOptionDefault(code, index);
                                // Integer.MIN_VALUE from getMin means no offset. Otherwise the
                                // slider starts at the minimum: progress 3 with min 1 gives 4,
                                // which is then checked again against min..max.
                                if (min > Integer.MIN_VALUE) {
                                    value3 += min;
                                }
                            } else {
                                value3 = this.sliders[index].getProgress();
                                // For code 135 with selection 0, argument 1 is the slider progress
                                // used as an action position. With actionCount 5, progress 5 is
                                // rejected, and progress equal to actionIndex is a jump to itself.
                                if (value3 >= this.actionCount) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_not_that_many_actions, new Object[]{argLabel});
                                }
                                if (value3 == this.actionIndex) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_goto_targets_itself, new Object[]{argLabel});
                                }
                                // Integer.MAX_VALUE marks a value that skips the min/max check
                                // below. A goto target that passed the two checks above is a
                                // position, not a bounded number, so it must not be range-checked.
                                value3 = Integer.MAX_VALUE;
                            }
                        } else if (ActionSpecs.getChoices(getResources(), code, index, this.action) != null) {
                            // An int argument with a value source is not validated here at all;
                            // the whole switch case ends.
                            break;
                        } else if (code == 888 || code == 890 || (code == 133 && shouldShowPicker())) {
                            value3 = Integer.MAX_VALUE;
                        } else if (code == 133 && getSelection(0) == 26 && value2 != null && value2.startsWith("0")) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_not_allowed_start_with, new Object[]{argLabel, "0"});
                        } else if (valueEditText.length() == 0) {
                            if (code == 193) {
                                value3 = 0;
                            } else if (!isSpecialCode(code, index)) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                            } else {
                                value3 = Integer.MAX_VALUE;
                            }
                        } else {
                            value = Storage.getText((TextView) valueEditText);
                            // A variable name stands in for the number, so no parse or range check
                            // applies.
                            if (VarNameUtil.isValidVarName(value)) {
                                value3 = Integer.MAX_VALUE;
                            } else {
                                Integer n = Storage.parseInt(value);
                                if (n == null) {
                                    return Storage.showErrorText(this, argLabel + ":" + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable, new Object[0]), new Object[0]);
                                }
                                value3 = n;
                            }
                        }
                        // Every branch that set the MAX_VALUE sentinel (variables, pickers,
                        // special codes, goto targets) skips the bounds check. Only literal
                        // numbers reach it.
                        if (value3 != Integer.MAX_VALUE) {
                            int max = ActionSpecs.getOptionLimit(code, index);
                            int min2 = ActionSpecs.getOptionDefault(code, index);
                            // Both bounds are inclusive. With min 0 and max 100, 100 passes, and
                            // 101 fails with "(0-100)" appended.
                            if (value3 >= min2 && value3 <= max) {
                                break;
                            }
                            return Storage.showErrorText(this, argLabel + ": " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_int_out_of_bounds, new Object[0]) + " (" + min2 + "-" + max + ")", new Object[0]);
                        }
                        break;
                    case 1:
                        String value4 = Storage.getText((TextView) valueEditText);
                        if (code != 999) {
                            if (isSetZoomArg(index)) {
                                if (this.useVar[index] && !VarNameUtil.isValidVarName(value2)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                }
                            } else if (!isPlainCameraArg(index) && (code != 135 || getSelection(0) == 1) && (code != 105 || index != 0 || this.checkBoxes[1].isChecked())) {
                                if (valueEditText.length() == 0) {
                                    // Empty text is refused only for required arguments whose row
                                    // is shown (0 is View.VISIBLE).
                                    if (!ActionSpecs.isOptionSet(code, index) && this.argRows[index].getVisibility() == 0) {
                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_string, new Object[]{argLabel});
                                    }
                                } else {
                                    if (code == 135 && getSelection(0) == 1 && Storage.getText((TextView) this.labelEdit).equals(value4)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_goto_targets_itself, new Object[]{argLabel});
                                    }
                                    // Scene arguments naming a known scene are checked by
                                    // checkScene. Otherwise the argument kind checks below apply.
                                    if (ActionSpecs.hasParamValue(code, index) && getSceneModel().hasScene(value4)) {
                                        SceneContent errResult = ActionSpecs.buildScreenContent(getResources(), code, index, getSceneModel().getScene(value4));
                                        if (errResult != null) {
                                            errResult.show(this);
                                            return false;
                                        }
                                    } else {
                                        String def = ActionSpecs.getOptionLabel(code, index);
                                        if (def.equals("rtn")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarName(value4)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                                }
                                            } else if (value4.length() > 0) {
                                                int type = getInputType(code);
                                                int typeIndex = InputTypes.getTypeIndex(type);
                                                PermissionArgs args = new PermissionArgs(this, 0, PermissionArgs.Companion.getStoragePermissions());
                                                // Without the permission the sound lookup below
                                                // cannot run. Permission is requested and saving is
                                                // refused, so the user must confirm again after
                                                // granting it.
                                                if (!args.isGranted()) {
                                                    this.helper.requestPermissions(args);
                                                    return false;
                                                }
                                                if (!RingtonePicker.isSpecialValue(value4) && RingtoneHelper.findUri(this, type, value4) == null) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_ringtone, new Object[]{ResourceUtil.getStringArray(this, selvevio.yamus.autoplay.clone.R.array.ringtone_types)[typeIndex], value4});
                                                }
                                            }
                                        } else if (def.equals("pv")) {
                                            if (value4.startsWith("%") && !VarNameUtil.isValidVarRef(value4)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("latlong")) {
                                            if (!value4.startsWith("%") && LatLongUtil.parse(value4) == null) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_latlong, new Object[]{argLabel, value4});
                                            }
                                        } else if (def.equals("c")) {
                                            if (value4.length() == 0 || !TextUtils.isDigitsOnly(value4)) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("cv")) {
                                            if (value4.length() == 0 || (!TextUtils.isDigitsOnly(value4) && !VarNameUtil.containsVar(value4))) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_zero_length_num, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("v")) {
                                            if (ActionSpecs.parseCodes(value4) == null && !VarNameUtil.isValidVarName(value4)) {
                                                return Storage.showErrorText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_vibrate_pattern_format, new Object[0]), new Object[0]);
                                            }
                                        } else if (def.equals("jfu")) {
                                            if (!ObjectRefs.isValidFunction(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_invalid_value, new Object[]{argLabel});
                                            }
                                        } else if (def.equals("col")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarRef(value4)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_variable_reference, new Object[]{argLabel});
                                                }
                                            } else if (!ColourUtil.isValidColour(value4)) {
                                                return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_colour, new Object[0]), new Object[]{argLabel});
                                            }
                                        } else if (def.equals("sname")) {
                                            if (value4.startsWith("%")) {
                                                if (!VarNameUtil.isValidVarName(value4)) {
                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{argLabel});
                                                }
                                            } else if (code != 47 && code != 46 && !isEditableName(value4)) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene, new Object[]{value4});
                                            }
                                        } else if (def.equals("act")) {
                                            int actionCode = ActionSpecs.getCodeByName(value4);
                                            if (actionCode == -1) {
                                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_bad_action, new Object[0]);
                                            }
                                            if (ActionHelper.cannotQuery(actionCode)) {
                                                return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.word_action, new Object[0]).toLowerCase() + " " + value4 + " " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_cant_query, new Object[0]), new Object[0]);
                                            }
                                        } else if ((code == 415 || code == 416) && index == 1 && !value4.startsWith("%")) {
                                            if (Storage.parseInt(value4) == null) {
                                    return Storage.showErrorText(this, argLabel + ":" + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable, new Object[0]), new Object[0]);
                                            }
                                        } else if (code == 877 && index == 8) {
                                            // A class name in argument 8 needs a package in
                                            // argument 7.
                                            if (value4.length() > 0 && Storage.getText((TextView) this.argEdits[7]).length() == 0) {
                                                return Storage.showErrorText(this, argLabel + ": " + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_send_intent_need_package_with_class, new Object[0]), new Object[0]);
                                            }
                                        } else if (code == 109) {
                                            if (!(value4.startsWith("content://") || value4.endsWith(".jpg") || value4.endsWith(".png") || value4.endsWith(".jpeg") || value4.endsWith(".JPG") || value4.endsWith(".PNG") || value4.endsWith(".JPEG"))) {
                                                // An unexpected wallpaper file type only warns;
                                                // validation goes on.
                                                Storage.showWarning(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_wallpaper_filetype, new Object[0]);
                                            }
                                        } else if (def.equals("var") || def.equals("uvar")) {
                                            if (code == 549) {
                                                // For code 549 the value must start with "%" unless
                                                // checkbox 1 is checked.
                                                if (!this.checkBoxes[1].isChecked() && !value4.startsWith("%")) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{value4});
                                                }
                                            } else {
                                                // Built-in variables are refused as targets, except
                                                // for code 590, code 598 with checkbox 6 clear, code
                                                // 596 with argument 2 filled and code 597 with
                                                // argument 4 filled.
                                                if (VarNameUtil.isBuiltIn(value4) && code != 590 && (code != 598 || this.checkBoxes[6].isChecked())
                                                        && (code != 596 || TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[2])))
                                                        && (code != 597 || TextUtils.isEmpty(Storage.getText((TextView) this.argEdits[4])))) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_builtin_var, new Object[0]);
                                                }
                                                // A variable reference that is not a plain name is
                                                // accepted only when the action does not need a
                                                // plain variable and the code is not 592.
                                                if (!VarNameUtil.isValidVarName(value4) && (!VarNameUtil.isValidVarRef(value4) || ActionHelper.needsPlainVar(code) || code == 592)) {
                                                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_variable_reference, new Object[]{value4});
                                                }
                                                // Local variables are refused in UI mode. For "uvar"
                                                // arguments they only raise the tip after the loop.
                                                // In category 120 they are refused, except for code
                                                // 590.
                                                if (VarNameUtil.isLocal(value4)) {
                                                    if (this.mode == RunMode.UI) {
                                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_local_vars, new Object[]{argLabel});
                                                    }
                                                    if (def.equals("uvar")) {
                                                        varWarn = true;
                                                    } else if (code != 590 && ActionSpecs.getSpecCode(code).intValue() == 120) {
                                                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_local_vars, new Object[]{argLabel});
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (code == 101 && index == 1) {
                            value2 = Storage.getText((TextView) valueEditText);
                            if (value2.endsWith(".jpg")) {
                                Storage.showWarningText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_warn_jpg_suffix, new Object[0]), new Object[0]);
                                // Strips the suffix, so "photo.jpg" becomes "photo". This only
                                // warns and edits the field; it does not block saving.
                                valueEditText.setText(value2.substring(0, value2.length() - ".jpg".length()));
                            }
                        }
                        break;
                    case 2:
                        // An app argument passes if its edit is shown, an app is chosen, its row
                        // is hidden, or it is argument 2 of code 443.
                        if (this.argEdits[index].getVisibility() == 0 || this.action.getAppArg(index).isSet() || this.argRows[index].getVisibility() != 0
                                || (this.action.getCode() == 443 && index == 2)) {
                            break;
                        }
                        return Storage.showErrorText(this, argLabel + ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.aeedit_err_noappselected, new Object[0]), new Object[0]);
                    case 3:
                        // Shows a warning dialog instead of an error and still refuses saving.
                        if (code == 47 && index == 5 && this.checkBoxes[index].isChecked() && getArgInt(1) == Scene.DisplayType.Overlay.ordinal()) {
                            HelpDialog.show(this, selvevio.yamus.autoplay.clone.R.string.word_warning, selvevio.yamus.autoplay.clone.R.string.dc_overlay_with_exit_button);
                            return false;
                        }
                        break;
                    case 5:
                        if (ActionSpecs.isCustomAction(code) && !this.action.getBundleArg(index).hasData()) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_no_plugin_config_data, new Object[0]);
                        }
                        break;
                    case 4:
                    case 6:
                        break;
                    default:
                        // An unknown argument type is only logged; it does not block saving.
                        Log.error("ActionEdit", "validateUIValues: code: " + this.action.getCode() + ": arg " + index + ": bad arg type: " + this.action.getArgType(index));
                        break;
                }
                index++;
            }
            if (ActionSpecs.isMinimalVariable(code)) {
                String sceneName = Storage.getText((TextView) this.argEdits[0]);
                String elementName = Storage.getText((TextView) this.argEdits[1]);
                // A scene name holding a variable leaves the element name unchecked, since nothing
                // can be looked up.
                if (VarNameUtil.containsVar(sceneName)) {
                    if (VarNameUtil.looksLikeVar(sceneName) && !VarNameUtil.isValidVarRef(sceneName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_var_or_single_arr_ref, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_scene_name, new Object[0])});
                    }
                } else if (VarNameUtil.containsVar(elementName)) {
                    if (VarNameUtil.looksLikeVar(elementName) && !VarNameUtil.isValidVarRef(elementName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_var_or_single_arr_ref, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_element_name, new Object[0])});
                    }
                } else {
                    BackupFileStore store = getSceneModel();
                    boolean sceneExists;
                    // The scene counts as existing when it is among availableNames or referenced
                    // by argument 0 of a code 69 action.
                    if ((this.availableNames != null && this.availableNames.contains(sceneName)) || store.isReferenced(69, 0, sceneName)) {
                        sceneExists = true;
                    } else {
                        sceneExists = false;
                    }
                    if (code == 65) {
                        if (!sceneExists) {
                            boolean found = false;
                            Iterator<String> iterator = listForName(sceneName).iterator();
                            while (iterator.hasNext()) {
                                if (TextCompare.matches(elementName, iterator.next())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene_element, new Object[]{sceneName, elementName});
                            }
                        }
                    } else if (code != 69) {
                        SceneElement.ElementType e = findValue(sceneName, elementName);
                        if (e == null) {
                            if (!sceneExists) {
                                return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_scene_element, new Object[]{sceneName, elementName});
                            }
                        } else if (Storage.indexOf(code, SceneElement.codesFor(e)) == -1) {
                            return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_bad_scene_element_action, new Object[]{SceneElement.describe(this.res, e)});
                        }
                    }
                }
            }
            if (code == 47) {
                String name = Storage.getText((TextView) this.argEdits[0]);
                // The spinner selection is used directly as an ordinal of Scene.DisplayType, so the
                // spinner entries must stay in enum order.
                if (Scene.isOverlayType(Scene.DisplayType.values()[getArgInt(1)])) {
                    BackupFileStore store2 = getSceneModel();
                    if (store2.hasScene(name) && !store2.getScene(name).isOverlayAllowed()) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_overlay_restricted_elements, new Object[0]);
                    }
                }
            } else if ((code == 250 || code == 111) && Storage.sdkVersion() >= 19) {
                // recipient and content must not both be given
                String attachment = null;
                int contentIndex;
                if (code == 250) {
                    contentIndex = 1;
                } else {
                    attachment = Storage.getText((TextView) this.argEdits[3]);
                    contentIndex = 2;
                }
                String recipient = Storage.getText((TextView) this.argEdits[0]);
                // For code 111 a non-empty attachment (argument 3) also counts as content. For
                // code 250 the content is argument 1.
                boolean hasContent = Storage.getText((TextView) this.argEdits[contentIndex]).length() > 0 || !TextUtils.isEmpty(attachment);
                if (recipient.length() > 0 && hasContent) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_only_one_of, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_recipient, new Object[0]), ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_content, new Object[0])});
                }
            } else if (code == 915) {
                int waitIndex = getSelection(0);
                String fileName = Storage.getText((TextView) this.argEdits[1]);
                String wait = Storage.getText((TextView) this.argEdits[2]);
                String duration = Storage.getText((TextView) this.argEdits[3]);
                Integer waitInt = Storage.parseInt(wait);
                Integer durationInt = Storage.parseInt(duration);
                if (fileName.startsWith("%")) {
                    if (!VarNameUtil.isValidVarName(fileName)) {
                        return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name, new Object[]{fileName});
                    }
                } else if (!ValueRanges.isKnownValue(waitIndex, fileName, true)) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_unknown_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_governor, new Object[0]), fileName});
                }
                if (!checkNumericArg(waitIndex, wait, waitInt)) {
                    return false;
                }
                if (!checkNumericArg(waitIndex, duration, durationInt)) {
                    return false;
                }
                // Code 915 allows wait equal to duration; code 545 below refuses equality. Either
                // check is skipped when one value does not parse as a number.
                if (waitInt != null && durationInt != null && waitInt.intValue() > durationInt.intValue()) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_min_smaller_max, new Object[0]);
                }
            } else if (code == 545) {
                Integer wait = Storage.parseInt(Storage.getText((TextView) this.argEdits[1]));
                Integer duration = Storage.parseInt(Storage.getText((TextView) this.argEdits[2]));
                if (wait != null && duration != null && wait.intValue() >= duration.intValue()) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_min_smaller_max, new Object[0]);
                }
            } else if (code == 420) {
                value = Storage.getText((TextView) this.argEdits[0]);
                // Multi-line text in argument 0 requires an output file in argument 3.
                if (value.contains("\n") && Storage.getText((TextView) this.argEdits[3]).length() == 0) {
                    return Storage.showError(this, selvevio.yamus.autoplay.clone.R.string.f_need_value, new Object[]{ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.pl_output_file, new Object[0])});
                }
            } else if (code == 567) {
                String fullStr = Storage.getText((TextView) this.argEdits[0]);
                if (fullStr.length() > 0) {
                    String[] barr = fullStr.split(Pattern.quote("/"));
                    // Allows one or two slash-separated parts. "1/%n" passes; "1/2/3" and "a//b"
                    // split into three parts; "/5" and "5/" are refused by the ends check.
                    if (fullStr.endsWith("/") || fullStr.startsWith("/") || barr.length < 1 || barr.length > 2) {
                        return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_in_for, new Object[0]) + ": " + fullStr, new Object[0]);
                    }
                    for (String seg : barr) {
                        seg = seg.trim();
                        // Each part, once trimmed, must be a number or a valid variable name.
                        if (TextUtils.isEmpty(seg) || (Storage.parseInt(seg) == null && !VarNameUtil.isValidVarName(seg))) {
                            return Storage.showErrorText(this, ResourceUtil.getString(this, selvevio.yamus.autoplay.clone.R.string.f_bad_in_for, new Object[0]) + ": " + seg, new Object[0]);
                        }
                    }
                }
            } else if (code == 135 && getSelection(0) == 1) {
                String lbl = Storage.getText((TextView) this.argEdits[2]);
                if (this.choiceList == null || !this.choiceList.contains(lbl)) {
                    // An unknown goto label only warns, because the label list may not hold it
                    // yet.
                    Storage.showWarning(this, selvevio.yamus.autoplay.clone.R.string.f_goto_unknown_label, new Object[]{lbl});
                }
            }
            // When the tip call returns true, saving stops here so the tip is seen. All blocking
            // checks have already passed.
            if (varWarn && TipUtil.showTip(this, 1, selvevio.yamus.autoplay.clone.R.string.tip_local_var, 1)) {
                return false;
            }
            // The helper's check runs last, only after every local check has passed.
            return this.helper.validate();
        } catch (NullPointerException e2) {
            // Any NullPointerException during the checks becomes a generic error and blocks
            // saving.
            return Storage.showErrorText(this, "data validation error, please contact the developer to fix", new Object[0]);
        }
    }

    /**
     * Applies only to action code 47. Argument 1 is used as a SceneMode ordinal, so it must lie
     * within values() or the lookup throws. The warning shows only in Overlay mode when the scene
     * named in field 0 exists and is itself an overlay scene.
     */
    private void warnOverlayScene()
    {
        if (action.getCode() == 47)
        {
            final int as = getIntArg(1);
            final Scene.DisplayType smd = Scene.DisplayType.values()[as];
            if (smd == Scene.DisplayType.Overlay)
            {
                final String n = Storage.getText((TextView)argViews[0]);
                final BackupFileStore mdl = getSceneModel();
                if (mdl.hasScene(n) && mdl.getScene(n).isOverlayScene())
                    HelpDialog.show(this,selvevio.yamus.autoplay.clone.R.string.word_warning,selvevio.yamus.autoplay.clone.R.string.dc_non_blocking_overlay_interactive_scene);
            }
        }
    }

    /**
     * A value starting with "%" is checked only as a variable name, and i is ignored. Otherwise a
     * null i means the text did not parse as a number, and a parsed number must pass the range
     * check for this argument. On failure the result of the message call is returned; otherwise
     * true.
     */
    private boolean checkNumericArg(int argNo,String ts,Integer i)
    {
        if (ts.startsWith("%"))
            // if the value is a variable
        {
            if (!VarNameUtil.isValidName(ts))
            {
                return Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.err_bad_variable_name,ts);
            }
        }
        else if (i == null)
        {
            return Storage.showMessage(this,ts + ": " + ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.f_not_numeric_or_variable));
        }
        else if (!ValueRanges.isValidValue(argNo,i))
        {
            String magsw = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.pl_min_freq);
            return Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_unknown_value,magsw,ts);
        }

        return true;
    }

    /**
     * Field 4 is redrawn only when argument 3 of action code 65 moves.
     */
    private void handleKeyShortcut(int code,int argNo)
    {
        if (code == 65 && argNo == 3)
        {
            refreshFields(4);
        }

    }

    // text shown after an argument's value
    private String getDisplayValue(int index,int act)
    {
        // Text put after an argument's value. The unit suffix wins over the helper's default text,
        // and the result may be null, in which case nothing is appended.
        String u = ActionHelper.getUnitSuffix(act,index);
        if (u == null)
            u = helper.getDefaultText(index);

        return u;
    }

    /**
     * Reacts only to user drags. It finds which argument owns this seek bar and stops at the first
     * match.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
    {
            // if the user (rather than the app) changed it
        if (fromUser)
        {
            seekBar.requestFocus();

            if (seekBars == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null seekers");
                return;
            }

            if (valueViews == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null seekers");
                return;
            }
            if (action == null)
            {
                Log.warn("ActionEdit","onProgressChanged: null action");
                return;
            }

            // Runs to getArgCount(), so seekBars and valueViews must be at least that long. Null
            // slots are skipped rather than treated as errors.
            for (int i=0;i<action.getArgCount();i++)
            {
                if (seekBars[i] == null)
                {
                    Log.warn("ActionEdit","onProgressChanged: null seeker index " + i);
                    continue;
                }

                if (valueViews[i] == null)
                {
                    Log.warn("ActionEdit","onProgressChanged: null text view index " + i);
                    continue;
                }

                if (seekBar.equals(seekBars[i]))
                {
                    final int action = this.action.getCode();
                    String value,textToSet;

                    value = getDisplayValue(i,action);

                    // Progress starts at 0, so the shown value is progress plus the option
                    // minimum. For example, minimum 5 and progress 10 shows 15. Zoom arguments
                    // always use minimum 1, and a minimum of Integer.MIN_VALUE leaves the raw
                    // progress.
                    int rawValue = seekBar.getProgress();
                    int min = isSetZoomArg(i)?1:ActionHelper.getOptionDefault(action,i);
                    int v = rawValue;

                    if (min > Integer.MIN_VALUE)
                        v += min;

                    handleKeyShortcut(action,i);

                    boolean volDir = (i==2);
                    // Actions with a screen index show "never" when progress plus minimum reaches
                    // 600.
                    if (ActionHelper.getScreenIndex(action) != -1 && (progress + min) == 600)
                        textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_never);

                    else if (ActionHelper.isCustomAction(action))
                    {
                        // For custom actions, 0 shows "none" and reaching the option limit shows
                        // "never"; anything between shows the number.
                        if (progress == 0)
                            textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_none);
                        else
                        {
                            if ((progress + min) == ActionHelper.getOptionLimit(action,i))
                        textToSet = ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.word_never);
                            else
                                textToSet = Integer.toString(v);
                        }
                    }
                    else if (action == 47 &&  (i==3 || volDir))
                    {
                        int label;
                        switch (v)
                        {
                            case 100:
                                label = selvevio.yamus.autoplay.clone.R.string.word_centre;
                                break;

                            case 0:
                                label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_left:selvevio.yamus.autoplay.clone.R.string.word_top);
                                break;

                            case 200:
                                label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_right:selvevio.yamus.autoplay.clone.R.string.word_bottom);
                                break;

                            default:

                                if (v < 100)
                                    label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_left:selvevio.yamus.autoplay.clone.R.string.word_up);

                                else
                                    label = (volDir?selvevio.yamus.autoplay.clone.R.string.word_right:selvevio.yamus.autoplay.clone.R.string.word_down);
                                break;

                        }
                        textToSet = ResourceUtil.getString(this,label);
                    }
                    else
                        textToSet = Integer.toString(v);


                    // The unit suffix is appended to word labels such as "never" too.
                    if (value != null)
                        textToSet += value;

                    final TextView textView = valueViews[i];

                    textView.setText(textToSet);

                    // A value other than -1 names an audio stream, whose volume is set live to v
                    // so the level can be heard while dragging. saveOrRestoreVolume runs first,
                    // while the stream still has its earlier level.
                    int mut = ActionHelper.getDefaultValue(action);

                    if (mut != -1)
                    {
                        try
                        {
                            AudioManager a = (AudioManager) HelpDialog.getSystemService(this,"audio","ActionEdit","opc");

                            if (a != null)
                            {
                                saveOrRestoreVolume(true,action);

                                Storage.adjustStream(this, mut);

                                a.setStreamVolume(mut,v,AudioManager.FLAG_PLAY_SOUND);
                            }

                        }
                        catch (SecurityException e)
                        {
                            checkPermission(true);
                        }
                    }

                    helper.onSeekChanged(i,progress);
                    break;
                }
            }
        }
    }

    // ask for the permission needed to change the volume
    private void checkPermission(boolean var)
    {
        // The flag decides what a declined dialog does: true exits the editor, false runs or
        // finishes. Accepting opens system settings under request 64.
        helper.showAndHandle(DialogsKt.showNotificationListenerDialog(this),(result) -> onPermissionChecked(var,result));

    }

    private void onPermissionChecked(boolean var, com.fenvolia.taskerm.dialog.DialogResult result) throws Exception
    {
        if (result.isPositive())
            openSystemSettings(64);


        else if (var)
            exitEditor();

        else
            runOrFinish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        helper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // The base class sees every result first; only the codes it leaves unhandled reach this
        // chain.
        boolean handled = super.handleActivityResult(requestCode,resultCode,data);
        // expectingResult is cleared after every result unless a branch sets this.
        boolean keepFlag = false;

        if (!handled)
        {
            if (requestCode == 61)
            {
                runOrFinish();
            }
            else if (requestCode == 64)
            {
                if (!AccessSettings.isDndAccessEnabled(this))
                    exitEditor();
            }
            else if (requestCode == 62)
            {
                ResultHandler.handleResult(this,resultCode,data);

                runOrFinish();
            }
            else if (requestCode == 63)
            {
                if (resultCode == RESULT_OK)
                {
                    SceneBundle bc = new SceneBundle(data.getBundleExtra("item"));

                    final ListItem2 li = new ListItem2(bc);
                    final GridMode ab = action.getGrid();

                    // -1 means the new item is appended. Afterwards the index points at the last
                    // item, so the enable or disable step below and the focus both land on it.
                    if (editingArgNo == -1)
                    {
                        // it's an append
                        ab.addItem(li); // append the new item
                        updateListVisibility();

                        scrollView.fullScroll(View.FOCUS_DOWN);

                        editingArgNo = ab.getItemCount()-1; // set to give it focus
                    }
                    else
                        ab.getItems().set(editingArgNo,li);

                    if (li.isEnabled())
                        ab.enableItem(editingArgNo);
                    else
                        ab.disableItem(editingArgNo);

                    // Committed once, after the item and its enabled state are both set.
                    ab.notifyChanged();
                }
            }
            else if (requestCode == 60)
            {
                // Needs both RESULT_OK and the "el" extra; a present but null bundle is only
                // logged.
                if (resultCode == RESULT_OK && data.hasExtra("el"))
                {
                    Bundle b = data.getBundleExtra("el");
                    if (b == null)
                    {
                        Log.error("ActionEdit","no result bundle");
                    }
                    else
                    {
                        SceneBundle cb = new SceneBundle(b);
                        SceneElement se = SceneElement.fromBundle(cb);

                        // the element, in its saved text form, goes in the content field
                        Storage.setText(argEdits[3],se.pack(0).serialize(0));
                    }
                }

            }
            else if (requestCode == 6)
            {
                if (resultCode == RESULT_OK)
                {
                    final AppArgs ss = new AppArgs(new SceneBundle(data.getBundleExtra("ssc")));
                    final int type = action.getArgType(editingArgNo);

                    // For type 2 arguments, action 173 has its whole table replaced by the
                    // returned rows in order, while other actions get the three script values.
                    // Fields are redrawn only when applyOptionChange did not already do so.
                    if (type == 2)
                    {
                        if (action.getCode() == 173)
                        {
                            AppArg t = action.getAppArg(editingArgNo);
                            t.clear();

                            for (int i=0;i<ss.getCount();i++)
                                t.add(ss.getName(i),ss.getValue(i),ss.getType(i));

                        }
                        else
                            action.getAppArg(editingArgNo).set(ss.getFirst(),ss.getSecond(),ss.getThird());

                        if (!applyOptionChange(editingArgNo))
                            refreshFields(editingArgNo);

                        if (action.getCode() == 18)
                            TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_kill_app,1);
                    }
                    else
                    {
                        // For action 344, argument 1 gets the text in its field only; the action's
                        // own value is left alone.
                        if (action.getCode() == 344 && editingArgNo == 1)
                            Storage.store(argViews[editingArgNo],ss.getFirst());
                        else
                        {
                            action.setArg(editingArgNo, ss.getFirst());
                            setupDefaultArg(action, editingArgNo);
                        }
                    }
                }
            }
            else if (requestCode == 7)
            {
                if (resultCode == RESULT_OK)
                {
                    String path = data.getExtras().getString("path");

                    final int action = this.action.getCode();

                    // Actions 118 and 116 pick a directory; argument 0 of action 420 sets the
                    // other flag.
                    boolean dir = (action == 118 || action == 116);
                    boolean nf = (action == 420 && editingArgNo == 0);

                    applyPickedFile(path,ActionSpecs.getOptionLabel(action,editingArgNo),dir,nf);
                }
            }
            else if (requestCode == 59)
            {
                TipUtil.showTip(this,selvevio.yamus.autoplay.clone.R.string.tip_js_edit);
            }
            else if (requestCode == 56)
            {
                if (resultCode == RESULT_OK)
                    HelpDialog.show(this,selvevio.yamus.autoplay.clone.R.string.word_warning,selvevio.yamus.autoplay.clone.R.string.dc_device_admin_uninstall);
            }
            else if (requestCode == 5)
            {
                if (resultCode == RESULT_OK)
                {
                    Bundle b = data.getBundleExtra("actisss");
                    if (b == null)
                    {
                        Log.warn("ActionEdit","oar: null action bundle");
                    }
                    else
                    {
                        Action a = new Action(new SceneBundle(b));
                        // Only a switch action opened from a picker list passes false here.
                        boolean subsequent = !hasPickerList() || !ActionHelper.isSwitchAction(action.getCode());
                        action.getBundle().setAction(getSceneModel(),getPackageManager(),editingArgNo,a,subsequent);

                        loadActionData();
                    }
                }

            }
            else if (requestCode == 3)
            {
                if (resultCode == RESULT_OK)
                {
                    // The path comes from selectedFile, not from the result intent.
                    action.setArg(editingArgNo, selectedFile.getPath());
                    refreshFields(editingArgNo);
                }
            }
            else if (requestCode == 55)
            {
                if (resultCode == RESULT_OK)
                {
                    String s = data.getDataString();

                    // A missing data string clears the field instead of leaving the old text.
                    if (s == null)
                        s = "";

                    argViews[editingArgNo].setText(s);
                }
            }
            else if (requestCode == 58 || requestCode == 4)
            {
                if (resultCode == RESULT_OK)
                {
                    if (action == null)
                        Log.warn("ActionEdit","oar: icon select: no action");
                    else if (editingArgNo == -1)
                        Log.warn("ActionEdit","oar: icon select: no editingArgNo");
                    else
                    {
                        // Request 58 sets the argument's icon, and a null icon clears it. Request
                        // 4 sets the list item's icon at editingArgNo and passes a null icon
                        // through.
                        TaskIcon i = ImageSelect.getResult(data);
                        if (requestCode == 58)
                        {
                            if (i == null)
                                action.setIconArg(editingArgNo, null);

                            else
                                action.setIconArg(editingArgNo,i);

                            refreshFields(editingArgNo);

                            // The tip shows only for a switch action with an icon while enabled,
                            // and when the icon is uncoloured or has a colour other than 0 and -1.
                            boolean colourTip = (i != null && Storage.isPostLollipop() && ActionSpecs.isSwitchAction(action.getCode())
                                    && (!i.isColored() || (i.getColorValue() != 0 && i.getColorValue() != -1)));

                            if (colourTip)
                                TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_notification_icon_colour,1);

                        }
                        else
                        {
                            action.getBundle().setIcon(getPackageManager(),editingArgNo,i);

                            if (ActionSpecs.isSwitchAction(action.getCode()) && Storage.isPostLollipop())
                            {
                                TipUtil.showTipWithFlag(this,1,selvevio.yamus.autoplay.clone.R.string.tip_notification_action_icons,1);
                            }
                        }
                    }
                }
            }
            else if (requestCode == 53)
            {
                if (resultCode == RESULT_OK)
                {
                    // A missing data intent is logged and then reported like an image that could
                    // not be found.
                    String path = null;
                    if (data == null)
                        Log.error("ActionEdit","imageSelectResult: no data intent");
                    else
                        path = Storage.queryColumn(getContentResolver(), data.getData(),"_data");


                    if (path == null)
                        Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_cant_find_image);
                    else
                    {
                        path = Storage.normalisePath(path, true);

                        argViews[editingArgNo].setText(path);

                        action.setStringArg(editingArgNo,path);

                        updateDefaultField();
                    }
                }
            }

            else if (ContactPicker.isRequest(requestCode))
            {
                final int actionCode = action.getCode();

                // Contact picker type: 2 for actions 95 and 99, 1 for 41, 250 and 111, and 0 for
                // all others.
                int typeFlag = 0;
                switch (actionCode)
                {
                    case 95:
                    case 99:
                        typeFlag = 2;
                        break;

                    case 41:
                    case 250:
                    case 111:
                        typeFlag = 1;
                        break;
                }

                if (!ContactPicker.handleResult(requestCode,resultCode,data,getContentResolver(),argViews[editingArgNo],typeFlag,true))
                    Storage.showWarning(this,selvevio.yamus.autoplay.clone.R.string.f_cant_get_contact_data);

            }
            else if (requestCode == 52)
            {
                if (resultCode == RESULT_OK)
                {
                    int ringtoneType = getRingtoneType(action.getCode());
                    Bundle extras = data.getExtras();

                    if (extras != null)
                    {
                        String title = RingtonePicker.getTitle(this,ringtoneType,RingtonePicker.fromExtras(extras),true);
                        Log.debug("ActionEdit","--------title: " + title);

                        if (title == null)
                            title = "";

                        argViews[editingArgNo].setText(title);
                    }
                }
            }
            else if (requestCode == 51)
            {
                // Plugin results always edit argument 0, even when cancelled.
                editingArgNo = 0;

                if (resultCode == RESULT_OK)
                {
                    Bundle bundle = DataSource.getBundle(data);

                    if (bundle != null)
                    {
                        if (DataSource.isSizeOk(bundle))
                        {
                            if (PluginHost.Extras.hasTimeout(bundle))
                            {
                                // A requested timeout is applied only when argument 3 was not
                                // edited and is unset or 0. Milliseconds are cut to whole seconds
                                // and then clamped, e.g. 90500 ms gives 90 s, or 60 s under a
                                // limit of 60. The timeout extra is removed either way before the
                                // bundle is stored.
                                IntArg timeoutArg = action.getIntArg(3);

                                // only apply the plugin's requested timeout if the user hasn't set one
                                if (!argEdited[3] && (!timeoutArg.isSet() || timeoutArg.getValue() == 0))
                                {
                                    int min = ActionHelper.getOptionDefault(action.getCode(),3);
                                    int max = ActionHelper.getOptionLimit(action.getCode(),3);
                                    int requestedMs = PluginHost.Extras.getTimeoutMs(bundle);
                                    int seconds = requestedMs / 1000;

                                    if (seconds < min)
                                        seconds = min;
                                    else if (seconds > max)
                                        seconds = max;

                                    Log.debug("ActionEdit","timeout req " + requestedMs + "ms min: " + min + "s max " + max + "s used: " + seconds + "s");

                                    action.setIntArg(3,seconds);
                                }

                                PluginHost.Extras.removeTimeout(bundle);
                            }
                            else
                                action.setIntArg(3,0);

                            action.setBundleArg(0,bundle);
                            DataSource.applyPluginData(action,action.getCode(),DataSource.DataCategory.Action);
                            refreshFields(-1);
                        }
                        else
                            Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_plugin_data_too_large);
                    }
                }
                else if (resultCode == 0)
                    Log.debug("ActionEdit","Cancelled");
                else
                    Log.debug("ActionEdit","R: " + resultCode);
            }
            else if (requestCode == 50)
            {
                // Success is result code 1, or 0 from the "com.svox.classic" engine. Code -2
                // starts a data install under request 57 and keeps expectingResult; any other code is
                // shown to the user.
                if (resultCode != 1 && !(currentText != null && currentText.equals("com.svox.classic") && resultCode == 0))
                {
                    if (resultCode == -2)
                    {
                        Storage.showInfo(ActionEdit.this,selvevio.yamus.autoplay.clone.R.string.actionedit_installing_tts_data);

                        Intent install = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");

                        startActivitySafely(install,57);

                        keepFlag = expectingResult;
                    }
                    else
                        Storage.showMessage(ActionEdit.this,ResourceUtil.getString(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_check_failed) + ": " + resultCode);
                }
                else
                {
                    if (data == null)
                        Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_info_null);
                    else
                    {
                        if (data.getExtras() == null)
                            Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_data_extras_null);
                        else
                        {
                            // The available-voices list is tried first. The data-files list is
                            // used only when that gives nothing, with duplicates dropped and order
                            // kept.
                            if (data.hasExtra("availableVoices"))
                            {
                                Log.debug("ActionEdit","try get voices from EXTRA_AVAILABLE_VOICES");

                                cachedNames = data.getStringArrayListExtra("availableVoices");

                            }

                            if (Storage.isEmpty(cachedNames))
                            {
                                Log.debug("ActionEdit","no voices so far...");

                                if (data.hasExtra("dataFilesInfo"))
                                {
                                    Log.debug("ActionEdit","try get voices from EXTRA_VOICE_DATA_FILES_INFO");
                                    String[] arr = data.getStringArrayExtra("dataFilesInfo");

                                    if (!Storage.isEmpty(arr))
                                    {
                                        Log.debug("ActionEdit","array empty");
                                        cachedNames = new ArrayList<>();

                                        for (String str : arr)
                                        {
                                            Log.debug("ActionEdit","found file: " + str);

                                            if (!cachedNames.contains(str))
                                                cachedNames.add(str);
                                        }
                                    }
                                }
                            }

                            if (Storage.isEmpty(cachedNames))
                                Storage.showError(this,selvevio.yamus.autoplay.clone.R.string.f_tts_engine_no_voices);

                            else
                            {
                                // Field 1 is redrawn before it becomes the edited argument and the
                                // locale dialog opens.
                                refreshFields(1);
                                editingArgNo = 1;

                                showTtsLocaleDialog();
                            }
                        }
                    }
                }
            }
        }

        // Every result clears expectingResult except the path that starts a data install.
        expectingResult = keepFlag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed, and the editor stays open, while ensurePermissions() reports
            // false.
            if (!ensurePermissions())
                return true;
        }

        return super.onKeyDown(keyCode,e);
    }

		/**
		 * Runs the edited action once every needed grant is in place. Returns true when
		 * runOrFinish was called right away, and false when it waits on a dialog or another
		 * activity or when validation fails.
		 */
		private boolean checkPermissions() {

			if (validateInput()) {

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
								if (!expectingResult)
									runOrFinish();
							} else
								runOrFinish();
						}
					}, R.string.dt_need_device_admin, ResourceUtil.getString(this, R.string.dc_need_device_admin), R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);

				} else if (action != null && ActionSpecs.isSupported(this, action) && MyAccessibilityService.isAvailable() && !MyAccessibilityService.isRunning(this)) {

					ConfirmDialog.create(this, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								// yes
								expectingResult = true;
								MyAccessibilityService.openSettings(ActionEdit.this);

							} else
								runOrFinish();
						}
					}, R.string.dialog_title_need_accessibility, ResourceUtil.getString(this, R.string.dc_need_accessibility), R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);

				} else if (action != null && action.getRequiredPermissions(this, null).containsKey(Manifest.permission.SYSTEM_ALERT_WINDOW) && !PermissionIntents.canDrawOverlays(this)) {
					// Overlay, write-settings and VPN consent screens all share request code 61.
					startActivitySafely(PermissionIntents.getManageOverlayIntent(this), 61);

				} else if (action != null && action.getRequiredPermissions(this, null).containsKey(Manifest.permission.WRITE_SETTINGS) && !PermissionIntents.hasSystemPermissions(this)) {
					startActivitySafely(PermissionIntents.getSystemPermissionsIntent(this), 61);

				} else if (action != null && action.getCode() == 173) {

					try {
						// A null intent means VPN consent is already held, so the action can run
						// at once.
						Intent intent = VpnService.prepare(this);
						if (intent == null) {
							runOrFinish();
							return true;
						}
						Log.debug("ActionEdit", "request VPN access");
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
				} else if (action != null && action.getCode() == 902 && !action.getBoolArg(3).getValue()) {
					String message = ResourceUtils.getString(this, R.string.dc_notify_get_location_2, ResourceUtils.getString(this, R.string.an_get_current_location));
					helper.showWithCallback(DialogsKt.showOkDialogById(this, R.string.tip_dialog_title, message), dialogResult -> {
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
							String path = action.getStringArg(ai).getValue();
							// Only absolute paths are checked; a value that is a valid variable
							// name is resolved later, so its access cannot be judged here.
							if (path.startsWith(File.separator) && !VarNameUtil.isValidVarName(path)) {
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
				} else if (action != null && action.getCode() == 312 && !AccessSettings.isDndAccessEnabled(this)) {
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
				startActivitySafely(AccessSettings.getDndSettingsIntent(), id);
				if (!expectingResult)
					runOrFinish();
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
				SceneElement.ElementType kind = SceneElement.ElementType.values()[kindIndex];

				SceneElement el = null;
				// Non-empty text in argument 3 is an existing element to modify; empty text means
				// a new element of the chosen kind.
				if (existing.length() > 0) {
					// modify existing
					try {
						el = SceneElement.fromBundle(SceneBundle.fromXml(existing));
					} catch (Exception e) {
						el = null;
						AppPrefs.showMessage(this, "oops: " + e.toString());
					}

					if (el == null)
						AppPrefs.showMessage(this, "oops");
					else if (el.getType() != kind) {
						// old element overrides chosen type

						// find index for actual type
						SceneElement.ElementType[] ks = SceneElement.ElementType.values();
						int index = 0;
						// Counts up to the position of the element's real kind; if the kind is
						// absent, index ends at ks.length.
						for (int i = 0; (i < ks.length) && ks[i] != el.getType(); i++)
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
								.putExtra("el", el.pack(0).toBundle())
								.putExtra("sc", scene.pack(0).toBundle())
								.putExtra("flags", flags),
						SCENE_SAVE_ELEMENT_ID);
			}
		}

		private void launchForResult(Intent intent, int requestCode) {
			startActivitySafely(intent, requestCode);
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
					if (!action.getIntArg(i).isSet())
						ok = true;
				}

				if (!ok && type == 2) {
					AppArg table = action.getAppArg(i);
					ok = table.getCount() > 0;
					if (ok) {
						String sel = table.getPackageName();
						ok = VarNameUtil.isValidVarName(sel);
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
				Storage.setText(argEdits[3], "");
			} else if (code == 314 && argIndex == 0) {
				refreshFields(2);
				refreshFields(4);
				refreshFields(5);
				refreshFields(8);
				refreshFields(9);

				if (getSelectedInput() == AuthType.Biometric) {
					if (DeviceInfo.isKeyguardSecure(this)) {
						RxHelper.subscribe(DialogsKt.showWarningWithCode(this, 28), this);
					}
				}

				if (getSelectedInput() == AuthType.Credentials) {
					KeyguardManager kmgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// The platform returns null here when no secure lock screen is set up, which
					// is the case the tip warns about.
					if (kmgr != null && kmgr.createConfirmDeviceCredentialIntent("bla", "blu") == null) {
						TipToaster.show(this, 1, R.string.tip_no_credentials_set_up, 1);
					}
				}

			} else if (TestTypes.isTest(code) && position == 0) {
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
						int kind = RingtonePicker.forSpinnerValue(position);
						String title = RingtonePicker.resolve(this, kind, name);
						if (title == null) {
							action.setValue(1, "");
							refreshFields(1);

						}
					}

					if (code == 192) {
						// alter 3rd kind arg automatically
						int ringtoneType = RingtonePicker.forSpinnerValue(position);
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
					action.getAppArg(1).clear();
				else if (!Storage.isPostLollipop())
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
				if (TestTypes.isTest(code))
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
            ActionBarUtil.addActionItem(this, 8, menu, R.string.word_action, R.attr.iconEdit, 1);

			// Item 7777 appears only when the action has a help key; its selection is handled
			// under the same id.
			if (action != null && action.getHelpKey() != null)
				ActionBarUtil.addActionItem(this, 7777, menu, R.string.ml_help, R.attr.iconHelp, 0);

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
						onHelpResult(false);
					}
                    return true;
				case android.R.id.home:
					// Going up runs the permission chain, which either runs the action or finishes
					// the screen.
					checkPermissions();
					return true;

                case 8:
					// Cleared so the edit dialog opens with no code preselected.
					editingArgNo = -1;
					showEditDialog();
                    return true;
                default:
                    return showHelpItem(item, "help/ah_index.html", "activity_actionedit.html");
            }
        }

		private void onHelpResult(Boolean result) {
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
							|| getSceneModel().hasScene(name)
							|| Layouts.isBuiltinSceneName(name);
		}

		private SceneElement.ElementType findValue(String dvdSetName, String elementName)
		{
			SceneElement.ElementType kind = null;
			if (this.dvdSetName != null && this.dvdSetName.equals(dvdSetName)) {
				// Each entry must have the form "name::dvd::KIND", with KIND the exact name of an
				// ElementKind constant, or split and valueOf will throw. Returns null when no
				// entry or scene element matches.
				for (String entry : dvdEntries) {
					String parts[] = entry.split("::dvd::");
					if (parts[0].equals(elementName)) {
						kind = SceneElement.ElementType.valueOf(parts[1]);
						break;
					}
				}
			} else {
				BackupFileStore index = getSceneModel();

				if (index.hasScene(dvdSetName) && index.getScene(dvdSetName).hasElement(elementName))
					kind = index.getScene(dvdSetName).getElement(elementName).getType();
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
						for (int code : SceneElement.codesFor(SceneElement.ElementType.valueOf(parts[1]))) {
							if (code == actionCode) {
								names.add(parts[0]);
								break;
							}
						}
					}
				}
			} else {
				BackupFileStore sceneIndex = getSceneModel();

				if (sceneIndex.hasScene(setName)) {
					names = sceneIndex.getScene(setName).getElementNames(actionCode);
				} else
					names = new ArrayList<String>();
			}

			return names;
		}

		private int getParam0() { return getArgInt(0); }

		/**
		 * The mode of the alarm action (165), chosen in spinner 0.
		 */
		private ActionSpecs.AlarmAction getAlarmMode() { return ActionSpecs.AlarmAction.values()[getArgInt(0)]; }

		private List<String> getSortedNames()
		{
			BackupFileStore index = getSceneModel();
			List<String> list;

			list = index.getSceneNames(-2, Scene.SortOrder.Alpha);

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
			return ArgLabels.hasValue(getArgInt(2));
		}

		private boolean isParam2Eq()
		{
			return ArgTitles.hasValue(getArgInt(2));
		}

		private boolean isMoveAction()
		{
			// Argument 2 must be a valid ordinal of CameraOp or this index throws.
			CameraActions.CameraAction op = CameraActions.CameraAction.values()[getArgInt(2)];
			return
					op == CameraActions.CameraAction.MoveToMarker
							|| op == CameraActions.CameraAction.MoveToMarkerAnimated
							|| op == CameraActions.CameraAction.MoveToPoint
							|| op == CameraActions.CameraAction.MoveToPointAnimated
							|| op == CameraActions.CameraAction.SetZoom;
		}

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
					Storage.setText(ActionEdit.this.argEdits[editingArgNo], ColourUtil.toHexString(data.getInt("colour")));
				}
			}
		}, deflt).show(this);
	}

	private void showChoiceDialog(int index, int title, String[] items, int emptyMessage)
	{
		showChoiceDialogFull(index, title, items, emptyMessage, false);
	}

	private void showChoiceDialog(int index, int title, Collection<String> items, int emptyMessage)
	{
		showCollectionDialog(index, title, items, emptyMessage);
	}

	/**
	 * The accept chain (checkPermissions): true when the action was returned or run at once.
	 */
	private boolean ensurePermissions()
	{
		return checkPermissions();
	}

	private void showChoiceDialogFull(final int index, int title, String[] items, int emptyMessage, boolean quickSearch)
	{
		editingArgNo = index;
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

	private void showCollectionDialogCallback(final int index, int title, Collection<String> names, int emptyMessage, boolean quickSearch, final io.reactivex.functions.Consumer<Integer> task)
	{
		// A null collection is ignored silently, and editingArgNo is left unchanged.
		if (names == null)
			return;

		editingArgNo = index;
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
				if(msg.what == 1 && resolveInfos != null)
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
						// The flag stays set only when the engine's check activity was started.
						if(!ActionEdit.this.expectingResult)
							Storage.showWarning(ActionEdit.this, R.string.f_engine_not_found);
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
				if(msg.what == 1 && resolveInfos != null)
				{
					Bundle data = msg.getData();
					String text = data.getString("text");
					// Relies on selectedIndex from the engine dialog. The stored value has the
					// form "package:locale".
					String pkgName = resolveInfos.get(selectedIndex).activityInfo.packageName;
					argEdits[editingArgNo].setText(pkgName + ':' + text);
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
					argEdits[editingArgNo].setText(text);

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
				SceneContent warning = null;
				final int code = action.getCode();
				// Only names outside the action's fixed values are checked against the scene
				// model. If a warning is raised, the field keeps its old text.
				if(ActionHelper.hasParamValue(code, index) && !ActionHelper.containsValue(name, code, index))
				{
					final BackupFileStore model = getSceneModel();
					if(model.hasScene(name))
						warning = ActionHelper.buildScreenContent(getResources(), code, index, model.getScene(name));
					else
						warning = new SceneContent(R.string.f_unknown_scene, new String[]{name});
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
					VarNameUtil.listVariables(ActionEdit.this, nums, false);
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
					name = VarNameUtil.builtinName(varNum);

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

	@Override public BackupFileStore getSceneModel()
	{
		// Every mode reads the one shared store.
		return BackupFileStore.get(this);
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
			if(ActionSpecs.hasScreen(code))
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
					|| (ActionSpecs.isSwitchAction(code) && MyAccessibilityService.isAvailable()));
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
			ElementListAdapter dragAdapter = grid.createAdapter(this, dragHelper, ElementListAdapter.Mode.Build, null);
			actionList.setAdapter(dragAdapter);
			bindChoiceMode(dragAdapter);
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
		action.getGrid().notifyChanged();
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
			EditHandler handler = new EditHandler(ActionEdit.this, editingArgNo);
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
		helper.onPermissionsResult(requestCode, permissions, grantResults);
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
			dialog.setup(false, mode != RunMode.None, ActionSpecs.indexOfCode(ActionSpecs.getSpecCode(action.getCode())));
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

    // Sets up a new action for the chosen code and shows the tip or warning that belongs to it.
    private void applyCode(int code) {
        boolean showScrollView = true;
        if (code != -1) {
            helper.setActionCode(code);
            helper.checkPermissions(code);

            com.fenvolia.taskerm.util.ActionChecks.check(this, code);
            // While an arg is being edited, the chosen code only relabels that arg; the current
            // action is kept.
            if (editingArgNo != -1) {
                argEdits[editingArgNo].setText(ActionSpecs.getLabel(code));
            } else {
                if (action != null) {
                    // The previous action's volume state is handled before it is replaced, using
                    // the old code.
                    saveOrRestoreVolume(false, action.getCode());
                }
                action = new Action(code);

                // Codes 38 and 40 only request permissions; showScrollView is false, so the scroll
                // view is not made visible for them.
                if (code == 38 || code == 40) {
                    ensurePermissions();
                    showScrollView = false;
                } else {
                    invalidateOptionsMenu();
                    computeSelectableItems();
                    if (code == 35 || code == 37) {
                        // Codes 35 and 37 start with an empty condition; checkCondition later
                        // insists one is entered.
                        action.setConditions(new FlowTarget(new EmptyFlow()));
                    } else if (code == 130) {
                        // Arg 1 starts out as the variable %priority rather than a literal number.
                        argIsVariable[1] = true;
                        action.getIntArg(1).setVariable("%priority");
                    } else if (code == 256)
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_ringer_vibrate, 1);
                    else if (code == 235)
                        TipUtil.showTip(this, R.string.tip_custom_setting_getting_started_find);
                    else if (code == 915) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_setcpu_general, 1);
                    } else if (code == 95 || code == 97) {
                        TipUtil.showTip(this, R.string.tip_call_diversion);
                    } else if (code == 733) {
                        TipUtil.showTip(this, R.string.tip_end_call_not_official_until_p);
                    } else if (code == 150) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_keyguard, 1);
                    } else if (code == 3877) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_plugin_apndroid, 1);
                    } else if (code == 3155) {
                        TipUtil.showTip(this, R.string.tip_plugin_newsrob);
                    } else if (code == 1221) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_plugin_ase, 1);
                    } else if (code == 42) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_send_data_sms, 1);
                    } else if (code == 444) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_strobe, 1);
                    } else if (code == 525 || code == 536 || code == 538) {
                        HelpDialog.show(this, R.string.warning_dialog_title, R.string.tip_old_notify);
                    } else if (code == 118 || code == 116 || code == 117) {
                        HelpDialog.show(this, R.string.warning_dialog_title, R.string.tip_old_http);
                    } else if (com.fenvolia.taskerm.util.ApiLevel.isOreoOrAbove() && code == 523) {
                        TipUtil.showTipWithFlags(this, 1, R.string.tip_notify_needs_category, 1);
                    } else if (helper.hasCustomTip(code)) {
                        helper.showCustomTip();
                    } else if (code == 113 && Storage.isTetherRestricted()) {
                        HelpDialog.show(this, R.string.an_tether_wifi, R.string.dc_tether_wifi);
                    } else {
                        ActionHelper.canStop(code);
                    }

                    refreshFields(-1);
                    setupPickerList();
                    maybeShowHelp();
                    if (action.getArgCount() > 0) {
                        // When the first arg has type 2, editing starts on arg 0 at once with the
                        // app picker (request code 6). Auto-select is on only for code 20.
                        if (action.getArgType(0) == 2) {
                            editingArgNo = 0;
                            boolean autoSelect = action.getCode() == 20;
                            startActivitySafely(AppSelect.createIntent(true, action.getCode() == 20, false, false, autoSelect, true, null, null), 6);
                        }
                    }
                }
            }
        }
        if (showScrollView)
            scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrop(DragHelper.DropTarget target, int clickOrDragStartIndex)
    {
        List<Integer> indices;

        // In selection mode every selected row is moved or deleted, and selection mode ends first.
        // Otherwise only the dragged row is affected.
        if (inSelectionMode())
        {
            indices = ((MultiChoiceAdapter) actionList.getAdapter()).getCheckedPositions();
            finishSelectionMode();
        }
        else
        {
            indices = new LinkedList<Integer>();
            indices.add(dragHelper.getTouchRow());
        }

        if (target == DragHelper.DropTarget.DropBin)
            deleteItems(indices);
        else
        {
            int dropIndex = clickOrDragStartIndex;

            // A drop index of -1 means there is no valid target, and nothing is moved.
            if (dropIndex != -1)
                moveItemsTo(indices, dropIndex);
        }
    }

    private void deleteItems(List<Integer> indices)
    {
        action.getGridModel().removeItems(indices);

        resetAndRefresh();
    }

    private void moveItemsTo(List<Integer> indices, int dropIndex)
    {
        action.getGridModel().moveItems(indices, dropIndex);

        resetAndRefresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        releaseResources();
    }

    private void releaseResources()
    {
        if (dragHelper != null)
        {
            dragHelper.release();

            dragHelper = null;
        }

        iconView = null;
        // resolveInfos and cachedNames are static, so clearing them here clears them for every
        // instance, not just this one.
        resolveInfos = null;
        cachedNames = null;
        camera = null;
        session = null;
        continueLayout = null;
        autoCheckBox = null;
        labelEdit = null;
        extraLayout = null;
        scrollView = null;
        listBuilderLayout = null;
        actionList = null;
        dvdEntries = null;
        action = null;
        savedState = null;
        choiceList = null;

        helper.release();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a seek bar drag takes focus away from the text field being edited.
        View down = getFocusedEdit(action);
        if (isFocusedView(down))
            down.clearFocus();

    }

    protected boolean checkCondition(int code) {
        if (hasPendingEdit())
            return super.validateArgs(false, true);
        else if (code == 35 || code == 37) {
            return Storage.showWarning(this, R.string.f_enter_condition);
        } else
            return true;
    }

    public void updateVisibility() {
        int code = (action == null) ? -1 : action.getCode();
        // The test button is hidden for codes 300, 40 and 38, and whenever a run mode is active.
        super.setTestButtonVisibility((code != 300 && code != 40 && code != 38 && mode == RunMode.None) ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    private void runAction() {
        if (validateInput()) {
            setActionFromUI();
            Action[] actions = new Action[1];
            actions[0] = action;
            // The action is run alone, at the widget's default priority. setActionFromUI runs
            // first so the latest field values are used.
            ExecuteService.start(this, actions, TaskerAppWidgetConfigure.getDefaultPriority(this), true);
        }
    }

    private void showPopupMenu(View anchorView, final EditText text) {
        PopupMenu popup = new PopupMenu(this, anchorView);
        final int[] values = ColourPalette.getColours();
        for (int i = 0; i < values.length; i++)
            popup.addItem(i, ColourPalette.toColourString(i), new android.graphics.drawable.ColorDrawable(values[i]), 0, ListPopup.PopupGravity.Bottom);
        popup.setOnDismissListener(new ListPopup.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                // A cancelled popup leaves the text unchanged. Item ids are palette indices, so
                // the selected index maps straight back to a colour.
                if (!menu.isCancelled()) {
                    Storage.setText(text, ColourPalette.toColourString(menu.getSelectedId()));
                }
            }
        }).show();
    }


    private void showFunctions(String query, final EditText field) {
        final List<String> names = new ArrayList<String>();
        final List<Integer> mods = new ArrayList<Integer>();
        final List returnClasses = new ArrayList();
        final List argTypes = new ArrayList();

        ObjectRefs.RefResult ref = ObjectRefs.resolve(pickContext(), query, ObjectRefs.RefKind.Both, null, null, null, extraMappings, "listFuncs");

        ObjectRefs.listFunctions(pickContext(), ref, names, returnClasses, argTypes, mods, extraMappings);

        int colourV = ThemeSettings.getAttrColor(this, android.R.attr.textColorPrimary, "text");
        int colourX = DeviceUtil.resolveColour(this, R.attr.colourRed, "ActionEdit/sjf2");

        if (names.isEmpty()) {
            Storage.showToast(this, R.string.f_nothing_found);
        } else {
            String[] items = new String[names.size()];
            int[] stutus = new int[names.size()];

            // names, returnClasses, argTypes and mods are filled in parallel by listFunctions, so
            // index i refers to the same function in all four.
            for (int i = 0; i < names.size(); i++) {
                String newToken = null;
                // An entry named like the resolved reference is shown as "new", with the
                // abbreviated type name in its signature.
                if (names.get(i).equals(ref.name)) {
                    names.set(i, "new");
                    if (ref.typeName != null)
                        newToken = ObjectRefs.abbreviateClassName(ref.typeName);
                }
                items[i] = ObjectRefs.formatSignature((Class) returnClasses.get(i), (List) argTypes.get(i), newToken);
                int mod = mods.get(i);
                // Entries with the lowest modifier bit set use the normal text colour; all others
                // are drawn in red.
                boolean usable = ((mod & 1) > 0);
                stutus[i] = usable ? colourV : colourX;
            }
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            int index = msg.getData().getInt("index");
                            // The chosen value is the name and signature joined by a newline, and
                            // it is stored in arg 2 as well as in the field.
                            String choice = names.get(index) + "\n" + items[index];
                            Storage.setText(field, choice);
                            ActionEdit.this.action.setArg(2, choice);
                            // Args 3 to 9 are refreshed for the new function. Hidden ones are
                            // cleared so no stale values remain, and focus goes to arg 3 if it is
                            // shown.
                            for (int i = 3; i <= 9; i++) {
                                refreshFields(i);
                                if (ActionEdit.this.argEdits[i].getVisibility() != View.VISIBLE) {
                                    Storage.setText(ActionEdit.this.argEdits[i], "");
                                } else if (i == 3)
                                    ActionEdit.this.argEdits[3].requestFocus();
                            }
                            refreshFields(0);
                            if (ActionEdit.this.argEdits[0].getVisibility() == View.VISIBLE)
                                ActionEdit.this.argEdits[0].requestFocus();
                            else
                                Storage.setText(ActionEdit.this.argEdits[0], "");
                            break;

                    }
                }
            }, R.string.pl_function).setItemList(names).setDescriptions(items).setColours(stutus).show(ActionEdit.this);
        }
    }

    private void showClasses(final EditText field, final boolean member) {
        String[] cnames = ObjectRefs.getClassNames(pickContext());
        final List<String> names = new ArrayList<String>(), classes = new ArrayList<String>();
        int[] stutus = new int[cnames.length];

        int colourV = ThemeSettings.getAttrColor(this, android.R.attr.textColorPrimary, "text");
        int colourX = DeviceUtil.resolveColour(this, R.attr.colourRed, "ActionEdit/sjfc2");

        int p = 0;
        for (String cname : cnames) {
            // Every class name must contain a dot. With none, lastIndexOf gives -1 and
            // substring(0, -1) below throws.
            int dot = cname.lastIndexOf('.');
            names.add(cname.substring(dot + 1, cname.length()));
            classes.add(cname.substring(0, dot));
            String[] ckeys = ObjectRefs.splitClassKey(cname);
            String symKey = ckeys[0];
            // Classes whose first key part has no TypeRegistry entry are drawn in red.
            stutus[p++] = TypeRegistry.lookup(symKey) == null ? colourX : colourV;
        }
        if (names.size() == 0)
            Storage.showToast(this, R.string.f_nothing_found);
        else
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            int index = msg.getData().getInt("index");
                            String theClass = classes.get(index) + "." + names.get(index);
                            final String eclass = ObjectRefs.abbreviateClassName(theClass);
                            final String theExpansion = (eclass != null) ? eclass : theClass;
                            if (member) {
                                // Only the type is replaced; the variable part of the existing
                                // declaration (kvar[1]) is kept.
                                String[] kvar = ObjectRefs.splitDeclaration(Storage.getTextString((TextView) field));
                                Storage.setText(field, ObjectRefs.toDeclarationPrefix(theExpansion) + " " + kvar[1]);
                            } else {
                                // A new class makes the chosen function and its args meaningless,
                                // so arg 2 and args 3 to 9 are cleared.
                                Storage.setText(field, theExpansion);
                                Storage.setText(ActionEdit.this.argEdits[2], "");
                                for (int i = 3; i <= 9; i++)
                                    Storage.setText(ActionEdit.this.argEdits[i], "");

                                Storage.setText(ActionEdit.this.argEdits[2], "");
                            }
                        }
                        break;
                        case 2: {
                            int index = msg.getData().getInt("index");
                            String theClass = classes.get(index) + "." + names.get(index);
                            startActivitySafely(ObjectRefs.makeViewIntent(ObjectRefs.getDocumentationUri(theClass)), 57);
                        }
                        break;
                    }
                }
            }, R.string.pl_class)
                    .setHint(R.string.tip_dialog_long_click)
                    .setItemList(names).setDescriptionList(classes).setColours(stutus).show(ActionEdit.this);
    }

    private void showItemChooser(final int id, final int index, boolean other) {
        TaskSettings settings = ObjectRefs.registry;
        int mappingCount = (extraMappings == null) ? 0 : extraMappings.size();
        List keys = settings.getNames();
        String[] more;
        if (other)
            more = ObjectRefs.getExtraNames();
        else
            more = new String[0];
        // Each extra mapping is counted once: local ones fill slots here directly, the rest go
        // into keys and are counted by mappingCount, not by keys.size(), which was read before
        // they were added. For example, 2 local and 1 other mapping, 5 names and 3 extras give 11
        // slots: 0–1 local, 2–7 the six sorted keys, 8–10 the extras.
        final String[] vars = new String[mappingCount + keys.size() + more.length];
        String[] descriptions = new String[vars.length];
        int i = 0;

        // Local names go straight into the list, the rest are sorted in with the known names
        if (extraMappings != null)
            for (Map.Entry<String, String> e : extraMappings.entrySet())
                if (VarNameUtil.isLocal(e.getKey())) {
                    vars[i] = e.getKey();
                    descriptions[i] = ObjectRefs.abbreviateClassName(e.getValue());
                    i++;
                } else
                    keys.add(e.getKey() + "\n" + e.getValue());
        // Non-local mappings are stored as "name\nclass" so they sort by name with the registry
        // names; the loop below splits them back apart at the newline.
        Collections.sort(keys);
        for (int j = 0; j < keys.size(); j++) {
            String n = (String) keys.get(j);
            String description;
            if (n.contains("\n")) {
                String[] w = n.split("\\n");
                n = w[0];
                description = w[1];
            } else {
                Class c = settings.classFor((String) keys.get(j));
                description = (c != null) ? ObjectRefs.abbreviateClassName(c.getName()) : "";
            }
            vars[i] = n;
            descriptions[i] = description;
            i++;
        }
        Class[] c = ObjectRefs.getExtraClasses();
        // more[j] is paired with c[j], so getExtraClasses() must return at least as many entries
        // as getExtraNames().
        for (int j = 0; j < more.length; j++) {
            vars[i] = more[j];
            descriptions[i] = ObjectRefs.abbreviateClassName(c[j].getName());
            i++;
        }
        if (vars.length == 0) {
            Storage.showToast(this, R.string.f_nothing_found);
        } else
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            int chosen = msg.getData().getInt("index");
                            String key = vars[chosen];
                            // An index of -1 means the focused field; if nothing has focus, the
                            // choice is dropped.
                            EditText t = (index == -1) ? getFocusedEdit(action) : argEdits[index];
                            if (t != null)
                                Storage.setText(t, key);
                            break;
                    }
                }
            }, id)
                    .setItems(vars).setDescriptions(descriptions).show(ActionEdit.this);
    }

    private void showFields(String name, final EditText field) {
        List<String> fields = new LinkedList<String>();
        List classes = new LinkedList();
        ObjectRefs.RefResult ref = ObjectRefs.resolve(pickContext(), name, ObjectRefs.RefKind.Both, null, null, null, extraMappings, "lookupFields");
        // Fields are listed only when the reference resolves to a name; otherwise the list stays
        // empty and the toast is shown.
        if (ref.name != null)
            ObjectRefs.listFields(pickContext(), ref, fields, classes);
        if (fields.isEmpty())
            Storage.showToast(this, R.string.f_nothing_found);
        else {
            String[] descriptions = new String[fields.size()];
            for (int i = 0; i < descriptions.length; i++)
                descriptions[i] = ObjectRefs.abbreviateClassName(((Class) classes.get(i)).getName());
            TemplateDialog.create(this, new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            String item = msg.getData().getString("text");
                            // A dot is added unless the text already ends with one: "%x" + "size"
                            // gives "%x.size", and "%x." gives the same.
                            if (!field.getText().toString().endsWith("."))
                                item = "." + item;
                            field.append(item);
                            break;
                    }
                }
            }, R.string.pl_field)
                    .setItemList(fields).setDescriptions(descriptions).show(ActionEdit.this);
        }
    }

    private String getDisplayName(String frameworkTaskerMapping) {
        String[] kvm = ObjectRefs.parseMapping(frameworkTaskerMapping);
        // Returns null when the mapping cannot be parsed. Only its second part is used.
        return kvm != null ? ObjectRefs.getFunctionName(kvm[1], false) : null;
    }

    private String[] getDisplayArgs(String frameworkTaskerMapping) {
        String[] kvm = ObjectRefs.parseMapping(frameworkTaskerMapping);
        return kvm != null ? ObjectRefs.getFunctionArgs(kvm[1], false) : null;
    }

    public int getInputType(int k) {
        // Code 566 always gets input type 4. Every other code, 457 included, takes its type from
        // spinner 0.
        if (k == 566)
            return 4;
        else if (k == 457)
            return InputTypes.forSpinnerValue(getSpinnerValue(0));
            return InputTypes.forSpinnerValue(getSpinnerValue(0));
    }

    private Context pickContext() {
        // The activity itself is used only while dvdSetName is set; otherwise the application
        // context is used.
        return (dvdSetName != null) ? this : this.getApplicationContext();
    }

    public void refreshArg(int code) {
        refreshFields(code);
    }

    /**
     * Redraws the rows of these arguments, for an action's edit part whose rows depend on others.
     */
    public void updateArgVisibility(int... indices) {
        for (int index : indices)
            refreshFields(index);
    }

    public void refreshArgs(int... indices) {
        updateArgVisibility(indices);
    }

    public int getRingtoneType(int k) {
        return getInputType(k);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private boolean isSpecialCode(int code, int kid) {
        // Code 188 always counts. Code 133 counts only for arg 1, and only while spinner 0 is at
        // 26.
        if (code == 188)
            return true;
        else if (code == 133 && kid == 1 && getSpinnerValue(0) == 26)
            return true;
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void bindChoiceMode(final MultiChoiceAdapter madapter) {
        actionList.setMultiChoiceModeListener(new MultiChoiceCallback(this, madapter, iconView, null, null)
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                super.onCreateActionMode(mode, menu);
                return ActionEdit.this.setActionMode(mode);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                super.onDestroyActionMode(mode);

                ActionEdit.this.setActionMode((ActionMode) null);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                switch (item.getItemId())
                {
                    case 2:
                        ActionEdit.this.deleteItems(madapter.getCheckedPositions());
                        ActionEdit.this.finishSelectionMode();
                        break;
                    case 3:
                        copySelection(ActionEdit.this.actionList);
                        break;
                    default:
                        break;
                }

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                super.prepareActionMode(mode, menu, false);
                // The delete and copy actions, ids 2 and 3, match the cases in
                // onActionItemClicked. With no checked position, the menu is not shown.
                if (checkedPosition != -1)
                {
                    ActionBarUtil.addActionItem(ActionEdit.this, 2, menu, R.string.ml_delete, R.attr.iconTrash, 1);
                    if (!madapter.getCheckedPositions().isEmpty())
                        ActionBarUtil.addActionItem(ActionEdit.this, 3, menu, R.string.ml_copy, R.attr.iconCopy, 1);
                    return true;
                }
                else
                    return false;
            }
        });
    }

    private void openItemEditor(int pos) {
        editingArgNo = pos;
        Intent intent = new Intent(this, ListItemEdit.class);
        // pos -1 opens the editor for a new item with no bundle. editingArgNo records which row
        // the result (request 63) belongs to.
        if (pos != -1)
            intent.putExtra("item", action.getGrid().getItem(pos).pack(0).toBundle());
        boolean select = false;
        GridMode sceneModel = action.getGridModel();
        if (sceneModel != null)
            select = sceneModel.showsSelect();
        intent.putExtra("showSelect", select);
        // This local mode is separate from the RunMode field of the same name. Switch actions get
        // different image selection flags.
        int mode = ActionHelper.isSwitchAction(action.getCode()) ? 36 : 383;
        intent.putExtra("imageSelectFlags", mode);
        startActivityForResult(intent, 63);
    }

}
