package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.ActionEditHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionEdit extends HasArgsEdit implements TextWatcher, AdapterView.OnItemSelectedListener, TaskerHelperListener, DragHelper.ListDragListener {

	public static void showInfo(Activity _act, String _what, String _msg) {
		HTMLView.show(_act, getHelpPath("ah", _what, _msg), -1, HTMLView.HelpType.Inform);
	}
	
	private static final String TAG = "ActionEdit";
	
	private static class EditHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a closed editor alive.
         */
        WeakReference<ActionEdit> editRef;
        int index;

        EditHandler(ActionEdit _argEdit, int _index) {
            editRef = new WeakReference<ActionEdit>(_argEdit);
            index = _index;
        }

        @Override
        public void handleMessage(Message msg) {

            ActionEdit edit = editRef.get();

            switch (msg.what) {
                case 1: {
                    Log.info(TAG, "ae exit");
                    Storage.toast(edit, R.string.button_label_ok, new Object[0]);
                    edit.stopScript();
                }
                break;
                case 2: {

                    Bundle bundle = msg.getData();

                    int line = bundle.getInt("l");

                    // The "Uncaught SyntaxError:" prefix and its surrounding spaces are stripped.
                    // For example, "Uncaught SyntaxError: Unexpected token" becomes "Unexpected
                    // token".
                    Storage.toastText(edit, bundle.getString("m").replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", ""), new Object[0]);
                    Storage.selectLine(edit.argEdits[index], line);

                    edit.stopScript();
                }
                break;
                default:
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
	private HashMap<String, String> extraMappings = null;
	private String fileName;
	private Camera cam = null;
	private Session videoCaptureActivity = null;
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
		savedState.putInt("actioncode", actionIndex);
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
    	ActionBarUtil.refresh(this, true);
    	getActionBar().show();
    	invalidateOptionsMenu();
    	super.onConfigurationChanged(_newConfig);
    }
	
	

    public void setupListBuilder() {
    	dragState.setup(this, "ActionEdit", lvListBuilder, newActionButton, null, null, null,
    			false, false, (ImageView) findViewById(R.id.scroll_up_indicator_lb), (ImageView) findViewById(R.id.scroll_down_indicator_lb), ms, this);
    }
    
    private boolean pendingFinish = false;
	

	@Override
    public void onUserLeaveHint() {
    	super.onUserLeaveHint();
		// This only marks the leave; onPause does the stop and finish once the screen is actually
		// paused.
		if (mode != RunMode.None && !startingActivity) {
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
        
        if (videoCaptureActivity != null) {
        	stopScript();
        }
        
        if (action != null) {
    		// Restores the stream volume saved for this action's code, if one was saved.
    		saveOrRestoreVolume(false, action.getCode());
    	}
        
        if (mode != RunMode.None) {
	        // Finishing is skipped while this screen is launching its own activity, so returning
	        // from that activity finds the run still in place.
	        if (!startingActivity && (pendingFinish || isFinishing())) {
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
		AudioManager am = (AudioManager) ServiceUtil.getService(this, "audio", TAG, "saveRestoreStream"); 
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

		labelEdit = (EditText) findViewById(R.id.label_edittext);
		editLabelCheckbox = (CheckBox) findViewById(R.id.label_checkbox);
		editLabelCheckbox.setOnCheckedChangeListener(checkedListener);
		labelLayout = (LinearLayout) findViewById(R.id.label_layout);
		onHelpResult(true);
        TextView tvLabelLabel = (TextView) findViewById(R.id.word_label);
        tvLabelLabel.setText(ResourceUtil.getString(this, R.string.pl_label, new Object[0]) + " ");
        
		continueOnErrorCheckBox = (CheckBox) findViewById(R.id.continue_on_error_checkbox);
        continueLayout = (LinearLayout) findViewById(R.id.continue_on_error_layout);
        Storage.setText(this, R.id.continue_on_error_label, R.string.pl_continue_task_after_action_error);
        
        llListBuilder = (LinearLayout) findViewById(R.id.list_builder_layout);
        lvListBuilder = (ListView) findViewById(R.id.list_builder);
        
        lvListBuilder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				return dragState.handleTouch(ActionEdit.this, lvListBuilder, getDragState(), _event);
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
        if (newActionButton != null) {
	        newActionButton.setOnClickListener(_v-> onAddClicked(_v));
	        if (DeviceUtil.isThemed()) {
	        	newActionButton.setColorFilter(DeviceUtil.getTintColor(this), PorterDuff.Mode.SRC_IN);
	        }
        }
        
        ms = (MyScrollView) findViewById(R.id.content_scroller);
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
        
        actionIndex = savedState.getInt("actioncode", -1);
        		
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
		
		int currentActionIndex = savedState.getInt("actionindex", -1);
		
		// There are three starts: a new action built from an index, a saved action bundle, or no
		// action at all. With no action, the pick dialog is opened only on a fresh launch, not on
		// a restore.
		if (currentActionIndex != -1) {
			action = new Action(currentActionIndex);
			computeSelectableItems();
			refreshFields(-1);
			setupPickerList();
		} else if (savedActionBundle == null) {
			if (savedInstanceState == null) {
				pendingIndex = -1;
				showEditDialog();
			}
		} else {
			action = new Action(new BundleReader(savedActionBundle));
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
			ObjectRefs.prepare(pickContext());
		}
	}
    


	private void updateListLabel() {
		Storage.setText(this, R.id.list_builder_label, (action != null && (action.getCode() == 551 || action.getCode() == 157)) ? R.string.pl_items  : R.string.word_actions);
	}

	
	private void loadActionData() {
		if (action != null)
			action.resolve(getPackageManager(), getSceneModel(), dvdSetName, null);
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
	
	public void requestValue(int index, a.b.l<String> model) {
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
	
}
