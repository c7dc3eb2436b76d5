/*
 * Activity that edits one scene element, or the scene's own properties, across a row of tabs: tab
 * 0 holds the argument rows and the geometry editor, then come an optional items tab with a list
 * builder, an optional background-element tab, and one tab per shown event with its filter and
 * task editor. onCreate takes the element and scene bundles from saved state or the launching
 * intent, finds the views, builds the rows and rebuilds the tab bar. Leaving a tab runs
 * saveTabIfValid before showTab, and back or home runs commitAndFinish, which validates, saves and
 * returns the packed element as the result. Child activities come back through onActivityResult by
 * request code, with editingArgNo naming the row or list item each request was for. Tab positions
 * map to events through countLeadingRows, isRowVisible and toArgIndex.
 */
package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvolia.taskerm.util.FileUriProvider;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SceneEditElement extends HasArgsEdit implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, DragHelper.ListDragListener {
	/**
	 * Uses the position of spinner 1 as an ordinal into SourceType; every caller reaches it only
	 * when the element is a web element.
	 */
	private FileSourceSettings.SourceType getFileSourceType() {
		return FileSourceSettings.SourceType.values()[getSpinnerPosition(1)];
	}

	/**
	 * The element being edited; it is rebuilt from the returned bundle after a doodle edit
	 * (request 51) and packed into both the result and the saved state.
	 */
	private SceneElement element;
	private Scene scene;
	private String elementName;
	/**
	 * Bit flags from the intent or saved state: 0x10 drops the items tab, 8 drops the event tabs,
	 * 4 hides row 0, 0x20 hides row 0 for menu elements, and the whole value goes to
	 * showsVariableButton.
	 */
	private int flags = 0;

	// Set once all rows have been filled in.
	private boolean ready = false;

	private RelativeLayout tabHost;
	private TabBar tabBar;
	/**
	 * Tab index that getActiveElement, refreshRows and the scroll helpers read, so it must be set
	 * before rows are built for a tab.
	 */
	private int currentTab = 0;
	private void setCurrentTab(int t) {
		currentTab = t;
	}
	/**
	 * Created in onCreate before initUi, because findViews hands it to the list adapter and the
	 * list touch listener.
	 */
	private DragHelper m_listDragHelper;
	private ImageView m_addButton;
	protected EditText contentEdit;

	private TextView filterHeader;
	private TextView taskHeader;
	private LinearLayout eventFilterLayout;
	private ScrollView contentScroller;
	private LinearLayout contentLayout;
	private ListView listBuilder;
	private View otherContent;
	private CheckBox blockCheckBox;
	private EditText matchEditText;
	private Spinner filterSpinner;
	private MacroEditView taskEditView;

	private GeomEditView geomView = null;
	private ViewGroup geomContainer = null;

	private void updateSubtitle() {
		getActionBar().setSubtitle(
				element.getType() == SceneElement.ElementType.PROPERTIES ? scene.getName()
						: element.getName());
	}

	private void setupListScroll() {
		m_listDragHelper.setup(this, "EE", listBuilder, m_addButton, null, null,
				true, (ImageView) findViewById(R.id.scroll_up_indicator), (ImageView) findViewById(R.id.scroll_down_indicator), null, this);
	}

	/**
	 * currentPos and previousPos let onTabChange put back the tab that failed to save.
	 */
	private int currentPos = 0;
	private int previousPos = 0;

	/**
	 * Handle row delete and select-all in the list builder.
	 */
	private void setupMultiChoice(final MultiChoiceAdapter adapter) {
		// Action item 2 removes the checked list items and ends action mode; item 3 checks every
		// row.
		listBuilder.setMultiChoiceModeListener(new MultiChoiceCallback(this,
				adapter, m_addButton, null, null) {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				super.onCreateActionMode(mode, menu);
				// A false return from setActionMode refuses the action mode, so nothing is shown.
				if (!SceneEditElement.this.setActionMode(mode))
					return false;
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				super.onDestroyActionMode(mode);
				SceneEditElement.this.setActionMode((ActionMode) null);
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				// These ids match the items added in onPrepareActionMode below.
				case 2:
					SceneEditElement.this.onListChanged(getAdapter().getCheckedPositions());
					SceneEditElement.this.finishActionMode();
					return true;

				case 3:
					selectAll(SceneEditElement.this.listBuilder);
					return true;

				default:
					break;
				}
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				super.prepareActionMode(mode, menu, false);

				// With nothing checked no actions are added and false is returned.
				if (checkedPosition != -1) {
					ActionBarUtil.addActionItem(SceneEditElement.this, 2, menu, R.string.ml_delete, R.attr.iconTrash, 1);

					// Select all is offered only while some row is still unchecked.
					if (!getAdapter().allChecked())
						ActionBarUtil.addActionItem(SceneEditElement.this, 3, menu, R.string.ml_select_all, R.attr.iconSelectionMode, 1);

					return true;
				}

				return false;
			}
		});
	}

	private void setupClickListeners() {
		// Cleared so the title watcher ignores text set while the rows are filled; refreshRows(-1)
		// sets it again at its end.
		ready = false;

		// Nine argument rows are prepared; the hide loop at the end of refreshRows also stops at
		// 9.
		int endArgNo = 9;
		initRows(endArgNo, 4095);
		for (int i = 0; i < endArgNo; i++) {
			plusButtons[i].setOnClickListener(this);
			minusButtons[i].setOnClickListener(this);
			imageButtons[i].setOnClickListener(this);
			imageEditButtons[i].setOnClickListener(this);
			checkBoxes[i].setOnClickListener(this);
			browseButtons[i].setOnClickListener(this);
			variableButtons[i].setOnClickListener(this);
		}
		modeButtons[1].setOnClickListener(this);
		modeButtons[2].setOnClickListener(this);
		modeButtons[4].setOnClickListener(this);
		// For scene properties, text field 7 holds the title; the watcher copies it into the
		// properties and rebuilds the tabs so their labels follow it.
		if (element.isSceneProperties()) {
			textFields[7].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Acts only once ready is set and only while the text has fewer than two
					// characters, so typing "a" rebuilds the tabs but "ab" does not.
					if (!ready || s.length() >= 2)
						return;
					element.getProperties().setTitle(s.toString());
					refreshTabs();
				}
			});
		}
		variableButtons[1].setOnClickListener(this);

		// Starts with tab 0; showTab repeats this for the tab it shows, after this method has run.
		updateFirstRowVisibility(0);

		// Rebuilt on every call, since showTab calls this method each time a row tab is shown.
		addGeomView();

		// variableMode must be filled before refreshRows reads it to choose between a seek bar and
		// a variable field.
		updateFlags();
		refreshRows(-1);

		// This activity handles spinner selections of the nine rows in onItemSelected.
		super.setSpinnerListener((AdapterView.OnItemSelectedListener) this, 9);
	}

	private void addGeomView() {
		// No geometry editor in simple mode.
		if (isSimpleMode()) {
			return;
		}

		// A previous geometry block is geomView's grandparent, the horizontal layout made below,
		// and is removed first so a rebuild does not stack two blocks.
		final LinearLayout frame = (LinearLayout) findViewById(R.id.arg_container);
		// A rebuild of the rows (showTab) replaces the geometry block made before.
		if (geomView != null)
			frame.removeView((View) geomView.getParent().getParent());
		View spacer = LayoutInflater.from(this).inflate(
				R.layout.arg_layout_left_margin, null);

		final LinearLayout geomLabelLayout = (LinearLayout) LayoutInflater
				.from(this).inflate(
						R.layout.arg_label_with_help,
						null);

		TextView geomLabel = (TextView) geomLabelLayout
				.findViewById(R.id.label);
		ImageView button = (ImageView) geomLabelLayout
				.findViewById(R.id.button_help);
		geomLabel.setText(ResourceUtils.getString(this, R.string.pl_geometry));

		// Scene properties get no help button beside the geometry label.
		if (getActiveElement().isSceneProperties()) {
			button.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Show dc_element_geom_help
					HelpDialog.show(SceneEditElement.this,
							R.string.pl_geometry,
							R.string.dc_element_geom_help);
				}
			});
		}

		geomView = new GeomEditView(this);
		// Scene properties edit the scene's size without a position; an element edits its own
		// geometry.
		if (element.isSceneProperties()) {
			geomView.setGeomFromScene(scene);
			geomView.setWantPosition(false);
		} else {
			geomView.setGeomFromElement(element);
		}
		// Both the shown and the starting orientation come from the scene, whose orientation
		// onCreate set from the device configuration.
		geomView.setUIFromOri(scene.getOrientation());
		geomView.setInitOri(scene.getOrientation());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout horizontalLayout = new LinearLayout(this);
		horizontalLayout.setLayoutParams(params);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setPadding(0, getResources()
				.getDimensionPixelSize(R.dimen.args_edit_param_spacing), 0, 0);

		LinearLayout frame2 = new LinearLayout(this);
		frame2.setLayoutParams(params);
		frame2.setOrientation(LinearLayout.VERTICAL);

		// Inserted at index 1 of the argument container, straight after its first child.
		frame.addView(horizontalLayout, 1);
		// A spacer 1 dp wide and as tall as the block forms the left margin.
		horizontalLayout.addView(spacer, ThemeSettings.dpToPx(1),
				LinearLayout.LayoutParams.MATCH_PARENT);
		horizontalLayout.addView(frame2);

		frame2.addView(geomLabelLayout);
		frame2.addView(geomView);
		// Kept so onTabChange can hide the label together with geomView on tabs other than 0.
		geomContainer = (ViewGroup) geomLabelLayout;
	}

	/* Find the views in the layout. */
	private void findViews() {
		listBuilder = (ListView) findViewById(R.id.list_builder);
		// A cache colour hint of 0 makes the list draw over a transparent background.
		listBuilder.setCacheColorHint(0);
		otherContent = findViewById(R.id.other_content_container);
		m_addButton = (ImageView) findViewById(R.id.button_list_builder_new);
		m_addButton.setOnClickListener(this);
		// Modal multiple choice lets a long press start the action mode set up in
		// setupMultiChoice.
		listBuilder.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listBuilder.setItemsCanFocus(false);
		listBuilder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the drag helper, which is told whether action mode is on so it can
				// move all checked rows.
				return m_listDragHelper.handleTouch(SceneEditElement.this, listBuilder,
						inActionMode(), event);
			}
		});
		listBuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				openListItem(position);
			}
		});
		// Only elements with an item list get an adapter and the multi-choice handling; otherwise
		// the list stays empty.
		if (element.hasItemList()) {
			ElementListAdapter adapter = element.getItemList().createAdapter(
					this, m_listDragHelper,
					ElementListAdapter.Mode.Build, null);
			listBuilder.setAdapter(adapter);
			setupMultiChoice(adapter);
		}

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		contentScroller = (ScrollView) findViewById(R.id.content_scroller);
		setScroller(contentScroller);

		taskEditView = (MacroEditView) findViewById(R.id.task_edit_view);
		// The task editor, headers and filter layout start invisible; showTab reveals them for
		// event tabs.
		taskEditView.setVisibility(View.INVISIBLE);

		filterHeader = (TextView) findViewById(R.id.filter_header_text);
		filterHeader.setVisibility(View.INVISIBLE);
		filterHeader.setText(ResourceUtils.getString(this,
				R.string.word_filter));

		taskHeader = (TextView) findViewById(R.id.task_header_text);
		taskHeader.setVisibility(View.INVISIBLE);
		taskHeader.setText(ResourceUtils.getString(this,
				R.string.word_task));

		eventFilterLayout = (LinearLayout) findViewById(R.id.event_filter_layout);
		eventFilterLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides row 0 on the background tab and on the items tab; showTab calls it after
	 * setupClickListeners, so it overrides the row 0 visibility set by refreshRows.
	 */
	private void updateFirstRowVisibility(int tabno) {
		rows[0]
				.setVisibility(isSeparateTab(tabno) || isTaskTab(tabno) ? View.GONE
						: View.VISIBLE);
	}

	@Override
	public void onArgChanged(int id) {
		// Refresh the row of this argument.
		refreshRows(id);
	}

	@Override
	public void onClick(View v) {
		// On the background tab the rows belong to the second element, so clicks act on that
		// element.
		SceneElement e = getActiveElement();
		int clickid = v.getId();
		if (clickid == R.id.button_help) {
			showHelp();
		} else if (clickid == R.id.button_list_builder_new) {
			openListItem(-1);
		} else {
			// Each row's controls are compared with the clicked view to find the row and the
			// control kind.
			for (int i = 0; i < e.getArgCount(); i++) {
				if (v == browseButtons[i]) {
					handleRowClick(i);
				} else if (v == checkBoxes[i]) {
					if (e.isWebElement()) {
						// On a web element, checking row 3 while the source type is anything but
						// Direct shows a tip.
						if (i == 3 && checkBoxes[i].isChecked()
								&& getFileSourceType() != FileSourceSettings.SourceType.Direct) {
							TipToaster
									.showTip(this, 1, R.string.tip_web_phone_access, 1);
						}
					}
				} else if (v == variableButtons[i]) { // Variable selection buttons
					// editingArgNo tells the variable dialog which row's edit field receives the
					// chosen name.
					editingArgNo = i;
					VarNameUtil.prepare(argEdits[editingArgNo]);
					// Image arguments (type 4) and colour strings open the user variable dialog
					// with false; every other row opens the dynamic one with true.
					if (e.getArgType(i) == 4) {
						// Images
						showVariableSelect(R.string.dt_variable_select_user, false,
								e, null);
					} else if (e.getStringArgKind(i).equals("col")) {
						// Colours need this too.
						showVariableSelect(R.string.dt_variable_select_user, false,
								e, null);
					} else {
						showVariableSelect(R.string.dialog_title_variable_select_dynamic, true,
								e, null);
					}
				} else if (v == modeButtons[i]) {
					// Switch the way this argument is entered.
					String secondName = defaultOne(e, i);
					// The row is redrawn first, then afterArgReset receives the value returned by
					// defaultOne.
					refreshRows(i);
					afterArgReset(e, i, secondName, false);
				} else if (v == plusButtons[i]) {
					// Plus button.
					seekBars[i].incrementProgressBy(1);
					// A programmatic step reports fromUser as false, which onProgressChanged
					// ignores, so it is called directly with true to update the value label and
					// dependent rows.
					this.onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
				} else if (v == minusButtons[i]) {
					// Minus button.
					seekBars[i].incrementProgressBy(-1);
					this.onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
				} else if (v == imageEditButtons[i]) {
					// Edit the image of this argument.
					editingArgNo = i;
					// The edited file comes back under request 3, which writes its path into the
					// image of editingArgNo.
					startEditor(e.getImageArg(i));
				} else if (v == imageButtons[i]) {
					// Image select or edit button.
					if (e.isType(SceneElement.ElementType.DOODLE) && i == 1) {
						// Row 1 of a doodle opens the doodle editor; the result arrives under
						// request 51 and replaces the element.
						startDoodleEdit((DoodleElement) e);
					} else if (e.getArgType(i) == 4) {
						editingArgNo = i;
						// The chosen image comes back under request 50 and is set on row
						// editingArgNo.
						Intent intent = ImageSelect
								.createIntent((Context) this, 511);
						startActivityForResult(intent, 50);
					} else if (e.getArgType(i) == 6) {
						// Sub-scene.
						editScene(i, e.getSceneArg(i), 13);
					}
				}
			}
		}
	}

	/**
	 * The tests run in order: a fill template row opens the template list first, and web row 2
	 * with a File source picks a file whatever its string kind.
	 */
	private void handleRowClick(int row) {
		SceneElement e = getActiveElement();
		String type = e.getStringArgKind(row);
		if (e.hasFill() && row == e.getFill().getTemplateArg()) {
			// Pick template.
			pickTemplate(row);
		} else if (e.isWebElement() && row == 2
				&& getFileSourceType() == FileSourceSettings.SourceType.File) {
			// Pick filename.
			editingArgNo = row;
			selectFile(row, FileSelect.Mode.File, null);
		} else if (type.equals("col")) {
			// Pick colour.
			editingArgNo = row;
			pickColour();
		} else if (type.equals("f")) {
			// Pick filename.
			editingArgNo = row;
			selectFile(row, FileSelect.Mode.File, null);
		} else if (type.equals("font")) {
			// Pick font filename.
			editingArgNo = row;
			// Font rows pick a file filtered to ".ttf".
			selectFile(row, FileSelect.Mode.File, ".ttf");
		}
	}

	/**
	 * Does nothing when no geometry editor was built; otherwise pending edits are committed before
	 * the size is copied into the scene or the element.
	 */
	private void updateGeomView() {
		if (geomView == null) {
			return;
		}

		geomView.commitEdits();

		if (element.isSceneProperties()) {
			geomView.setSceneGeometry(scene);
		} else {
			geomView.setElementGeometry(element);
		}
	}

	private int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Save changes and quit.
	 * 
	 * @return True if save succeeded, false if failed.
	 */
	private boolean commitAndFinish() {
		// On an event tab the filter is saved and the task validated, passing true when the task
		// is unnamed; any failure returns false and the activity stays open.
		if (isEventTab(getCurrentTab())) {
			if (!saveFilterValues(getCurrentTab())
					|| !taskEditView
							.validate(!taskEditView
									.getSelected().isNamed()))
				return false;
			saveTask(getCurrentTab());
		} else {
			if (!validateRowValues())
				return false;
			saveRowValues();
		}

		// Geometry is copied after the row values so the editor's size overrides size arguments
		// saved from the rows.
		updateGeomView();

		Intent retrieveIntent = new Intent();
		// A list element with items but none selected gets item 0 selected, e.g. 3 items and 0
		// selected leaves item 0 selected.
		if (element.isListElement()) {
			// Select the first item if there are items but none is selected.
			ListElement listitems = (ListElement) element;
			if (listitems.getItemCount() > 0
					&& listitems.getSelectionCount() == 0)
				listitems.select(0);
		} else if (element.isSceneProperties()) {
			// Pass back the scene geometry.
			if (geomView != null) {
				// Portrait and landscape width and height are packed into "gm" so the caller can
				// resize the scene.
				retrieveIntent
						.putExtra(
								"gm",
								Scene
										.packGeometry(
												geomView.getWidthFor(Scene.Orientation.Port),
												geomView.getHeightFor(Scene.Orientation.Port),
												geomView.getWidthFor(Scene.Orientation.Land),
												geomView.getHeightFor(Scene.Orientation.Land)));
			}
		} else if (element.getType() == SceneElement.ElementType.PICKER) {
			// Pickers need a minimum height of 40.
			for (Scene.Orientation ori : Scene.Orientation.values()) {
				// Each orientation's height is raised to 40 when it is smaller, e.g. 25 becomes 40
				// and 60 stays 60.
				if (element.getHeight(ori) < 40) {
					element
							.setHeight(ori, 40);
				}
			}
		}

		// The element is packed only after all edits, so the "el" result carries them.
		retrieveIntent.putExtra("el",
				element.pack(0).toBundle());
		// Stores, under the scene name, the element name with the tab and scroll position it was
		// left at.
		registerElement(scene.getName(), element.getName(),
				getCurrentTab(), getScrollPosition());
		setResult(RESULT_OK, retrieveIntent);
		finish();
		return true;
	}

	private void initUi() {
		findViews();
		setupClickListeners();
		updateTaskVisibility();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The superclass sets the content view and prepares the row arrays used below.
		super.createWithLayout(savedInstanceState,
				R.layout.scene_edit_element);

		ActionBar actionBar = getActionBar();

		ActionBarUtil.setup(this, true);
		if (ThemeSettings.supportsElevation()) {
			ActionBarUtil.setElevation(getActionBar(), 0.0F);
		}

		m_listDragHelper = new DragHelper();

		Bundle elBundle = null;
		Bundle scBundle = null;
		Bundle task = null;
		int snapshot_tab = 0;
		int scrollpos = 0;
		// Saved state comes first; the intent is read only when the saved state held no element
		// bundle.
		if (savedInstanceState != null) {
			elBundle = savedInstanceState.getBundle("el");
			scBundle = savedInstanceState.getBundle("sc");
			flags = savedInstanceState.getInt("flags", 0);
			snapshot_tab = savedInstanceState.getInt("curtab");
			scrollpos = savedInstanceState.getInt("curpos");
			if (savedInstanceState.containsKey("task"))
				task = savedInstanceState.getBundle("task");
		}

		if (elBundle == null) {
			Intent intent = getIntent();
			if (intent != null) {
				elBundle = intent.getBundleExtra("el");
				scBundle = intent.getBundleExtra("sc");
				flags = intent.getIntExtra("flags", 0);
				snapshot_tab = intent.getIntExtra("curtab", 0);
				scrollpos = intent.getIntExtra("curpos", 0);
			}
		}

		if (elBundle == null) {
			AppLog.error("EE", "no element bundle");
			finish();
		} else {
			element = SceneElement
					.fromBundle(new SceneBundle(elBundle));
		}

		if (scBundle == null) {
			AppLog.error("EE", "no element bundle");
			finish();
		} else {
			scene = new Scene(new SceneBundle(
					scBundle));
			// The scene takes the device's current orientation, which the geometry editor then
			// shows.
			scene.setOrientation(getResources()
					.getConfiguration().orientation);
		}
		// The original name is kept so the name check in validateRowValues accepts an unchanged
		// name.
		elementName = element.getName();

		if (element.getType() == SceneElement.ElementType.PROPERTIES) {
			actionBar.setTitle(ResourceUtils
					.getString(this, R.string.button_label_properties));
		} else {
			actionBar.setTitle(ResourceUtils
					.getString(this, R.string.at_element_edit));
		}

		// The tab bar only marks a tab; the tab to show is set before the rows are built.
		setCurrentTab(snapshot_tab);
		initUi();
		refreshTabs();

		// After recreation showTab rebuilds the saved tab, passing the unsaved task restored from
		// "task".
		if (savedInstanceState != null) {
			Task taskdata = null;
			if (task != null)
				taskdata = new Task(
						new SceneBundle(task));
			showTab(getCurrentTab(), taskdata);
		}

		setupListScroll();

		// Show a tip for menu list elements.
		if (element != null && element.isMenuElement())
			TipToaster.showTip(this, 0,
					R.string.tip_menu_list, 2);

		updateSubtitle();

		// On a fresh launch the requested tab is shown without a task, so setupMacroEditor loads
		// it from the element.
		if (snapshot_tab != 0 && savedInstanceState == null) {
			showTab(snapshot_tab, null);
		}
		// Scroll is restored after the tab is shown, since restoreScroll picks its target from the
		// current tab.
		if (scrollpos != 0) {
			restoreScroll(scrollpos);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The current event task is saved so unsaved actions survive recreation; other tabs store
		// a null bundle, which onCreate reads back as no task.
		outState.putBundle("el", element.pack(0)
				.toBundle());
		outState.putBundle("sc", scene.pack(0)
				.toBundle());
		outState.putInt("flags", flags);
		outState.putInt("curtab", getCurrentTab());
		outState.putInt("curpos", getScrollPosition());
		if (isEventTab(getCurrentTab()))
			outState.putBundle("task", taskEditView
					.getSelected().pack(0).toBundle());
		else
			outState.putBundle("task", (Bundle) null);
	}

	@Override
	public void onBackPressed() {
		// Back commits; a failed validation leaves the activity open with the error showing.
		commitAndFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		SceneElement e = getActiveElement();
		// Task editor requests go to the task editor whatever the result code; other requests are
		// acted on only when the result is OK.
		if (MacroEditView.handlesRequestCode(requestCode)) {
			taskEditView.handleActivityResult(requestCode, resultCode,
					imageReturnedIntent);
		} else if (resultCode == RESULT_OK) {
			if (requestCode == 7) {
				// File selected.
				Bundle extras = imageReturnedIntent
						.getExtras();
				// The chosen path goes into the row being edited as a file value.
				String path = extras.getString("path");
				insertValue(path, "f",
						false, false);
			} else if (requestCode == 52) {
				// List item edited.
				Bundle itemBundle = imageReturnedIntent
						.getBundleExtra("item");
				ListItem2 item = new ListItem2(
						new SceneBundle(itemBundle));
				ListItems listitems = element.getItemList();
				// -1 means openListItem was called for a new item, so it is appended and
				// editingArgNo becomes its index.
				if (editingArgNo == -1) {
					listitems.addItem(item);
					editingArgNo = listitems.getItemCount() - 1;
				} else {
					listitems.getItems().set(editingArgNo, item);
				}
				// The list's selection follows the edited item's selected flag at its index.
				if (item.isSelected())
					listitems.select(editingArgNo);
				else
					listitems.deselect(editingArgNo);
				// Tells the list adapter to redraw the changed items.
				listitems.notifyChanged();
			} else if (requestCode == 51) {
				// Doodle edited.
				Bundle sceneBundle = imageReturnedIntent.getBundleExtra("doodle");
				// The whole element is rebuilt from the returned doodle, and row 1 redraws its
				// preview.
				element = new DoodleElement(new SceneBundle(
						sceneBundle));
				refreshRows(1);
			} else if (requestCode == 3) {
				// selectedFile was set by startEditor; its path becomes the image path of row
				// editingArgNo.
				e.getImageArg(editingArgNo).setImagePath(selectedFile.getPath());
				refreshRows(editingArgNo);
			} else if (requestCode == 2) {
				// Sub-scene edited. Refresh row.
				Bundle sceneBundle = imageReturnedIntent
						.getBundleExtra("sc");
				Scene s = new Scene(new SceneBundle(sceneBundle));
				// The returned sub-scene replaces the one in row editingArgNo.
				e.setScene(editingArgNo, s);

				e.getItemList().notifyChanged();
				refreshRows(editingArgNo);

				// List elements take width and height from the sub-scene, menu elements only
				// width; the geometry editor is updated too, since updateGeomView copies its
				// values back into the element.
				if (element.isListElement()) {
					e.setSizeFromScene(s);
					if (geomView != null) {
						geomView.setWidthFromScene(s);
						geomView.setHeightFromScene(s);
					}
				} else if (element.isMenuElement()) {
					e.setWidthFromScene(s);
					if (geomView != null) {
						geomView.setWidthFromScene(s);
					}
				}
			} else if (requestCode == 4
					|| requestCode == 50) {
				// Get returned icon item from image browser.
				TaskIcon item = ImageSelect.getResult(imageReturnedIntent);
				// An empty result becomes an empty icon, so the row is cleared.
				if (item == null) {
					item = new TaskIcon();
				}

				// Code 50 sets an argument image; code 4 sets the icon of the list item at
				// editingArgNo.
				if (requestCode == 50) {
					e.setImage(editingArgNo, item);
					refreshRows(editingArgNo);
					// For scene properties an image change can alter hasIcon, which decides
					// whether the icon click event has a tab.
					if (element.isSceneProperties()) {
						refreshTabs();
					}
				} else {
					// Icon of a list item.
					e.getItemList().setIcon(
							getPackageManager(),
							editingArgNo, item);
				}
			}
		}
	}

	private void saveTask(int tabno) {
		// A task with actions is stored and its id linked; an empty task leaves id at -1,
		// unlinking the event, and its unnamed stored copy is deleted.
		Task task = taskEditView.getSelected();
		int arg_0 = toArgIndex(tabno);
		int id = -1;
		if (task.getActionCount() > 0) {
			taskEditView.store(-1);
			id = taskEditView.getSelectedID();
		} else
			ensureTaskLoaded(task.getId());

		// When the event was linked to a different task before, that old task is deleted if it is
		// unnamed.
		int originalId = element.getTaskId(arg_0);
		if (originalId != -1 && id != originalId)
			ensureTaskLoaded(originalId);

		element.setTaskId(arg_0, id);
	}

	/**
	 * Reserved ids are left alone; otherwise a stored task is deleted only when it has no name, so
	 * named tasks stay shared.
	 */
	private void ensureTaskLoaded(int taskid) {
		if (BackupFileStore.isReservedId(taskid))
			return;

		BackupFileStore b = BackupFileStore.get(this);
		if (b.hasTask(taskid) && !b.getTask(taskid).isNamed())
			b.deleteTask(taskid);
	}

	/**
	 * The items tab has nothing to save; row tabs validate and save the active element's rows, and
	 * only tab 0 copies geometry; event tabs save the filter and task.
	 */
	private boolean saveTabIfValid(int pos, int newPos) {
		if (isTaskTab(pos))
			return true;

		if (isSeparateTab(pos) || isFirstTab(pos)) {
			if (!validateRowValues())
				return false;

			saveRowValues();

			if (isFirstTab(pos)) {
				updateGeomView();
			}
		} else {
			if (!saveFilterValues(pos)
					|| !taskEditView
					.validate(!taskEditView.getSelected().isNamed()))
				return false;

			saveTask(pos);
		}
		return true;
	}

	/**
	 * Show the indicated tab.
	 */
	private void showTab(int pos, Task task) {
		// Set first because getActiveElement, setupClickListeners and the event helpers read the
		// current tab.
		setCurrentTab(pos);
		int showOtherContent;
		int showFilterList = View.GONE;
		int showEvents = View.VISIBLE;
		int showMixedRows = View.INVISIBLE;
		// An event tab fills the task editor and the filter for the event the tab stands for.
		if (isEventTab(pos)) {
			setupMacroEditor(pos, task);
			showFilterList = setupEventFilterView(pos);

			TipToaster.showTipOnce(this,
					R.string.tip_scene_element_event_tab);

			showOtherContent = View.GONE;
		} else {
			if (isTaskTab(pos)) {
				updateSubtitle();
				showOtherContent = View.VISIBLE;
			} else {
				updateSubtitle();
				// UI and background tabs rebuild the rows for the active element of the newly set
				// tab.
				setupClickListeners();
				updateFirstRowVisibility(pos);
				showOtherContent = View.GONE;
				showMixedRows = View.VISIBLE;
			}
			showEvents = View.INVISIBLE;
		}

		// The row area stays invisible rather than gone on non-row tabs.
		contentLayout.setVisibility(showMixedRows);

		taskHeader.setVisibility(showEvents);
		taskEditView.setVisibility(showEvents);
		eventFilterLayout.setVisibility(showFilterList);
		filterHeader.setVisibility(showFilterList);

		otherContent.setVisibility(showOtherContent);
		m_addButton.setVisibility(showOtherContent);
	}

	/**
	 * Find the number of tabs shown before the first event tab.
	 */
	private int countLeadingRows() {
		int count = 0;
		int firstRow = 0;

		if (hasSecondRow())
			firstRow++;
		if (isRowAlwaysShown())
			firstRow++;
		if (hasFirstRow())
			firstRow++;

		count = firstRow;

		return count;
	}

	/**
	 * Is an event shown as a tab?
	 * 
	 * @param argno
	 *            0-based event number.
	 */
	private boolean isRowVisible(int argno) {
		boolean r = true;

		if (element.isSceneProperties()) {
			SceneJson json = element.getProperties();
			if (argno == element.getEventIndex(SceneElement.EventType.Key)
					&& json.blocksKeyEvents())
				r = false;
			if (argno == element
					.getEventIndex(SceneElement.EventType.IconClick)
					&& (!json.hasTitleBar() || !json.hasIcon()))
				r = false;
			if (argno == element
					.getEventIndex(SceneElement.EventType.ItemSelected)
					&& (!json.hasTitleBar()
							|| json.getStringArg(7).getValue()
									.length() == 0))
				r = false;
		}

		if (element.getType() == SceneElement.ElementType.TEXT
				&& argno == element
						.getEventIndex(SceneElement.EventType.Stroke)
				&& ((TextElement) element)
						.getTextMode() == TextElement.TextMode.Scroll)
			r = false;

		if (element.isTaskLinked(argno)
				&& Scene.isSceneTaskId(element
						.getTaskId(argno)))
			r = false;

		return r;
	}

	/**
	 * Get the event table index from the tab id.
	 * 
	 * @param tabid
	 *            0-based position in tab widget identifying tab.
	 * @return 0-based index into event table.
	 */
	private int toArgIndex(int tabid) {
		int tablePosition;

		// Number of shown events to skip.
		int remaining = tabid - countLeadingRows();

		// Find the matching shown event.
		for (tablePosition = 0; tablePosition < element
				.getEventCount(); tablePosition++) {
			if (!isRowVisible(tablePosition))
				continue;

			if (--remaining < 0)
				break;
		}
		return tablePosition;
	}

	private boolean saveFilterValues(int tabno) {
		// Events without a filter need no save and succeed.
		int eventno = toArgIndex(tabno);
		if (!element.hasFilter(eventno))
			return true;

		EventFilter filter = element
				.getFilter(eventno);
		Class<? extends EventFilter> clazz = filter.getClass();
		if (clazz == StrokeFilter.class) {
			// The direction is the spinner position as an ordinal; the length is set only when the
			// field is not empty.
			StrokeFilter f = (StrokeFilter) filter;
			f
					.setDirection(StrokeFilter.Direction
							.values()[filterSpinner.getSelectedItemPosition()]);

			String text = AppPrefs.getText((TextView) matchEditText);
			if (!TextUtils.isEmpty(text))
				f.setLength(Integer.parseInt(text));

			element.setFilter(eventno, f);
		} else if (clazz == LinkClickFilter.class) {
			// Link click filters save the block checkbox and the match text, which may be empty.
			LinkClickFilter f = (LinkClickFilter) filter;
			f.setBlocking(blockCheckBox.isChecked());
			f.setMatch(AppPrefs.getText((TextView) matchEditText));

			element.setFilter(eventno, f);
		} else {
			AppLog.error("EE", "saveFilterValues: unhandled type");
		}
		return true;
	}

	/**
	 * Task changes update this tab's label; a restored task wins and supplies the id, an unlinked
	 * event gets a new task, an unknown id warns and gets a new task, and a known id passes null
	 * with that id.
	 */
	private void setupMacroEditor(final int pos, Task task) {
		int eventno = toArgIndex(pos);

		taskEditView.init(this, new MacroEditView.Listener() {
			@Override
			public void onTaskChanged() {
				updateTabTitle(pos);
			}
			@Override
			public void onTaskReplaced() {
				updateTabTitle(pos);
			}
			@Override
			public void onTaskCleared() {
			}
		}, R.string.word_task, 66
		);
		taskEditView
				.setRelevantVariableNames(element.getRelevantVariables(eventno));
		taskEditView
				.setEditingSceneData(scene.getName(), scene.getElementDescriptions());

		int taskid = element.getTaskId(eventno);
		if (task == null) {
			if (taskid == -1)
				task = BackupFileStore.createTask();
			else if (!BackupFileStore.get(this).hasTask(taskid)) {
				AppPrefs
						.showWarning(this, R.string.f_unknown_task);
				task = BackupFileStore.createTask();
			}
		} else {
			taskid = task.getId();
		}

		taskEditView.setTask(task, taskid);
	}

	/**
	 * Replaces the filter views with the layout for the event's filter type and fills them,
	 * returning VISIBLE, or GONE when the event has no filter.
	 */
	private int setupEventFilterView(int tabno) {
		int eventno = toArgIndex(tabno);
		boolean gotFilter = element.hasFilter(eventno);
		int showFilterList;
		if (gotFilter) {
			EventFilter filter = element
					.getFilter(eventno);
			Class<? extends EventFilter> clazz = filter.getClass();
			showFilterList = View.VISIBLE;

			eventFilterLayout.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			if (clazz == StrokeFilter.class) {
				StrokeFilter f = (StrokeFilter) filter;

				inflater
						.inflate(
								R.layout.scene_edit_element_event_filter_stroke,
								eventFilterLayout);
				AppPrefs.setLabel(this,
						R.id.pl_event_filter_spinner,
						R.string.pl_direction);
				AppPrefs
						.setLabel(this, R.id.pl_event_filter_edittext,
								R.string.pl_length);
				filterSpinner = (Spinner) findViewById(R.id.spinner_filter);
				filterSpinner
						.setAdapter(AppPrefs
								.getListAdapter(
										this,
										StrokeFilter
												.getDirectionNames(getResources())));
				filterSpinner.setSelection(f.getDirectionIndex(), false);
				matchEditText = (EditText) findViewById(R.id.edittext_match);
				matchEditText.setText(String.valueOf(f.getLength()));
				Storage
						.setInputType(this, matchEditText, InputType.TYPE_CLASS_NUMBER);
			} else if (clazz == LinkClickFilter.class) {
				LinkClickFilter f = (LinkClickFilter) filter;

				// Inflate layout.
				inflater
						.inflate(
								R.layout.scene_edit_element_event_filter_link_click,
								eventFilterLayout);
				// LinkClick events label the match field as a URL; other link click filters label
				// it as keys.
				if (element.getEventTypes()[eventno] == SceneElement.EventType.LinkClick)
				AppPrefs
						.setLabel(this, R.id.pl_event_filter_edittext,
									R.string.pl_url);
				else
				AppPrefs
						.setLabel(this, R.id.pl_event_filter_edittext,
									R.string.word_keys);
				AppPrefs
						.setLabel(this, R.id.pl_event_filter_checkbox,
								R.string.pl_stop_event);

				blockCheckBox = (CheckBox) findViewById(R.id.checkbox_block);
				matchEditText = (EditText) findViewById(R.id.edittext_match);

				blockCheckBox
						.setChecked(f.isBlocking());
				matchEditText
						.setText(f.hasMatch() ? f
								.getMatch() : "");
			}
		} else {
			showFilterList = View.GONE;
		}
		return showFilterList;
	}

	/**
	 * Set the tab title: the first tab is "UI", the others are the background
	 * element, the list items or an event.
	 * 
	 * @return The string now shown in the tab.
	 */
	private String updateTabTitle(int tabno) {
		String s = "";
		if (isFirstTab(tabno)) {
			s = ResourceUtils.getString(this, R.string.cn_ui);
		} else if (isSeparateTab(tabno)) {
			s = ResourceUtils.getString(this,
					R.string.ml_background_squashed);
		} else if (isTaskTab(tabno)) {
			s = element.getItemsTabLabel(getResources());
		} else {
			s = ResourceUtils.getString(this,
					element.getEventLabels()[toArgIndex(tabno)]);
		}

		/*
		 * Pad a short first tab title with spaces so it is easier to tap.
		 */
		if (element.isSceneProperties() && tabBar.getTabCount() < 3 && tabno == 0
				&& s.length() < 3) {
			// A label shorter than three characters on tab 0 of scene properties, with fewer than
			// three tabs, gets five spaces on each side, e.g. 2 characters become 12.
			s = "     " + s + "     ";
		}

		tabBar.setLabel(tabno, s);
		return s;
	}

	/**
	 * @param tabno
	 * @return True if the tab shows an event.
	 */
	private boolean isEventTab(int tabno) {
		// Any tab past the UI, items and background tabs is an event tab, provided the element has
		// events.
		return !isFirstTab(tabno) && !isTaskTab(tabno)
				&& !isSeparateTab(tabno)
				&& element.getEventCount() > 0;
	}

	/**
	 * Does the element get a tab for its items?
	 * 
	 * @return True if the items tab is shown.
	 */
	private boolean hasFirstRow() {
		// Needs flag 0x10 clear and an element with an items tab; a non-manual fill or scene
		// properties without a title bar then turn it off.
		boolean r = (flags & 0x10) == 0
				&& element.hasItemsTab();

		if (r && element != null) {
			if (element.hasFill()
					&& element
							.getFill().getFillType() != FillSettings.FillType.Manual)
				r = false;
			if (element.isSceneProperties()
					&& !element.getProperties().hasTitleBar())
				r = false;
		}

		return r;
	}

	/**
	 * Does the element have a background element tab?
	 */
	private boolean hasSecondRow() {
		return element.hasSecondElement();
	}

	/**
	 * Where will the items tab go?
	 */
	private int getTaskTabIndex() {
		// isRowAlwaysShown is true, so the items tab sits at 1.
		int result = 0;
		if (isRowAlwaysShown()) // The UI tab comes first.
			result++;
		return result;
	}

	/**
	 * Is this the items tab?
	 * 
	 * @param tabno
	 *            0-based position in tab widget identifying tab.
	 */
	private boolean isTaskTab(int tabno) {
		return hasFirstRow()
				&& tabno == getTaskTabIndex();
	}

	/**
	 * Where will the background element tab go?
	 */
	private int getSecondTabIndex() {
		// The background tab sits at 1, or at 2 when an items tab comes before it.
		int result = 0;
		if (isRowAlwaysShown()) // The UI tab comes first.
			result++;
		if (hasFirstRow()) // The items tab comes next.
			result++;
		return result;
	}

	/**
	 * Is this the background element tab?
	 * 
	 * @param position
	 *            0-based position in tab widget identifying tab.
	 */
	private boolean isSeparateTab(int position) {
		return hasSecondRow()
				&& getSecondTabIndex() == position;
	}

	/**
	 * Get the element being edited in the current tab.
	 */
	private SceneElement getActiveElement() {
		// The background tab edits the second element; every other tab edits the main one.
		if (isSeparateTab(getCurrentTab()))
			return element.getSecondElement();
		else
			return element;
	}

	/*
	 * SeekBar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress,
			boolean fromUser) {
		SceneElement e = getActiveElement();
		// Only user changes, including the plus and minus calls, update the label and dependent
		// rows.
		if (!fromUser)
			return;

		seekBar.requestFocus();
		for (int i = 0; i < e.getArgCount(); i++) {
			if (seekBar.equals(seekBars[i])) {
				SeekBar bar = seekBar;
				int value = bar.getProgress();
				int low = getActiveElement().getMin(i);
				// The progress is offset by the minimum unless it is Integer.MIN_VALUE, e.g.
				// minimum 10 and progress 5 show 15, or -85 for arg 3 of an offset type.
				if (low > Integer.MIN_VALUE)
					value += low;
				seekValues[i].setText(Integer
						.toString(toDisplayValue(e, i, value)));

				if (e.isShape()) {
					// Rows that depend on this seek bar.
					if (i == 4) {
						refreshRows(5);
					} else if (i == 6) {
						refreshRows(7);
					}
				} else if (e.isType(SceneElement.ElementType.DOODLE)) {
					// Doodle bar 2 sets the maximum point count from the raw progress and redraws
					// the preview row.
					if (i == 2) {
						((DoodleElement) e).setMaxPoints(progress);
						refreshRows(1);
					}
				} else if (e.isType(SceneElement.ElementType.TEXTEDIT)) {
					// Text edit bar 8 stores its value at once so row 8 can show "unlimited" at
					// the maximum.
					if (i == 8) {
						e.setInt(8,
								progress
										+ e.getMin(8));
						refreshRows(8);
					}
				} else if (e.isType(SceneElement.ElementType.IMAGE)) {
					// Image bar 2 picks the frame from the raw progress and redraws the image row.
					if (i == 2) {
						((ImageElement) e).setFrame(progress);
						refreshRows(1);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Refresh all rows or, if argno >= 0, one row.
	 * 
	 * @param argno
	 *            Arg index to refresh, or -1 for all.
	 */
	private void refreshRows(int argno) {
		SceneElement e = getActiveElement();
		int start;
		int end;

		// -1 covers every argument of the active element; any other value redraws only that row.
		if (argno == -1) {
			start = 0;
			end = e.getArgCount();
		} else {
			start = argno;
			end = argno + 1;
		}

		for (int i = start; i < end; i++) {
			String label;
			boolean optional = false;

			int showCheck = View.GONE;
			int showSeek = View.GONE;
			int showModeButton = View.GONE;
			int showText = View.GONE;
			int showBrowse = View.GONE;
			int showLabel = View.VISIBLE;
			int showImage = View.GONE;
			int showSeekValue = View.GONE;
			int showSpinner = View.GONE;
			int showVariable = View.GONE;
			int showImageEdit = View.GONE;

			// A single argno past the element's argument count reaches the else branch and blanks
			// that row.
			if (i < e.getArgCount()) {
				// Shapes with shading other than None label row 2 as the start colour.
				if (e.isShape() && i == 2
						&& spinners[1].getSelectedItemPosition() != ShadingType.Kind.None
								.ordinal()) {
					// Rename start colour label.
					label = ResourceUtils.getString(this, R.string.pl_start_colour);
				} else {
					label = e.getArgLabel(getResources(), i);
				}

				// Type 0 is shown as a spinner, seek bar or number field, 1 as text, 3 as a
				// checkbox, 4 as an image and 6 as a sub-scene.
				switch (e.getArgType(i)) {
				case 0: {
					IntArg a = e.getIntArg(i);
					int number;
					// An unset argument shows the element's default.
					if (a.isSet())
						number = a
								.getValue();
					else
						number = e.getIntDefault(i);
					String[] items = e.getSpinnerLabels(
							getResources(), i);

					if (items != null) {
						setupSpinner(i, items, a.getValue());
						showSpinner = View.VISIBLE;
					} else if (e.isSeekBarArg(i)) {
						showModeButton = e.allowsVariable(i)
								&& (!isSimpleMode() || a
										.isVariable()) ? View.VISIBLE : View.GONE;
						if (variableMode[i]) {
							showIntVariable(a, i);
							showText = View.VISIBLE;
						} else {
							int maxValue = e
									.getMax(i);
							int minValue = e.getMin(i);
							// The corner radius bar is capped by the shape's width and height.
							if (e.isShape() && i == 4)
								maxValue = ShadingType.maxCornerRadius(
										e.getShapeWidth(),
										e.getShapeHeight());
							// Clamping keeps the bar in range, e.g. with minimum 0 and maximum 50
							// a value of 70 shows as 50.
							if (number > maxValue)
								number = maxValue;
							if (number < minValue)
								number = minValue;

							showSeek = View.VISIBLE;
							showSeekValue = View.VISIBLE;

							// The bar runs from 0 to max-min and its progress is the value less
							// the minimum, e.g. range 10 to 110 and value 30 give max 100,
							// progress 20.
							seekBars[i].setMax(maxValue
									- minValue);

							seekBars[i]
									.setProgress(minValue == Integer.MIN_VALUE ? number
											: number - minValue);

							int showNumber = toDisplayValue(
									e, i, number);
							String valueText = Integer
									.toString(showNumber);
							if (e.isType(SceneElement.ElementType.TEXTEDIT)
									&& i == 8) {
								// Text edit row 8 at its maximum shows the word for unlimited
								// instead of the number.
								if (showNumber == e.getMax(8))
									valueText = ResourceUtils.getString(this,
											R.string.word_unlimited);
							}
							seekValues[i].setText(valueText);
						}
					} else {
						textFields[i].setLines(1);
						String hint = null;
						// The field shows the variable name, else the set value, else 0 or 100 for
						// slider rows 2 and 3, else it is cleared.
						if (a.isVariable()) {
							// Number variable name.
							hint = a.getVariable();
						} else if (a.isSet()) {
							hint = a.getValueString();
						} else if (e
								.isType(SceneElement.ElementType.SLIDER)) {
							if (i == 2)
								hint = String.valueOf(0);
							else if (i == 3)
								hint = String.valueOf(100);
						}

						showVariable = e.acceptsVariable(i, 0)
								? View.VISIBLE : View.GONE;

						if (hint == null)
							textFields[i].getText().clear();
						else
							textFields[i].setText(hint);
						textFields[i].setHint(ResourceUtils.getString(this,
								R.string.word_optional));

						Storage
								.setInputType(this, argEdits[i], InputType.TYPE_CLASS_NUMBER);
						showText = View.VISIBLE;
					}
					break;
				}

				case 1: {
					boolean isFilename = false;
					// The web element's source may be a file.
					if (e.isWebElement() && i == 2)
						isFilename = true;

					String argtypetext;
					if (isFilename
							&& getFileSourceType() == FileSourceSettings.SourceType.File) {
						argtypetext = "f";
					} else {
						argtypetext = e.getStringArgKind(i);
					}

					String value = e.getStringArg(i)
							.getValue();
					// The string kind decides the buttons: files browse only, colours and fonts
					// browse and offer variables, other kinds show neither.
					if (argtypetext.equals("f")) {
						showBrowse = View.VISIBLE;
						showVariable = View.GONE;
					} else if (argtypetext.equals("col")) {
						showBrowse = View.VISIBLE;
						showVariable = View.VISIBLE;
					} else if (argtypetext.equals("font")) {
						showBrowse = View.VISIBLE;
						showVariable = View.VISIBLE;
					} else {
						showBrowse = View.GONE;
						showVariable = View.GONE;
					}

					int inputType = InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
					// Element names capitalise each word.
					if (argtypetext.equals("sename"))
						inputType = InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_CAP_WORDS
								| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

					// The element can still turn on the variable button for this row, depending on
					// the flags.
					if (e.showsVariableButton(i, flags))
						showVariable = View.VISIBLE;

					optional = e.isOptional(i);

					int numLines;
					// Web content entered directly gets 12 lines; any field with more than one
					// line is made multi-line.
					if (isFilename
							&& getFileSourceType() == FileSourceSettings.SourceType.Direct)
						numLines = 12;
					else
						numLines = e.getLineCount(i);

					if (numLines > 1)
						inputType = inputType
								| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
					Storage.setInputType(this, argEdits[i], inputType);
					super.setLines(i, numLines);

					textFields[i].setText(value);
					showText = View.VISIBLE;
					break;
				}

				case 3: {
					BoolArg a = e
							.getBoolArg(i);
					checkBoxes[i].setChecked(a.getValue());
					showCheck = View.VISIBLE;
					break;
				}

				case 4: {
					// The mode button on image rows is shown only for image elements.
					showModeButton = element
							.isType(SceneElement.ElementType.IMAGE) ? View.VISIBLE
							: View.GONE;
					TaskIcon ni = e.getImageArg(i);
					// When the row shows a variable or image name, the text field replaces the
					// preview.
					if (showImageVariable(ni, i)) {
						// Show the variable or image name.
						showText = View.VISIBLE;
						showVariable = View.VISIBLE;
					} else {
						boolean shown;
						// Doodles and images are drawn at their own scale; other elements show the
						// plain icon preview.
						if (e
								.isType(SceneElement.ElementType.DOODLE))
							shown = showScaledImage(
									(DrawableElement) e, i,
									(float) ((DoodleElement) e)
											.getScale());
						else if (e.isType(SceneElement.ElementType.IMAGE))
							shown = showScaledImage(
									(DrawableElement) e, i,
									(float) ((ImageElement) e)
											.getScale(this));
						else
							shown = showImagePreview(e, i);
						// A shown picture offers the edit button when the icon is editable; with
						// no picture the value label is shown instead.
						if (shown) {
							showImageEdit = ni.isEditable() ? View.VISIBLE
									: View.GONE;
						} else {
							showSeekValue = View.VISIBLE;
						}

						showImage = View.VISIBLE;
					}
					break;
				}

				case 6: {
					Scene newHeader = e.getSceneArg(i);
					showSceneName(BackupFileStore
							.get(this), i,
							newHeader);
					// Menu elements get a browse button beside the sub-scene name.
					if (e.isMenuElement())
						showBrowse = View.VISIBLE;
					showImage = View.VISIBLE;
					showSeekValue = View.VISIBLE;
					break;
				}

				default:
					AppLog.error("EE", "setUIFromEvent: bad arg type");
					break;
				}
			} else {
				// Hide this row.
				showLabel = View.GONE;

				label = "";
			}

			// Hide rows that don't apply in the current configuration.
			int showRow = View.VISIBLE;
			// Hides row 0 when shouldShowFirstRow is false; for shapes, row 3 without shading and
			// rows 5 and 7 while bars 4 and 6 are at zero; otherwise the manual fill value row and
			// bar rows of scene properties without a title bar.
			if ((!shouldShowFirstRow() && i == 0)
					|| (e.isShape() ? i == 3
							&& (spinners[1].getSelectedItemPosition() == ShadingType.Kind.None
									.ordinal())
							|| i == 5
							&& seekBars[4].getProgress() == 0
							|| i == 7
							&& seekBars[6].getProgress() == 0 : e.hasFill()
							&& i == e.getFill()
									.getFillValueArg()
							&& e
									.getFill().getFillType() == FillSettings.FillType.Manual
							|| e.isSceneProperties()
							&& !e.getProperties().hasTitleBar()
							&& SceneJson
									.isBarRow(i)))
				showRow = View.GONE;

			// Hint optional text fields.
			if (showText == View.VISIBLE) {
				// Optional fields show the optional hint; required ones show none.
				textFields[i].setHint(optional ? ResourceUtils
						.getString(this, R.string.word_optional)
						: "");
			}
			// Simple mode hides every mode button, whatever was chosen above.
			if (isSimpleMode()) {
				showModeButton = View.GONE;
			}

			labels[i].setText(label);
			modeButtons[i].setVisibility(showModeButton);
			browseButtons[i].setVisibility(showBrowse);
			labels[i].setVisibility(showLabel);
			textFields[i].setVisibility(showText);
			variableButtons[i].setVisibility(showVariable);
			imagePreviews[i].setVisibility(showImage);
			imageEditButtons[i].setVisibility(showImageEdit);
			seekValues[i].setVisibility(showSeekValue);
			this.spinners[i].setVisibility(showSpinner);
			rows[i].setVisibility(showRow);
			seekBars[i].setVisibility(showSeek);
			plusButtons[i].setVisibility(showSeek);
			minusButtons[i].setVisibility(showSeek);
			checkBoxes[i].setVisibility(showCheck);

			argRows[i].requestLayout();
		}
		// A full refresh hides the rows from the argument count up to 9 and marks the rows as
		// ready.
		if (argno == -1) {
			// Remove remaining table rows.
			for (int i = end; i < 9; i++) {
				rows[i].setVisibility(View.GONE);
			}
			ready = true;
		}
	}

	/**
	 * A row is in variable mode only for a type 0 argument that allows variables and currently
	 * holds one.
	 */
	private void updateFlags() {
		SceneElement e = getActiveElement();
		for (int i = 0; i < e.getArgCount(); i++) {
			variableMode[i] = e.getArgType(i) == 0
					&& e.allowsVariable(i) && e.getIntArg(i).isVariable();
		}
	}

	/**
	 * Show the list builder only on the items tab, then rebuild the tabs.
	 */
	private void updateTaskVisibility() {

		// The list builder and its add button are shown only on the items tab.
		int mode;
		if (hasFirstRow()
				&& getCurrentTab() == getTaskTabIndex())
			mode = View.VISIBLE;
		else
			mode = View.GONE;

		otherContent.setVisibility(mode);
		m_addButton.setVisibility(mode);

		refreshTabs();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		SceneElement e = getActiveElement();
		// A shading change redraws row 2's label and row 3's visibility.
		if (e.isShape()) {
			refreshRows(2);
			refreshRows(3);
		} else if (e.isSceneProperties()) {
			// The bar mode spinner updates the properties and every row that depends on the bar
			// mode, then the tabs.
			if (parent.equals(spinners[0])) {
				e.getProperties().setBarMode(pos);
				for (int row : SceneJson.getBarModeRows()) {
					refreshRows(row);
				}
			}
			refreshTabs();
		} else if (e.hasFill()) {
			FillSettings fillnum = e
					.getFill();

			// A fill type change can add or drop the items tab and show or hide the fill value
			// row.
			if (parent.equals(spinners[fillnum.getFillTypeArg()])) {
				fillnum.setFillType(FillSettings.FillType
						.values()[pos]);
				updateTaskVisibility();
				refreshRows(fillnum
						.getFillValueArg());
			} else if (parent.equals(spinners[3])) {
				e.getItemList()
						.setSelectionMode(ListItems.Mode
								.values()[pos]);
			}
		} else if (e.isWebElement()) {
			// File and Direct sources check box 3 and other sources clear it; row 2 is redrawn for
			// its browse button and line count.
			switch (getFileSourceType()) {
			case File:
			case Direct:
				checkBoxes[3].setChecked(true);
				break;
			default:
				checkBoxes[3].setChecked(false);
				break;
			}
			refreshRows(2);
		} else if (e.getType() == SceneElement.ElementType.TEXT) {
			// The text mode spinner rebuilds the tabs because scrolling text hides the stroke
			// event.
			if (parent.equals(spinners[7])) {
				((TextElement) element)
						.setTextMode(TextElement.TextMode
								.values()[pos]);
				refreshTabs();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Integer.MAX_VALUE marks a variable value that must not be stored as a number.
	 */
	private void saveRowValues() {
		SceneElement e = getActiveElement();
		for (int i = 0; i < e.getArgCount(); i++) {
			switch (e.getArgType(i)) {
			case 0: {
				int number = 0;
				if (e.getSpinnerLabels(getResources(), i) != null)
					number = spinners[i]
							.getSelectedItemPosition();
				else if (e.isSeekBarArg(i)) {
					// Seek bar rows store progress plus the minimum, or hand variable mode to
					// applyVariableArg.
					if (!variableMode[i])
						number = seekBars[i]
								.getProgress();
					else
						number = Integer.MAX_VALUE;

					if (number != Integer.MAX_VALUE) {
						int low = e.getMin(i);
						if (low > Integer.MIN_VALUE)
							number += low;
					} else
						applyVariableArg(e, i);
				} else {
					String s = Storage.getText((TextView) argEdits[i]);
					// A text that looks like a variable is stored as the argument's variable; an
					// empty text stores 0.
					if (e
							.acceptsVariable(i, 0)
							&& VarNameUtil
									.looksLikeVariable(s)) {
						e.getIntArg(i).setVariable(s);
						number = Integer.MAX_VALUE;
					} else {
						number = s.length() == 0 ? 0 : AppPrefs
								.parseInteger(s);
					}
				}
				if (number != Integer.MAX_VALUE) {
					e.setInt(i, number);
				}
				break;
			}

			case 1: {
				// String rows store the raw field text.
				e.setString(i,
						Storage.getText((TextView) argEdits[i]));
				break;
			}

			case 3: {
				e.setBoolean(i, checkBoxes[i].isChecked());
				break;
			}

			case 4: {
				// Image rows are stored through applyFileArg.
				applyFileArg(e, i);
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Check if the current GUI values are valid. If not, an error message is
	 * displayed.
	 * 
	 * @return boolean - value can be saved.
	 */
	private boolean validateRowValues() {
		SceneElement e = getActiveElement();
		for (int i = 0; i < e.getArgCount(); i++) {
			// Row label, used in error messages.
			String argno = Storage.getText(argLabels[i])
					+ " ";

			EditText edit = textFields[i];
			switch (e.getArgType(i)) {
			case 0: {
				int number;
				// Seek bar values get the minimum offset; in variable mode only the variable name
				// is checked.
				if (e.isSeekBarArg(i)) {
					if (!variableMode[i]) {
						number = seekBars[i].getProgress();
						int low = e.getMin(i);
						if (low > Integer.MIN_VALUE)
							number += low;
					} else {
						if (!validateIntVariable(i, argno))
							return false;
						number = Integer.MAX_VALUE;
					}
				} else {
					// Spinner rows need no check, and break leaves the switch for the next row.
					if (e.getSpinnerLabels(getResources(), i) != null)
						break;

					// An empty number field is refused here, although saveRowValues would store 0.
					if (edit.length() == 0) {
						AppPrefs.showError(this,
								R.string.f_zero_length_num, argno);
						return false;
					}
					String value = AppPrefs
							.getText((TextView) edit);
					if (e.acceptsVariable(i, 0)
							&& VarNameUtil.looksLikeVariable(value)) {
						number = Integer.MAX_VALUE;
					} else {
						Integer parsed = AppPrefs.parseInteger(value);
						if (parsed == null) {
							AppPrefs.showErrorText(
									this,
									argno
											+ ":"
											+ ResourceUtils
													.getString(this,
															R.string.f_not_numeric_or_variable));
							return false;
						}
						number = parsed;
					}
				}
				// Values are checked against the bounds, e.g. range 0 to 100 and value 150 give
				// the too-large message with 100, and showError's return is the result.
				if (number != Integer.MAX_VALUE) {
					int max = e.getMax(i);
					int min = e.getMin(i);
					if (number < min) {
						return AppPrefs
								.showError(this,
										R.string.f_value_too_small,
										new Object[] { argno, min });
					} else if (number > max) {
						return AppPrefs
								.showError(this,
										R.string.f_value_too_large,
										new Object[] { argno, max });
					}
				}
				break;
			}

			case 1:
				String s = AppPrefs.getText((TextView) edit);
				// An empty text is refused only for required rows that are visible.
				if (edit.length() == 0) {
					// Check that argument is optional.
					if (!e.isOptional(i)
							&& rows[i].getVisibility() == View.VISIBLE) {
				AppPrefs
								.showError(this,
										R.string.f_zero_length_string,
										argno);
						return false;
					}
				} else {
					if (e.hasFill()
							&& i == e
									.getFill().getFillValueArg()) {
						// The fill value row is checked only for Var and VarArray fills: it must
						// be a valid name, and an array reference must pick a single element.
						FillSettings.FillType fillType = getFillType();
						String varNameToLookFor = s;
						if (fillType != FillSettings.FillType.VarArray
								&& fillType != FillSettings.FillType.Var)
							break;
						if (!VarNameUtil.isValidVariableName(varNameToLookFor)) {
				AppPrefs
									.showError(
											this,
											R.string.err_bad_variable_name,
											argno);
							return false;
						} else if (VarNameUtil
								.isArrayReference(varNameToLookFor)
								&& !VarNameUtil
										.isVarOrSingleArrayRef(varNameToLookFor)) {
				AppPrefs
									.showError(
											this,
											R.string.f_bad_array_single_reference,
											argno);
							return false;
						}
						break;
					} else if (e.getStringArgKind(i).equals("latlong")) {
						// Location rows must parse as a latitude and longitude.
						if (LatLongUtil
								.parse(s) == null) {
				AppPrefs
									.showErrorText(
											this,
											ResourceUtils
													.getString(this,
															R.string.f_bad_latlong),
											argno, s);
							return false;
						}
						break;
					} else if (e.getStringArgKind(i).equals("col")) {
						// Colours starting with "%" must be a variable or single array reference;
						// anything else must be a valid colour.
						if (s.startsWith("%")) {
							if (!VarNameUtil
									.isVarOrSingleArrayRef(s)) {
				AppPrefs
										.showError(
												this,
												R.string.f_bad_var_or_single_arr_ref,
												argno);
								return false;
							}
						} else if (!ColourUtil.isValidColour(s)) {
				AppPrefs
									.showErrorText(
											this,
											ResourceUtils
													.getString(this,
															R.string.f_bad_colour),
											argno);
							return false;
						}
						break;
					} else if (e.getStringArgKind(i).equals("sename")) {
						// An unchanged element name is accepted; a new one must not already exist
						// in the scene.
						if (s.equals(elementName))
							break;
						if (scene.getElement(s) != null) {
				AppPrefs
									.showError(
											this,
											R.string.f_name_already_exists,
											s);
							return false;
						}
						break;
					}
				}
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				break;

			default:
				AppLog.error("EE", "validateUIValues: bad arg type");
				break;
			}

		}

		Integer checkMin;
		Integer checkMax;
		Integer checkStart;
		String checkValue;
		String ofWhat;

		// Sliders use rows 2, 3 and 4 as min, max and start, pickers rows 1, 2 and 3; max must
		// exceed min and a start is optional but must lie between, e.g. 0, 100 and 150 is too
		// large.
		switch (e.getType()) {
		case SLIDER:
		case PICKER:
			int argMin = e
					.getType() == SceneElement.ElementType.SLIDER ? 2 : 1;
			int argMax = e
					.getType() == SceneElement.ElementType.SLIDER ? 3 : 2;
			int argStart = e.getType() == SceneElement.ElementType.SLIDER ? 4
					: 3;

			checkValue = AppPrefs
					.getText((TextView) textFields[argMin]);
			checkMin = AppPrefs.parseInteger(checkValue);
			checkValue = AppPrefs
					.getText((TextView) textFields[argMax]);
			checkMax = AppPrefs.parseInteger(checkValue);
			if (checkMax <= checkMin)
				return AppPrefs.showError(this,
						R.string.f_min_smaller_max);

			checkValue = AppPrefs
					.getText((TextView) textFields[argStart]);
			if ((checkStart = AppPrefs.parseInteger(checkValue)) != null) {
				// Test the start value against the bounds.
				ofWhat = Storage.getText(argLabels[argStart]);
				if (checkStart < checkMin) {
				return AppPrefs.showError(this,
							R.string.f_value_too_small, new Object[] {
									ofWhat, checkMin });
				} else if (checkStart > checkMax) {
				return AppPrefs.showError(this,
							R.string.f_value_too_large, new Object[] {
									ofWhat, checkMax });
				}
			}
			break;

		case RECT:
		case OVAL:
			// With shading on, the start and end colour texts must differ.
			int shadingStyleInt = spinners[1]
					.getSelectedItemPosition();
			if (ShadingType.Kind.values()[shadingStyleInt] != ShadingType.Kind.None) {
				String start = AppPrefs
						.getText((TextView) textFields[2]);
				String end = AppPrefs
						.getText((TextView) textFields[3]);
				if (start.equals(end)) {
						AppPrefs.showError(this,
							R.string.f_shading_same_colours);
					return false;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Flag indicating whether event tabs are added.
	 * 
	 * @return True if event tabs are shown.
	 */
	private boolean isAutoTabShown() {
		boolean result;

		// Flag bit 8 suppresses the event tabs.
		result = (flags & 8) == 0;

		return result;
	}
	
	/**
	 * Flag indicating whether the first row is shown.
	 */
	private boolean shouldShowFirstRow() {
		// Flag 4 hides row 0; flag 0x20 hides it only for menu elements.
		return (flags & 4) == 0
				&& ((flags & 0x20) == 0 || !element.isMenuElement());
	}

	/**
	 * The UI tab is always the first tab, which fixes the items and background tab positions.
	 */
	private boolean isRowAlwaysShown() {
		return true;
	}

	/**
	 * Scene properties count as manual; a spinner position outside the fill types, such as -1 with
	 * nothing selected, logs a warning and gives Manual.
	 */
	public FillSettings.FillType getFillType() {
		if (element.isSceneProperties())
			return FillSettings.FillType.Manual;
		int fillArgNo = element.getFill().getFillTypeArg();
		int selected = spinners[fillArgNo]
				.getSelectedItemPosition();
		FillSettings.FillType[] fillTypeIds = FillSettings.FillType
				.values();
		if (selected < 0 || selected >= fillTypeIds.length) {
			AppLog.warn("EE", "element " + element.getName()
					+ ": argNo " + fillArgNo + ": bad fill type index: "
					+ selected);
			return FillSettings.FillType.Manual;
		}
		return fillTypeIds[selected];
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Elements other than scene properties get a help item titled with their type name.
		if (element != null && !element.isSceneProperties())
			menu.add(
					0,
					109,
					0,
					ResourceUtils.getString(this, R.string.help)
							+ ": "
							+ ResourceUtils
									.getString(this, SceneElement.getTypeNameRes(element.getType())));

		boolean gotEntries = super
				.addHelpMenu(menu, R.string.ml_help_this_screen, -1);
		if (isEventTab(getCurrentTab())) {
			// Event tabs get a clear action; onTabChange invalidates the menu so this follows the
			// current tab.
			ActionBarUtil.addActionItem(this, 110, menu, R.string.ml_clear_all, R.attr.iconTrash, 1);
		}
		return gotEntries;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item 6 finishes without setting a result, so no edits are returned.
		case 6:
			finish();
			return true;

		case 109:
			showHelp();
			return true;

		case 110:
			// 'Clear' on event action.
			if (taskEditView
					.validate(!taskEditView.getSelected()
							.isNamed()))
				taskEditView.setTask(null, -1);
			return true;

		case android.R.id.home:
			commitAndFinish();
			return true;
		}

		// Other items go to the shared menu handler with this screen's help page.
		return handleMenuItem(
				item,
				null,
				element.isSceneProperties() ? "activity_scenepropertiesedit.html"
						: "activity_elementedit.html");
	}

	private void showHelp() {
		HTMLView.show(this, element.getHelpPage(), -1,
				HTMLView.HelpType.Inform);
	}

	/**
	 * Convert argument value to the number shown in the text field.
	 * 
	 * @param e
	 *            Element.
	 * @param argno
	 *            Argument index to convert.
	 * @param value
	 *            The actual value of the argument.
	 * @return The value to show.
	 */
	private int toDisplayValue(SceneElement e,
			int argno, int value) {
		// Offset element types show argument 3 less 100, e.g. a stored 150 shows as 50.
		if (SceneElement.hasOffsetArg(e.getType())
				&& argno == 3)
			value -= 100;
		return value;
	}

	private void pickColour() {
		ColourPicker.create(
				this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Message 0 carries the picked colour, written as hex into the row that
						// was edited; the picker starts from the colour parsed from that row's
						// text.
						if (msg.what == 0) {
							Bundle d = msg.getData();
							argEdits[editingArgNo]
									.setText(ColourUtil.toHexString(d.getInt("colour")));
						}
					}
				}, ColourUtil.parseColour(AppPrefs
								.getText((TextView) argEdits[editingArgNo]))).show(this);
	}

	private void pickTemplate(final int row) {
		TemplateDialog.create(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 carries the template index, which builds a layout stored as the row's
				// sub-scene.
				if (msg.what == 1) {
					int template = msg.getData().getInt("index");
					getActiveElement().setScene(
							row,
							Layouts.create(
									SceneEditElement.this,
									GridMode.Template.values()[template]));
					refreshRows(row);

					TipToaster.showTipOnce(SceneEditElement.this,
							R.string.tip_menu_element_layout);
				}
			}
		}, R.string.dt_template_select).setItems(GridMode.getTemplateNames(getResources())).show(this);
	}

	/**
	 * Beginner mode leaves out the geometry editor and the variable switches.
	 */
	private boolean isSimpleMode() {
		// Read from the shared preferences on every call, so the current setting applies.
		return prefs.getBoolean("beginnerMode", false);
	}

	/**
	 * The row of a sub-scene shows its name; its icon opens the sub-scene in the scene editor.
	 */
	private void showSceneName(BackupFileStore store, int row, Scene sub) {
		// The icon shows an edit image so tapping it opens the sub-scene.
		setSceneArg(store, row, sub);
		argIcons[row].setImageResource(ThemeSettings.getAttrResource(this, R.attr.iconEdit));
		Storage.setDescription(argIcons[row], R.string.ml_edit, false);
	}

	/**
	 * Shows the element's picture at its scale in the element, no wider than the row.
	 */
	private boolean showScaledImage(DrawableElement d, int row, float scale) {
		Drawable picture = d.getDrawable(this);
		argIcons[row].setImageDrawable(picture);
		if (picture == null)
			return false;
		int max = ThemeSettings.dpToPx(200);
		ViewGroup.LayoutParams lp = argIcons[row].getLayoutParams();
		// Each side is at least 1 px and at most 200 dp in pixels, e.g. 100×50 at scale 3 gives
		// 300×150 when the limit is 400 px.
		lp.width = Math.min(max, Math.max(1, (int) (picture.getIntrinsicWidth() * scale)));
		lp.height = Math.min(max, Math.max(1, (int) (picture.getIntrinsicHeight() * scale)));
		argIcons[row].setLayoutParams(lp);
		return true;
	}

	private boolean showImagePreview(SceneElement e, int row) {
		TaskIcon icon = e.getImageArg(row);
		// Empty icons are not loaded, and the row counts as shown only when a drawable was loaded.
		Drawable picture = icon.isEmpty() ? null : icon.loadDrawable(this);
		argIcons[row].setImageDrawable(picture);
		return picture != null;
	}

	/**
	 * Opens an image editor on the image file; the edited file comes back under request 3.
	 */
	private void startEditor(TaskIcon icon) {
		// selectedFile is kept so request 3 can write the edited path back; the URI gets read and
		// write grants.
		selectedFile = new File(icon.getPath());
		Intent intent = new Intent(Intent.ACTION_EDIT)
				.setDataAndType(FileUriProvider.getUri(this, selectedFile), "image/*")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			// Without an app able to edit images, an error is shown instead.
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			Storage.showError(this, R.string.f_no_image_editor);
		}
	}

	/**
	 * Edits a sub-scene in the scene editor, which gives it back as a bundle (flag 2) under
	 * request 2.
	 */
	private void editScene(int row, Scene sub, int editFlags) {
		editingArgNo = row;
		// Flag 2 is added to the caller's flags so the scene editor returns the scene under "sc".
		startActivityForResult(new Intent(this, SceneEdit.class)
				.putExtra("sc", sub.pack(0).toBundle())
				.putExtra("flags", editFlags | 2), 2);
	}

	private void startDoodleEdit(DoodleElement d) {
		startActivityForResult(DoodleEdit.getEditIntent(d),
				51);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseViews();
	}
	
	private void releaseViews() {
		// The tab bar, drag helper and task editor are released, and the other view and data
		// references are dropped.
		tabHost = null;
		tabBar.release();
		tabBar = null;
		if (m_listDragHelper != null) {
			m_listDragHelper.release();
			m_listDragHelper = null;
		}
		m_addButton = null;
		contentEdit = null;
		if (taskEditView != null) {
			taskEditView.release();
			taskEditView = null;
		}
		filterHeader = null;
		taskHeader = null;
		eventFilterLayout = null;
		contentScroller = null;
		contentLayout = null;
		listBuilder = null;
		otherContent = null;
		blockCheckBox = null;
		matchEditText = null;
		filterSpinner = null;
		geomView = null;
		geomContainer = null;
		element = null;		
		scene = null;
	}
	
	/**
	 * Static, so entries outlive each activity instance; keys are scene names.
	 */
	private static HashMap<String, ElementInfo> elementRegistry;

	/**
	 * Returns null before any registration and for scene names never registered.
	 */
	public static ElementInfo getElementInfo(String elementName) {
		if (elementRegistry == null) {
			return null;
		}
		if (elementRegistry.containsKey(elementName)) {
			return elementRegistry.get(elementName);
		}
		return null;
	}

	/**
	 * text holds the element name, startPos the tab and endPos the scroll position.
	 */
	public class ElementInfo {
		String text;
		int startPos;
		int endPos;
	}

	/**
	 * Remembers, per scene, the element last edited, its tab and its scroll
	 * position.
	 */
	public void registerElement(String eName, String rid, int s, int e) {
		// The map is created on first use; a later call for the same scene replaces the entry.
		if (elementRegistry == null) {
			elementRegistry = new HashMap<String, ElementInfo>();
		}

		ElementInfo ei = new ElementInfo();
		ei.text = rid;
		ei.startPos = s;
		ei.endPos = e;
		elementRegistry.put(eName, ei);
	}

	/**
	 * Event tabs report the top action of the task editor, the items tab the list's scroll, other
	 * tabs the row scroller.
	 */
	private int getScrollPosition() {
		int currentTab = getCurrentTab();
		if (isEventTab(currentTab)) {
			return taskEditView.getTopAction();
		}
		if (isTaskTab(currentTab)) {
			return listBuilder.getScrollY();
		}
		return contentScroller.getScrollY();
	}


	/**
	 * The scroll is set after 200 ms on the main thread, so it runs after onCreate has returned
	 * and the new views have had a chance to lay out.
	 */
	private void restoreScroll(final int position) {
		int currentTab = getCurrentTab();
		if (isEventTab(currentTab)) {
			taskEditView.setTopAction(position);
		}
		else if (isTaskTab(currentTab)) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					listBuilder.setScrollY(position);
				}
			}, 200);
		}
		else {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					contentScroller.setScrollY(position);
				}
			}, 200);
		}
	}


	/**
	 * The tab bar is rebuilt from scratch each call, so tab count and labels follow the element's
	 * current settings.
	 */
	private void refreshTabs() {
		tabHost = (RelativeLayout) findViewById(R.id.tab_host);
		tabHost.removeAllViews();
		tabBar = TabBar.create(this, tabHost, 0,
				0, ThemeSettings.getAccentColour(this));

		if (ThemeSettings.getTheme(this) == ThemeSettings.ThemeId.Tangerine)
			tabBar.setSelectIndicator(R.attr.drawableImageSelectIndicator);

		tabBar.setListener(new TabBar.TabBarListener() {

			@Override
			public boolean onDrop(int tabno) {
				return false;
			}

			@Override
			public boolean onTabChange(int pos, int newPos) {
				// pos is the tab being left; currentPos and previousPos let a failed save put back
				// the earlier state.
				previousPos = currentPos;
				currentPos = pos;

				View currentFocus = getWindow().getCurrentFocus();
				// Only views whose class is exactly EditText hide the keyboard; subclasses do not.
				if (currentFocus != null && currentFocus.getClass() == EditText.class) {
					EditText edit = (EditText) currentFocus;
					AppPrefs.hideKeyboard(SceneEditElement.this, edit, false, -1, -1L);
				}

				if (saveTabIfValid(currentPos, newPos))
					showTab(newPos, null);
				else {
					// Go back to the tab that failed to save.
					final int tabToRestore = currentPos;
					// Re-selecting is posted so it runs after this tab change has finished.
					tabHost.post(new Runnable() {
						
						@Override
						public void run() {
							tabBar.selectTab(tabToRestore);								
						}
					});
					currentPos = previousPos;
				}

				// The geometry editor and its label appear only on tab 0.
				if (geomView != null) {
					int vis = View.GONE;
					if (isFirstTab(newPos))
						vis = View.VISIBLE;
					geomView
							.setVisibility(vis);
					geomContainer.setVisibility(vis);
				}
				invalidateOptionsMenu();
				
				return true;
			}

			@Override
			public void onStateChange(boolean isPreselect) {
			}

			@Override
			public void onReselect(int tabno) {		
			}

			@Override
			public void onLongClick(int tabno) {
			}

			@Override
			public void onScroll(int x, int y, int tab, int fTab) {
			}

			@Override
			public void onMove(int tab, int fTab, boolean dropped) {
			}
		});

		tabBar.setTextSize(12);

		// Tab order: UI, items, background, then one tab per shown event, matching the index
		// helpers above.
		tabBar.addTab(this, true);

		if (hasFirstRow())
			tabBar.addTab(this, true);

		if (hasSecondRow())
			tabBar.addTab(this, true);

		if (isAutoTabShown()) {
			// Add a tab for each shown event.
			for (int i = 0; i < element.getEventCount(); i++) {
				if (isRowVisible(i)) {
					tabBar.addTab(this, true);
				}
			}
		}

		for (int i = 0; i < tabBar.getTabCount(); i++) {
			// Will fill in label string.
			updateTabTitle(i);
			tabBar.refresh();
		}

		tabBar.selectTab(getCurrentTab());
	}

	private void openListItem(int pos) {
		// -1 opens an empty editor for a new item; the result comes back under request 52, which
		// adds or replaces the item.
		editingArgNo = pos;
		Intent intent = new Intent(this, ListItemEdit.class);
		if (pos != -1) {
			intent
					.putExtra(
							"item",
							element.getItemList().getItem(pos).pack(0).toBundle());
			intent.putExtra("showSelect", element.getItemList().showsSelect());
			intent.putExtra("imageSelectFlags", 383);
		}
		startActivityForResult(intent, 52);
	}

	private void onListChanged(List<Integer> items) {
		// Removes the given positions and updates the items tab label.
		ListItems l = element
				.getItemList();
		l.removeItems(items);
		l.notifyChanged();

		updateTabTitle(getTaskTabIndex());
	}

	/**
	 * Moves the given items to newposition and redraws the list.
	 */
	private void onListItemChanged(List<Integer> items, int newposition) {
		ListItems l = element
				.getItemList();
		l.moveItems(items, newposition);
		l.notifyChanged();
	}

	/**
	 * Is this the first tab?
	 */
	private boolean isFirstTab(int pos) {
		return pos == 0;
	}

	/**
	 * In action mode all checked rows move, otherwise the touched row; the drop bin deletes them
	 * and a position of -1 does nothing.
	 */
	@Override
	public void onDrop(final DragHelper.DropTarget target, final int position) {
		List<Integer> moved;
		if (inActionMode()) {
			MultiChoiceAdapter adapter = (MultiChoiceAdapter) listBuilder
					.getAdapter();
			moved = adapter.getCheckedPositions();
			finishActionMode();
		} else {
			moved = new LinkedList<Integer>();
			moved.add(m_listDragHelper.getTouchRow());
		}

		if (target == DragHelper.DropTarget.DropBin)
			onListChanged(moved);
		else if (position != -1)
			onListItemChanged(moved, position);
	}
}
