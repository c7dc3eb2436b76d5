/*
 * Edits one event's configuration in an Activity and hands it back to the caller as a bundle under
 * "scntxt". The event comes from the launching intent or from saved instance state, or is created
 * through the type dialog when neither holds one. updateUi shows, hides and fills up to eight
 * argument rows according to each argument's type, and saveFieldsToEvent and validateFields copy
 * the widgets back before returnResult. Pickers started with startActivityForResult or driven by
 * message Handlers share the editingArgNo field to know which row their result belongs to. For
 * event code 3000, hardware key presses drive an accelerometer capture that finishGesture turns
 * into the text of row 1.
 */
package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fenvolia.taskerm.helper.TaskerHelperListener;
import com.fenvolia.taskerm.helper.edit.EventEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ScreenUtil;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.dialog.DialogsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own sensor, spinner and helper listener. The per-row widget arrays used throughout
 * (valueEdits, spinners, seekBars, pickButtons and the rest) and editingArgNo are not declared
 * here, so they come from HasArgsEdit; they are indexed by argument row from 0 to 7.
 */
public class EventEdit extends HasArgsEdit implements SensorEventListener,
        AdapterView.OnItemSelectedListener, TaskerHelperListener {
    // layout stuff
    private TaskerEvent taskEvent;

    private Spinner prioritySpinner;
    private CheckBox abortCheckBox;

    // record mode
    private static int stateIdle = 0;
    /**
     * Recording states: waiting means the sensor is not registered, idle means it is registered
     * but no sample has been stored yet, and recording means the first sample has been stored.
     */
    private static int stateRecording = 2;
    private static int stateWaiting = 3;
    /**
     * Starts as waiting, so the first qualifying key hold in onKeyDown calls
     * setSensorCapture(true) rather than finishGesture.
     */
    private int recordState = stateWaiting;

    /**
     * Latest accelerometer reading, overwritten by every sensor event; addSample copies it into
     * the gesture lists only when recordSample or a key press asks for it.
     */
    private float accelX, accelY, accelZ;
    /**
     * Parallel per-axis sample lists that addSample grows together, one value each, so equal
     * indexes belong to the same sample. They are allocated when capture registers and set to null
     * at the end of finishGesture and in onDestroy.
     */
    private List<Float> gestureX, gestureY, gestureZ;

    private LinearLayout priorityLayout;
    private LinearLayout abortLayout;

    /**
     * Built during field initialisation with this activity, so it exists before onCreate runs.
     * onCreate starts it, onPause stops it, onResume resumes it and onDestroy destroys it.
     */
    public EventEditHelper helper = new EventEditHelper(this);

    // Set while the activity is resumed; read from background work.
    private volatile boolean activityReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first because every findViewById and the per-row arrays prepared below depend on
        // the inflated eventedit layout.
        super.setupLayout(savedInstanceState, R.layout.eventedit);
        EventSpecs.init(this);
        setTitle(ResourceUtils.getString(this, R.string.at_event_edit));

        priorityLayout = (LinearLayout) findViewById(R.id.pri_layout);
        abortLayout = (LinearLayout) findViewById(R.id.abort_layout);

        // The constant passed to setupArgRows depends only on whether the wide layout is active.
        int layoutNos;
        if (wideLayout)
            layoutNos = 40943;
        else
            layoutNos = 8175;

        setupArgRows(8, layoutNos);

        // Registers this activity for the five button kinds of all eight rows; onClick later finds
        // the row by comparing the clicked view against each array.
        for (int i = 0; i < 8; i++) {
            pickButtons[i].setOnClickListener(this);
            plusButtons[i].setOnClickListener(this);
            minusButtons[i].setOnClickListener(this);
            chooseButtons[i].setOnClickListener(this);
            varButtons[i].setOnClickListener(this);
        }

        abortCheckBox = (CheckBox) findViewById(R.id.abort_checkbox);

        prioritySpinner = (Spinner) findViewById(R.id.priority_spinner);
        prioritySpinner.setAdapter(AppPrefs.arrayAdapter(this,
                R.array.event_priority_words));

        AppPrefs.setLabelText(this, R.id.priority_label, R.string.word_priority);

        AppPrefs.setLabelText(this, R.id.abort_label, R.string.pl_stop_event);

        Bundle bundle;

        // init from extras Bundle in the intent or savedInstanceState
        // Bundle
        if (savedInstanceState == null) {
            // A fresh launch reads the caller's event from the intent extra "scntxt", while a
            // recreation reads the copy that onSaveInstanceState stored under "tevt".
            bundle = getIntent().getBundleExtra("scntxt");
        } else {
            bundle = savedInstanceState.getBundle("tevt");
        }

        // With no bundle, the type dialog opens only on a fresh launch. With a bundle, the event
        // is rebuilt and every row is drawn through updateUi(-1).
        if (bundle == null) {
            if (savedInstanceState == null) {
                showTypeDialog();
            }
        } else {
            SceneBundle sceneBundle;
            sceneBundle = new SceneBundle(bundle);
            taskEvent = new TaskerEvent(sceneBundle);
            updateUi(-1);
        }

        // the instantaneous tip is shown unless a deprecated tip was shown instead
        boolean needsTip = true;
        if (this.taskEvent != null
                && EventTypes.getCategory(this.taskEvent.getCode()) == 999) {
            needsTip = !TipToaster.showTip(this, 1, R.string.tip_event_deprecated, 1);
        }
        if (needsTip) {
            TipToaster.showTip(this, 0, R.string.tip_event_instantaneous, 2);
        }

        // Runs after the rows and the event exist, so the spinner binding and helper.start see
        // fully built views.
        super.bindSpinnerListener(this, 5);
        helper.start();
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Nothing is processed here; recordSample runs inside whatever wrapper helper.runOnSensor
        // supplies.
        helper.runOnSensor(() -> recordSample(event));
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    protected void onPause() {
        // if we're grabbing sensor samples and the EditEvent is being
        // closed, unregister the sensor listener

        if (recordState != stateWaiting) {
            setSensorCapture(false);
        }

        // Cleared before super.onPause, so isActivityReady reports false as soon as the pause
        // begins; helper.stop follows the superclass call.
        activityReady = false;
        super.onPause();
        helper.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Widget contents are copied into the event first, so edits not yet saved survive
        // recreation. Nothing is stored while no type has been chosen.
        super.onSaveInstanceState(outState);
        if (taskEvent != null) {
            saveFieldsToEvent();
            outState.putBundle("tevt", taskEvent.toSceneBundle(0).toBundle());
        }
    }

    private void recordSample(SensorEvent event) {
        // Reads three values from each event, one per axis, as the accelerometer delivers them.
        accelX = event.values[0];
        accelY = event.values[1];
        accelZ = event.values[2];

        // if we're idle and the sample is non-zero, go to state
        // recording
        if (recordState == stateIdle && accelX != 0 &&
                accelY != 0 && accelZ != 0) {

            // Only a reading taken while idle with all three axes non-zero starts a gesture; a
            // reading with any axis exactly zero keeps the state idle. After that, samples are
            // added only by key presses in onKeyDown, not by further sensor events.
            AppPrefs.flash(this, R.string.word_recording);
            addSample();

            recordState = stateRecording;
        }
    }

    private void addSample() {
        // A short vibration confirms that a point was stored.
        AppPrefs.vibrate(this, 50);

        gestureX.add(accelX);
        gestureY.add(accelY);
        gestureZ.add(accelZ);
    }

    // register or unregister sensor. If enable=false, EditEvent changes
    // state into Waiting and stops listening for sensor messages. If
    // enable=true, starts listening and goes idle; recording starts with
    // the first non-zero sample. Gesture is terminated by finishGesture().

    private void setSensorCapture(boolean enable) {
        // make sure there's a sensor manager
        SensorManager sensorManager = helper.getSensorManager();

        // A missing sensor manager or accelerometer only shows an error. recordState and the
        // gesture lists are left as they were, so a later attempt can retry.
        if (sensorManager == null) {
            AppPrefs.flashError(this,
                    R.string.err_no_sensor_manager);
        } else {
            // make sure accelerometer exists
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (accelerometer == null) {
            AppPrefs.flashError(this,
                        R.string.f_no_sensor,
                        ResourceUtils.getString(this,
                                R.string.word_accelerometer));

            } else {

                if (enable) {
                    // Registers at the fastest delivery rate. On failure the state is unchanged
                    // and an error names the accelerometer.
                    boolean success = helper.tryRegisterSensor(sensorManager, this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);

                    if (success) {
                        // create arrays for sensor data
                        gestureX = new java.util.ArrayList<>();
                        gestureY = new java.util.ArrayList<>();
                        gestureZ = new java.util.ArrayList<>();

                        // Fresh lists were just allocated, so entering idle starts from an empty
                        // gesture; recordSample moves on to recording at the first usable reading.
                        recordState = stateIdle;
                    } else {
                        AppPrefs.flashError(this, R.string.f_no_sensor, ResourceUtils.getString(this, R.string.word_accelerometer));
                    }

                } else {
                    // The state goes back to waiting before unregistering. The lists are not
                    // cleared here, so finishGesture can still read them after it turns capture
                    // off.
                    recordState = stateWaiting;

                    helper.unregisterSensor(sensorManager, this);
                }
            }
        }
    }

    /**
     * Stops capture and writes the stored samples as text, one "x, y, z" group per sample with
     * each value at two decimals, groups joined by a comma and a line break. Every sample after
     * the first must differ from the previous one by at least maxDiff on some axis; if any does
     * not, nothing is stored. The lists are released at the end whatever the outcome.
     */
    public void finishGesture() {
        // turn off sensor capture
        AppPrefs.vibrate(this, 50);

        setSensorCapture(false);

        // convert gesture info into a string and fill text field
        StringBuilder str = new StringBuilder(1024);

        // The threshold comes from the "accMR" preference and is 3.5 when unset. Example: after
        // (0.0, 0.0, 9.8), a sample (4.0, 0.1, 9.7) passes because x moved 4.0, which is not below
        // 3.5. A following (4.5, 1.0, 9.0) moves 0.5, 0.9 and 0.7, all below 3.5, so lowSignal is
        // set and the loop stops.
        float maxDiff = prefs.getFloat("accMR", 3.5f);

        float lastX = 0, lastY = 0, lastZ = 0;
        float diffX, diffY, diffZ;

        boolean lowSignal = false; // consecutive points too close?

        // loop over all the samples
        int i = 0;
        // i is declared outside the loop, so on a normal finish it holds the number of samples
        // appended, which the success message reports.
        for (; i < gestureX.size(); i++) {
            float thisX = gestureX.get(i);
            float thisY = gestureY.get(i);
            float thisZ = gestureZ.get(i);

            // The first sample has no predecessor. Its differences stay zero, and the i != 0 test
            // exempts it from the closeness check.
            diffX = diffY = diffZ = 0.0f;

            if (i > 0) {
                diffX = Math.abs(thisX - lastX);
                diffY = Math.abs(thisY - lastY);
                diffZ = Math.abs(thisZ - lastZ);
            }

            // if this point is too close to previous one, exit loop
            if (i != 0 && diffX < maxDiff && diffY < maxDiff
                    && diffZ < maxDiff) {
                lowSignal = true;
                break;
            }
            // The previous point advances only for accepted samples; a rejected one ends the loop
            // at once.
            lastX = thisX;
            lastY = thisY;
            lastZ = thisZ;

            if (i > 0)
                str.append(",\n");

            str.append(AppPrefs.formatFloat(gestureX.get(i), 2));
            str.append(", ");
            str.append(AppPrefs.formatFloat(gestureY.get(i), 2));
            str.append(", ");
            str.append(AppPrefs.formatFloat(gestureZ.get(i), 2));
        }

        // Any too-close pair rejects the whole gesture, and text longer than 1024 characters is
        // rejected too. Otherwise the string becomes argument 1 of both the event and its edit
        // field. With no samples the loop never runs, so an empty string is stored and 0 is
        // reported.
        if (lowSignal) {
            AppPrefs.flashError(this, R.string.f_gesture_points_too_close);
        } else if (str.length() > 1024) {
            AppPrefs.flashError(this, R.string.f_gesture_too_long);
        } else {
            AppPrefs.flash(this, R.string.f_gesture_recorded, i);
            taskEvent.setStringArg(1, str.toString());
            valueEdits[1].setText(str.toString());
        }

        // destroy sample arrays
        gestureX = null;
        gestureY = null;
        gestureZ = null;
    }


    /**
     * Opens the picker suited to the argument's kind, looked up by event code and row. Results
     * arrive later through onActivityResult, the contact picker or a Handler, and most of them
     * locate the row through editingArgNo. After any branch, rows the helper reports as needing a
     * watcher are registered with it.
     */
    private void handleChoosePress(int arg) {
        // Held in a final local so the Handler callbacks below update the event that was current
        // when the button was pressed.
        final TaskerEvent event = taskEvent;
        if (event == null) {
            showError(this, "handleChoosePress tEvent null");
            return;
        }
        // Focus moves to the row's edit field before any picker opens.
        valueEdits[arg].requestFocus();

        String kindStr = EventTypes.getArgKind(event.getCode(), arg);

        if (kindStr.equals("pkgName")) {
            // editingArgNo records the target row for the result delivered later; the package-name
            // and label pickers use different request codes.
            editingArgNo = arg;
            // Request codes 8 and 9 tell onActivityResult which value to copy into the row: the
            // package name or the label of the first picked app.
            startActivityForResult(AppSelect.makeIntent(true, false, false, false, true, false, null, null), 8);
        } else if (kindStr.equals("pkgLabel")) {
            editingArgNo = arg;
            startActivityForResult(AppSelect.makeIntent(true, false, false, false, true, false, null, null), 9);
        } else if (kindStr.contains("simc")) {
            helper.bindSimc(this.valueEdits, arg);
        } else if (kindStr.equals("p") || kindStr.equals("sms")) {
            // The picker is given the row's field. editingArgNo is also set because
            // onActivityResult passes contact results to argEdits at that index.
            ContactPicker.pick(this, valueEdits[arg], true);

            editingArgNo = arg;
        } else if (kindStr.equals("ncat")) {
            editingArgNo = arg;
            // The row is read from editingArgNo when the message arrives, not captured from arg,
            // and -1 there means no row is targeted. The chosen category is added to the field
            // through Storage.appendText with "/" as separator, and the event's string argument is
            // then refreshed from the field's full text.
            startHandlerPicker(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        if (editingArgNo == -1) {
                            Log.error("EventEdit", "noteCatSelect handleMessage: editing arg -1");
                            return;
                        }
                        int option = msg.getData().getInt("index");
                        String choice = AccessSettings.noteCategories[option];
                        Storage.appendText(argEdits[editingArgNo], choice, "/");
                        event.setStringArg(editingArgNo, Storage.getText(argEdits[editingArgNo]));
                    }
                }
            }, new ChoiceSource(Arrays.asList(AccessSettings.noteCategories)));
        } else if (kindStr.equals("m")) {
            editingArgNo = arg;
            // The index is resolved against getChoiceSource().getItems() when the message arrives,
            // while the picker itself is fed getData(). The chosen text replaces the field content
            // and the event argument.
            startHandlerPicker(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        if (editingArgNo == -1) {
                            Log.error("EventEdit", "taskSelect handleMessage: editing arg -1");
                            return;
                        }
                        int option = msg.getData().getInt("index");
                        String choice = EventEdit.this.getChoiceSource().getItems().get(option);
                        event.setStringArg(editingArgNo, choice);
                        argEdits[editingArgNo].setText(choice);
                    }
                }
            }, getData());
        } else if (kindStr.equals("acc")) {
            // For gesture rows the button only shows a hint; recording is driven by hardware keys
            // in onKeyDown.
            AppPrefs.flashHint(this, R.string.hint_gesture_record);
        } else if (kindStr.equals("f")) {
            chooseFile(arg, FileSelect.Mode.File, null);
        } else if (kindStr.equals("sset")) {
            helper.bindArgViews(this.spinners, this.valueEdits);
        } else if (kindStr.equals("nfctid")) {
            helper.bindFirstTexts(this.valueEdits);
        } else if (kindStr.equals("nfctcont")) {
            helper.bindSecondTexts(this.valueEdits);
        } else if (kindStr.equals("apppakc")) {
            helper.bindAppPackage(this.valueEdits, arg);
        } else if (kindStr.equals("notcatoreo")) {
            helper.bindNotCatOreo(this.valueEdits, arg);
        } else if (kindStr.equals("buttprsti")) {
            helper.bindButtonPresets(this.valueEdits, arg);
        }

        if (helper.needsWatcher(arg)) {
            helper.registerIndexed(new IndexedHasArgs(arg, event));
        }
    }

    /**
     * Back runs trySaveAndExit and swallows the key if it fails, so the editor stays open. For
     * code 3000 the listed keys are consumed. The first press (repeat count 0) adds a sample while
     * recording, and the first auto-repeat of a held key (repeat count 1) starts capture when
     * waiting and otherwise finishes the gesture. Later repeats are ignored, and other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!trySaveAndExit()) {
                return true;
            }
        } else if (taskEvent == null) {
            Log.warn("EventEdit", "onKeyDown: null tEvent");
        } else if (event == null) {
            Log.warn("EventEdit", "onKeyDown: null event");
        } else if (taskEvent.getCode() == 3000) {
            switch (keyCode) {
                // hardware keys start, mark and end a gesture recording
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Traced use: hold a key to start capture, wait for recordSample to take the
                    // first point, tap once per further point, then hold again to finish. The
                    // press that begins the finishing hold also adds one last sample.
                    if (event.getRepeatCount() == 0) {
                        if (recordState == stateRecording) {
                            addSample();
                        }
                    } else if (event.getRepeatCount() == 1) {
                        if (recordState == stateWaiting) {
                            setSensorCapture(true);
                        } else {
                            finishGesture();
                        }
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Codes 3050 and 3060 on row 0 use the dynamic-variable dialog title; every other row and
     * event uses the general title. editingArgNo records the row the dialog result belongs to.
     */
    private void showVariableSelect(int arg) {
        valueEdits[arg].requestFocus();
        editingArgNo = arg;
        if ((taskEvent.getCode() == 3050 ||
                taskEvent.getCode() == 3060) && arg == 0)
            showVariableDialog(R.string.dialog_title_variable_select_dynamic, false, taskEvent, null);
        else
            showVariableDialog(R.string.dialog_title_variable_select, false, taskEvent, null);
    }

    /**
     * Stops at the first row whose button matches the clicked view. App buttons react only on rows
     * whose argument type is 2, the app rows drawn by updateUi.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < argSelectors.length; i++) {
            if (v == pickButtons[i]) {
                final TaskerEvent event = taskEvent;
                if (event == null) {
                    showError(this, "onClick tEvent null");
                    return;
                }
                // The plugin picker always targets row 0; request code 1 is handled in
                // onActivityResult, which also sets editingArgNo to 0.
                editingArgNo = 0;

                Intent intent = DataSource.pluginSelectIntent(this, DataSource.DataCategory.Event, event.getBundleArg(0), event.getCode(), null);
                // A null intent means there is no plugin picker to launch, and the click has no
                // further effect.
                if (intent != null)
                    startActivityForResult(intent, 1);
                break;

            } else if (v == plusButtons[i]) {
                seekBars[i].incrementProgressBy(1);
                // The plus and minus buttons move the bar by one step and then call
                // onProgressChanged with fromUser true, so the value text and the helper update as
                // they do after a drag.
                onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
                break;

            } else if (v == minusButtons[i]) {
                seekBars[i].incrementProgressBy(-1);
                onProgressChanged(seekBars[i], seekBars[i].getProgress(), true);
                break;

            } else if (v == chooseButtons[i]) {
                handleChoosePress(i);
                break;

            } else if (v == varButtons[i]) {
                showVariableSelect(i);
                break;

            } else if (v == appButtons[i]
                    && taskEvent.getArgType(i) == 2) {
                editingArgNo = i;
                // Code 2000 lets the picker accept any app. An app already set is passed in, and
                // the result comes back with request code 6.
                boolean anyAppOk = taskEvent.getCode() == 2000;
                AppArg appArg = taskEvent.getAppArg(i);
                AppArgs args = null;
                if (appArg.isSet())
                    args = new AppArgs(appArg);

                startActivityForResult(AppSelect.makeIntent(false, false,
                                false, false, anyAppOk, false, null, args),
                        6);
                break;
            }
        }
    }

    // check if event is valid, and if so, return the TaskerEvent to
    // the activity that called us

    private boolean trySaveAndExit() {
        // Returns true only after returnResult has sent the event back and finished the activity.
        // A validation failure, a shown service or permission dialog, or a NullPointerException
        // thrown while validating or saving all return false. The accessibility and notification
        // dialogs call returnResult themselves when the user declines.
        try {
            if (validateFields()) {
                // Fields are saved before the checks, so every later returnResult sends the edited
                // values. The checks run in order and only the first that applies shows its
                // dialog: accessibility when needed, available and not running; then notification
                // access; then, for code 2079, the volume long-press permission, whose dialog is
                // handed to the helper as pending.
                saveFieldsToEvent();
                // accessibility required?
                if (taskEvent != null && EventSpecs.needsAccessibility(taskEvent) && MyAccessibilityService.isAvailable() && !MyAccessibilityService.isRunning(this)) {
                    showAccessibilityDialog();
                } else if (taskEvent != null && EventSpecs.needsNotificationListener(taskEvent.getCode()) && !AccessSettings.isNotificationAccessEnabled(this)) {
                    showNotificationListenerDialog();
                } else if (taskEvent != null && taskEvent.getCode() == 2079 && !new PermissionArgs(this, 0, "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER").isGranted()) {
                    helper.setPendingDialog(DialogsKt.showVolumeLongPressDialog(this));
                } else {
                    returnResult();
                    return true;
                }
            }
        } catch (NullPointerException e) {
            Log.info("EventEdit", "saveAndExit: npe");
        }
        return false;
    }

    // return options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 8, 7777 and 564 are the ones onOptionsItemSelected switches on. Help for this
        // screen is added only when the event has a help name, and settings only for codes 3000
        // and 3001.
        ActionBarUtil.addActionItem(this, 8, menu, R.string.word_event, R.attr.iconContextEvent, 1);

        if (taskEvent != null) {
            if (taskEvent.getHelpName() != null)
                ActionBarUtil.addActionItem(this, 7777, menu, R.string.ml_help_this_screen, 0, 0);

            int type = taskEvent.getCode();
            if (type == 3000 ||
                    type == 3001) {
                ActionBarUtil.addActionItem(this, 564, menu, R.string.ml_settings, 0, 0);
            }
        }

        // The superclass adds the help menu item, and its return value decides the result.
        return super.addHelpMenuItem(menu, R.string.ml_help_this_screen, R.string.ml_event_help_index);
    }

    // exit and return TaskerEvent in a bundle
    private void returnResult() {
        // Uses the key "scntxt" that onCreate reads from the launching intent, so a returned
        // bundle has the same form as the input. setResult comes before finish() so the result is
        // delivered.
        Intent intent = new Intent();
        intent.putExtra("scntxt", taskEvent.toSceneBundle(0).toBundle());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Views and gesture data are released after the superclass teardown, and the helper is
        // destroyed last. Code that runs afterwards sees taskEvent as null.
        super.onDestroy();

        prioritySpinner = null;
        abortCheckBox = null;
        abortLayout = null;
        priorityLayout = null;
        gestureX = null;
        gestureY = null;
        gestureZ = null;
        taskEvent = null;

        helper.destroy();
    }

    // update the UI from the current TaskerEvent, or just one arg if
    // onlyArg != -1

    private void updateUi(int onlyArg) {
        // Requires a non-null event. The subtitle and the priority and abort rows are refreshed on
        // every call. Only onlyArg = -1 also hides the unused rows and invalidates the menu. start
        // is the first row and count is one past the last, so onlyArg = 2 gives start 2 and count
        // 3 and redraws row 2 alone.
        int type = taskEvent.getCode();

        helper.applyType(type);

        ActionBar actionBar = getActionBar();

        actionBar.setSubtitle(EventSpecs.getEventName(getResources(), taskEvent.getCode()));

        int priVisibility = View.GONE;
        int abortVisibility = View.GONE;

        boolean legacyPrefs = Settings.isLegacyPrefs(prefs);

        // Priority shows only without legacy prefs, for types that support it, and never for code
        // 448. Abort can appear only together with priority; otherwise both layouts stay GONE.
        if (!legacyPrefs && EventTypes.supportsPriority(type) && type != 448) {
            if (prioritySpinner == null) {
                showError(this, "setUIFromEvent prioritySpinner null");
                return;
            }
            prioritySpinner.setSelection(taskEvent.getPriority(), true);
            priVisibility = View.VISIBLE;

            if (EventTypes.supportsAbort(type)) {
                abortVisibility = View.VISIBLE;
                abortCheckBox.setChecked(taskEvent.getAbort());
            }
        }

        // Drawing stops here, before any row is touched, when the layout reference is already
        // gone.
        if (priorityLayout == null) {
            showError(this, "priorityLayout null");
            return;
        }
        priorityLayout.setVisibility(priVisibility);
        abortLayout.setVisibility(abortVisibility);

        int start;
        int count;
        if (onlyArg == -1) {
            start = 0;
            count = taskEvent.getArgCount();
        } else {
            start = onlyArg;
            count = onlyArg + 1;
        }

        Integer lastPreviewArg = null;
        for (int i = start; i < count; i++) {
            // free marks plugin types: only their row 0 gets a pick button, and every other row is
            // hidden by the visibility rules after the switch.
            boolean free = EventTypes.isPlugin(type);

            // Within the argument count, each argument type (0 integer, 1 text, 2 app, 3 boolean,
            // 5 plugin bundle) shows its own widgets and hides the rest of the row. Rows past the
            // count have every widget hidden in the else branch.
            if (i < taskEvent.getArgCount()) {
                labels[i].setText(taskEvent.getArgLabel(getResources(), i));

                switch (taskEvent.getArgType(i)) {

                    case 1:

                        String kindStr = EventTypes.getArgKind(type, i);

                        String title = taskEvent.getStringArg(i).getValue();

                        int variableArgCount = EventTypes.getLines(type, i);

                        // Kinds in this list get plain text input, and every other kind also
                        // capitalises words; suggestions are off for all. For example, a "p" row
                        // gets TYPE_CLASS_TEXT plus no suggestions, while an unlisted kind also
                        // adds TYPE_TEXT_FLAG_CAP_WORDS.
                        int inputType = (kindStr.equals("p")
                                || kindStr.equals("sms")
                                || kindStr.equals("var")
                                || kindStr.equals("uvar")
                                || kindStr.equals("f")
                                || kindStr.equals("t")
                                || kindStr.equals("ncat")
                                ? InputType.TYPE_CLASS_TEXT
                                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

                        // The variable button is hidden for code 3000 and for category 30 types,
                        // and later also whenever legacy prefs are on.
                        boolean showVarButton =
                                type != 3000 &&
                                        EventTypes.getCategory(type) != 30;

                        int chooseVisibility =
                                (kindStr.equals("pkgName") || kindStr.equals("pkgLabel")) ? View.VISIBLE : View.GONE;

                        // Gesture rows cannot be focused for typing, show the recording hint and
                        // are forced to seven lines; their text is filled by finishGesture.
                        if (kindStr.equals("acc")) {
                            valueEdits[i].setFocusable(false);

                            com.fenvolia.taskerm.util.Util.setOrientation(this, 5, "EventEdit:setUIFromEvent");

                            valueEdits[i].setHint(ResourceUtils.getString(this,
                                    R.string.hint_gesture_record));

                            variableArgCount = 7;
                        } else {
                            valueEdits[i].setFocusable(true);
                            // The choose button appears for the kinds that handleChoosePress
                            // serves and for rows the helper watches; pkgName and pkgLabel were
                            // already made visible above.
                            if (kindStr.equals("p") || kindStr.equals("sms") ||
                                    kindStr.equals("f") || kindStr.equals("m") || kindStr.equals("ncat") ||
                                    kindStr.equals("sset") || kindStr.equals("nfctid") ||
                                    kindStr.equals("nfctcont") || kindStr.equals("apppakc")
                                    || kindStr.equals("notcatoreo") || kindStr.equals("buttprsti")
                                    || kindStr.contains("simc")
                                    || helper.needsWatcher(i))
                                chooseVisibility = View.VISIBLE;
                            // Optional strings get the optional hint and required ones an empty
                            // hint, which also clears a hint left over from an earlier type.
                            boolean optional = !EventTypes.isStringRequired(type, i);
                            String hint = "";
                            if (optional)
                                hint = ResourceUtils.getString(this,
                                        R.string.word_optional);
                            valueEdits[i].setHint(hint);

                            if ((kindStr.equals("var") ||
                                    kindStr.equals("uvar")) &&
                                    title.length() == 0) {
                                title = "%";
                            }
                        }

                        // More than one line adds the multi-line flag, and applyArgType receives
                        // the same line count.
                        if (variableArgCount > 1) {
                            inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                        }

                        TaskRunner.setInputType(valueEdits[i], inputType);

                        applyArgType(i, variableArgCount);

                        valueEdits[i].setText(title);

                        chooseButtons[i].setVisibility(chooseVisibility);
                        labels[i].setVisibility(View.VISIBLE);
                        valueEdits[i].setVisibility(View.VISIBLE);
                        varButtons[i].setVisibility(
                                showVarButton && !legacyPrefs ? View.VISIBLE : View.GONE);
                        pickRows[i].setVisibility(View.GONE);

                        valueLabels[i].setVisibility(View.GONE);
                        spinners[i].setVisibility(View.GONE);
                        seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                        checkBoxes[i].setVisibility(View.GONE);

                        break;

                    case 0:

                        String[] options = EventTypes.getOptions(getResources(), type, i, taskEvent);

                        IntArg arg = taskEvent.getIntArg(i);

                        int valInt = EventTypes.getDefaultInt(type, i);

                        boolean initialized = arg.isSet();

                        // Options mean a spinner. For code 3001, an unset row 1 or 2 starts at
                        // position 2 instead of the stored value.
                        if (options != null) {			// spinner
                            int val = arg.getValue();

                            if (!initialized && type == 3001 &&
                                    (i == 1 || i == 2)) {
                                val = 2;
                            }

                            setOptionValues(i, options, val);

                            spinners[i].setVisibility(View.VISIBLE);
                        labels[i].setVisibility(View.VISIBLE);

                            valueEdits[i].setVisibility(View.GONE);
                        valueLabels[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                            seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                            checkBoxes[i].setVisibility(View.GONE);
                        pickRows[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);

                            break;

                        } else if (helper.isNumeric(i)) {    // bounded integer
                            // The seek bar shows the stored value once set, otherwise the type's
                            // default. Its maximum comes from EventTypes, and the text beside it
                            // is formatted by EventSpecs.formatValue.
                            if (initialized)
                                valInt = taskEvent.getIntArg(i).getValue();

                            int max = EventTypes.getMaxInt(type, i);

                            seekBars[i].setMax(max);
                            seekBars[i].setProgress(valInt);
                            argValueTexts[i].setText(EventSpecs.formatValue(this, type, i, valInt));

                        labels[i].setVisibility(View.VISIBLE);
                            seekBars[i].setVisibility(View.VISIBLE);
                            plusButtons[i].setVisibility(View.VISIBLE);
                            minusButtons[i].setVisibility(View.VISIBLE);
                            valueLabels[i].setVisibility(View.VISIBLE);
                            spinners[i].setVisibility(View.GONE);
                            valueEdits[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                            checkBoxes[i].setVisibility(View.GONE);
                        pickRows[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);

                            break;

                        } else {
                            // Free integer entry: one line of at most 10 characters. A variable
                            // reference shows its name. For code 8 row 1, a stored -1 shows empty,
                            // matching saveFieldsToEvent, which stores -1 when that field is
                            // blank. An unset row shows the default, or nothing when the default
                            // is Integer.MIN_VALUE.
                            valueEdits[i].setLines(1);

                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(10);

                            valueEdits[i].setFilters(FilterArray);

                            if (arg.isVariable()) {
                                valueEdits[i].setText(arg.getVariable());
                            } else if (initialized) {
                                if (type == 8 && i == 1 && arg.getValue() == -1) {
                                    valueEdits[i].setText("");
                                } else {
                                    valueEdits[i].setText(arg.getValueString());
                                }
                            } else {
                                if (valInt == Integer.MIN_VALUE)
                                    valueEdits[i].setText("");
                                else
                                    valueEdits[i].setText(String.valueOf(valInt));
                            }

                            if (!EventTypes.isNumRequired(type, i)) {
                            valueEdits[i].setHint(ResourceUtils.getString(this,
                                        R.string.word_optional));
                            }

                            TaskRunner.setInputType(valueEdits[i], InputType.TYPE_CLASS_NUMBER);

                        labels[i].setVisibility(View.VISIBLE);
                        valueEdits[i].setVisibility(View.VISIBLE);
                            spinners[i].setVisibility(View.GONE);
                            seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                        valueLabels[i].setVisibility(View.GONE);
                            checkBoxes[i].setVisibility(View.GONE);
                        pickRows[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);

                            break;
                        }

                    case 5:
                        BundleArg pluginData = taskEvent.getBundleArg(i);

                        // The helper is bound first. The label then comes from describe(free), and
                        // the value text's details come from the plugin's display flags. Only row
                        // 0 of a plugin type offers the pick button, matching onClick, which
                        // targets row 0.
                        helper.bindPluginArg(this, i, pluginData);

                        String uiLabel = taskEvent.getBundleArg(i).describe(free);

                        valueLabels[i].setText(uiLabel);
                        DataSource.applyDetails(argValueTexts[i], pluginData.getDisplayFlags());

                        if (free && i == 0)
                            pickButtons[i].setVisibility(View.VISIBLE);
                        else
                        pickButtons[i].setVisibility(View.GONE);

                        labels[i].setVisibility(View.VISIBLE);
                            valueLabels[i].setVisibility(View.VISIBLE);
                        spinners[i].setVisibility(View.GONE);
                        seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                            valueEdits[i].setVisibility(View.GONE);
                        pickRows[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                        checkBoxes[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);

                        break;

                    case 3:
                        BoolArg torchEnable = taskEvent.getBoolArg(i);

                        pickRows[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                        labels[i].setVisibility(View.VISIBLE);
                        valueLabels[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                        checkBoxes[i].setVisibility(View.VISIBLE);
                            valueEdits[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);
                        spinners[i].setVisibility(View.GONE);
                        seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);

                        // An unset boolean shows unchecked.
                        checkBoxes[i].setChecked(torchEnable.isSet() ? torchEnable.getValue() : false);

                        break;

                    case 2:
                        labels[i].setVisibility(View.VISIBLE);
                        pickRows[i].setVisibility(View.VISIBLE);
                        spinners[i].setVisibility(View.GONE);
                        seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                            valueEdits[i].setVisibility(View.GONE);
                        valueLabels[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                        checkBoxes[i].setVisibility(View.GONE);

                        // A set app shows its label and icon. Without an icon, a 48 dp themed app
                        // icon tinted with the accent colour is drawn instead; if that bitmap
                        // cannot be made, the button keeps whatever image it had.
                        Drawable appIcon = null;

                        AppArg appArg = taskEvent.getAppArg(i);
                        if (appArg.isSet()) {
                            valueLabels[i].setText(appArg.getLabel());
                            appIcon = appArg.getIcon(getPackageManager());
                            valueLabels[i].setVisibility(View.VISIBLE);
                        }

                        if (appIcon == null) {
                            Bitmap iconBmap = BitmapUtil.fromAttr(this,
                                    R.attr.iconContextApp, DeviceUtil
                                            .dpToPx(48), DeviceUtil.dpToPx(48),
                                    ThemeSettings.getAccentColour(this), "EventEdit");

                            if (iconBmap != null) {
                                appButtons[i].setImageBitmap(iconBmap);
                            }
                        } else {
                            appButtons[i].setImageDrawable(appIcon);
                        }

                        break;

                    default:
                        // An unknown argument type leaves only the label visible.
                        Log.warn("EventEdit",
                                "setUIFromEvent: bad arg type");
                        labels[i].setVisibility(View.VISIBLE);
                        pickRows[i].setVisibility(View.GONE);
                        valueLabels[i].setVisibility(View.GONE);
                        spinners[i].setVisibility(View.GONE);
                        seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                            valueEdits[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                        checkBoxes[i].setVisibility(View.GONE);
                }
            } else {
                // Rows beyond the argument count have every widget hidden.
                labels[i].setVisibility(View.GONE);
                            valueEdits[i].setVisibility(View.GONE);
                spinners[i].setVisibility(View.GONE);
                        valueLabels[i].setVisibility(View.GONE);
                        pickButtons[i].setVisibility(View.GONE);
                            varButtons[i].setVisibility(View.GONE);
                            chooseButtons[i].setVisibility(View.GONE);
                checkBoxes[i].setVisibility(View.GONE);
                seekBars[i].setVisibility(View.GONE);
                        plusButtons[i].setVisibility(View.GONE);
                        minusButtons[i].setVisibility(View.GONE);
                        pickRows[i].setVisibility(View.GONE);
            }

            // Row visibility is decided after the contents. Plugin types hide every row except 0;
            // code 447 hides row 2 when spinner 0 is past position 1; helper.isHidden can hide any
            // row; and feature checks for codes 461 and 464 can hide rows 4, 2 and up, and 6.
            // Example: code 461 without extra-arg support shows at most rows 0 and 1.
            int visibility = View.VISIBLE;
            if (free && i != 0)
                visibility = View.GONE;
            else {
                if (type == 447 &&
                        i == 2 && spinners[0].getSelectedItemPosition() > 1)
                    visibility = View.GONE;
                else {
                    if (helper.isHidden(i))
                        visibility = View.GONE;
                    else if (type == 461 &&
                            i == 4 && !FeatureUtil.supportsFifthArg())
                        visibility = View.GONE;
                    else if (type == 461 &&
                            i > 1 && !AccessSettings.supportsExtraArgs())
                        visibility = View.GONE;
                    else if (
                            ((type == 461)
                                    ||
                                    (type == 464))
                                    &&
                                    i == 6 && !AccessSettings.supportsSeventhArg())
                        visibility = View.GONE;
                }
            }

            // Legacy prefs hide the variable button on every drawn row, after the per-type code
            // may have shown it.
            if (legacyPrefs) {
                            varButtons[i].setVisibility(View.GONE);
            }

            rows[i].setVisibility(visibility);
            extraViews[i].setVisibility(View.GONE);

            // Runs for each drawn row once that row's visibility is final.
            onArgRowSet(i);
        }

        // A full refresh hides rows from the argument count up to 7, so switching to a type with
        // fewer arguments leaves no stale rows.
        if (onlyArg == -1) {
            for (int i = count; i < 8; i++) {
                rows[i].setVisibility(View.GONE);
            }
        }

        // menu items depend on the event type
        if (onlyArg == -1) {
            invalidateOptionsMenu();
        }

        // lastPreviewArg is never assigned in this method, so a full refresh passes null and a
        // single-row refresh passes that row.
        helper.refreshFields(taskEvent, onlyArg != -1 ? Integer.valueOf(onlyArg) : lastPreviewArg);

        helper.applyTypeMask(type, 0xf);
    }

    @Override
    public void onPermissionsNeeded(PermissionArgs permissionArgs, ErrorResult error) {
        // When the helper handles the permission result nothing else happens; otherwise the type
        // dialog is shown again.
        if (helper.handleResult(permissionArgs, error)) {
            return;
        }

        showTypeDialog();
    }

    /**
     * Public entry for redrawing one row through updateUi; it needs a non-null event.
     */
    public void refreshArg(int arg) {
        updateUi(arg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and before helper.resume, the reverse of the order in onPause.
        activityReady = true;

        helper.resume();
    }

    /**
     * True while the editor is in front, so dialogs can be shown on it.
     */
    public boolean isActivityReady() {
        return activityReady;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the superclass first, then to the helper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        helper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    // copy the UI fields into taskEvent
    private void saveFieldsToEvent() {
        // Priority and abort are copied even when their layouts are hidden, so the hidden widgets'
        // values are saved too. Needs the spinner and checkbox, so it cannot run once onDestroy
        // has cleared them.
        taskEvent.setPriority(prioritySpinner.getSelectedItemPosition());
        taskEvent.setAbort(abortCheckBox.isChecked());

        int type = taskEvent.getCode();

        for (int i = 0; i < taskEvent.getArgCount(); i++) {
            String str = (Storage.getText(argEdits[i]));

            // Integer.MAX_VALUE marks "set nothing": it remains when the text does not parse as an
            // integer, and the text is stored as a variable with setVariable instead. Examples:
            // "12" stores 12, and an empty field stores 0, or -1 for code 8 row 1. Spinner rows
            // store the selected position and bounded rows the bar progress.
            int checkNumVal = Integer.MAX_VALUE;

            switch (taskEvent.getArgType(i)) {

                case 1:
                    taskEvent.setStringArg(i, str);
                    break;

                case 0:
                    if (EventTypes.getOptions(getResources(), type, i, taskEvent) != null) {
                        checkNumVal = spinners[i]
                                .getSelectedItemPosition();
                    } else if (helper.isNumeric(i)) {
                        checkNumVal = seekBars[i].getProgress();
                    } else if (str.length() == 0) {
                        if (type == 8 && i == 1)
                            checkNumVal = -1;
                        else
                            checkNumVal = 0;
                    } else {
                        Integer valInt = AppPrefs.parseInteger(str);
                        if (valInt == null) {
                            taskEvent.getIntArg(i).setVariable(str);
                        } else {
                            checkNumVal = valInt;
                        }
                    }

                    if (checkNumVal != Integer.MAX_VALUE)
                        taskEvent.setIntArg(i, checkNumVal);
                    break;

                // Plugin and app arguments are not read from widgets; onActivityResult already
                // writes them into the event.
                case 5:
                    break;

                case 2:
                    break;

                case 3:
                    taskEvent.setBooleanArg(i, checkBoxes[i].isChecked());
                    break;

                default:
                    Log.warn("EventEdit",
                            "edit: setEventFromUI: bad arg type");
            }
        }
    }

    // return true if an event is filled out properly. If not, show a
    // message and return false.
    private boolean validateFields() {
        // Stops at the first failing row. Some branches flash and return false, while others
        // return the flash call's own result. When all rows pass, codes 3050 and 3060 also require
        // a built-in name in row 0 to be dynamic, and helper.isValid has the final word.
        int type = taskEvent.getCode();

        // loop through the arg fields
        for (int i = 0; i < taskEvent.getArgCount(); i++) {
            // The row label plus a space prefixes each error message.
            String label = Storage.getText(argLabels[i]) + " ";
            String str = (Storage.getText(argEdits[i]));

            switch (taskEvent.getArgType(i)) {

                case 1:
                    if (str.length() == 0) {
                        // An empty string fails when the argument is required, and for code 3050
                        // also when row 0 holds the name returned by VarNameUtil.builtinName(77).
                        if (EventTypes.isStringRequired(type, i) || (type == 3050 && AppPrefs.textOf(valueEdits[0]).equals(VarNameUtil.builtinName(77)))) {
            AppPrefs.flashError(this,
                                    R.string.f_need_value, label);
                            return false;
                        }
                    }
                    // For code 3000 the text of row 1 must parse as a gesture. The parsed lists
                    // are discarded and only success matters; the check runs for each string row
                    // of that event, and every time it checks row 1.
                    if (type == 3000) {
                        List<Float> dummyX = new ArrayList<>();
                        List<Float> dummyY = new ArrayList<>();
                        List<Float> dummyZ = new ArrayList<>();
                        if (!EventTypes.parseGesture(AppPrefs.textOf(valueEdits[1]), dummyX, dummyY, dummyZ)) {
                            AppPrefs.flashError(this, R.string.f_gesture_bad_format);
                            return false;
                        }
                    }
                    // Strings containing a local variable are rejected, as decided by
                    // VarNameUtil.hasLocalVar.
                    if (VarNameUtil.hasLocalVar(str)) {
            AppPrefs.flashError(this,
                                R.string.f_no_local_vars, label);
                        return false;
                    }

                    break;

                case 0:
                    // Spinner rows are not range checked.
                    if (EventTypes.getOptions(getResources(), type, i, taskEvent) != null) {
                        break;
                    }

                    Integer valInt;
                    // An empty optional number counts as 0 and is range checked like typed digits.
                    // Text that does not parse leaves valInt null and skips the range check, since
                    // saving treats it as a variable. Example: with min 0 and max 100, "150" fails
                    // with a message ending "(0-100)", and an empty optional field passes only if
                    // 0 lies in the range.
                    if (str.length() == 0) {
                        if (EventTypes.isNumRequired(type, i)) {
                            return AppPrefs.flashError(this, R.string.f_zero_length_num,
                                    label);
                        } else {
                            valInt = 0;
                        }
                    } else {
                        valInt = AppPrefs.parseInteger(str);
                    }

                    if (valInt != null) {
                            int max = EventTypes.getMaxInt(type, i);
                        int min = EventTypes.getMinInt(type, i);
                        // test for legal and minimum value
                        if (valInt < min || valInt > max) {
                            return AppPrefs.flashErrorString(this, label
                                    + ResourceUtils.getString(this, R.string.aeedit_err_int_out_of_bounds) + " (" + min + "-" + max + ")"
                            );
                        }
                    }
                    break;

                case 5:
                    // A plugin row fails until its bundle holds data, which the plugin picker
                    // result sets.
                    if (!taskEvent.getBundleArg(i).hasData()) {
                        return AppPrefs.flashError(this, R.string.f_no_plugin_config_data);
                    }
                    break;
            }
        }

        // Row 0 text is checked here for codes 3050 and 3060 whatever that row's argument type.
        String uiId = Storage.getText(argEdits[0]);
        if ((type == 3050 || type == 3060)
                && VarNameUtil.isBuiltIn(uiId) && !VarNameUtil.isDynamic(uiId)) {
            AppPrefs.flashError(this, R.string.seedit_err_builtin_var_not_dynamic);
            return false;
        }

        return helper.isValid();
    }

    // handle results from sub-activities

    @Override
    public void onActivityResult(int req, int result, Intent intent) {
        // first let superclass handle request
        if (super.handleBaseActivityResult(req, result, intent))
            return;

        // Contact results go into the row recorded in editingArgNo by handleChoosePress.
        if (ContactPicker.isRequest(req)) {
            // When the contact data cannot be read, only a warning is shown and the field keeps
            // its text.
            if (!ContactPicker.handleResult(req, result, intent,
                    getContentResolver(), argEdits[this.editingArgNo], 2, false)) {
                AppPrefs.flashWarning(this, R.string.f_cant_get_contact_data);
            }
        } else {

            // Request codes: 1 plugin, 7 file, 6 app argument, 8 package name, 9 app label. Codes
            // 6, 8 and 9 write to the row in editingArgNo, so that field must still hold the row
            // that launched the picker.
            switch (req) {

                // plugin was chosen
                case 1:
                    // The bundle is kept only when it passes the size check. It is stored in row
                    // 0, plugin data is applied for the event code, and rows 0, 2 and 1 are
                    // redrawn in that order. A null bundle with RESULT_OK changes nothing.
                    this.editingArgNo = 0;
                    if (result == Activity.RESULT_OK) {
                        Bundle bundle = DataSource.getBundle(intent);
                        if (bundle != null) {
                            if (DataSource.isSizeOk(bundle)) {
                                taskEvent.setPluginBundle(0, bundle);
                                DataSource.applyPluginData(taskEvent, taskEvent.getCode(), DataSource.DataCategory.Event);
                                updateUi(this.editingArgNo);
                                updateUi(2);
                                updateUi(1);
                            } else {
                                AppPrefs.flashError(this, R.string.f_plugin_data_too_large);
                            }
                        }
                    } else if (result == Activity.RESULT_CANCELED) {
                        Log.info("EventEdit", "Cancelled");
                    } else {
                        Log.info("EventEdit", "R: " + result);
                    }
                    break;

                // file selected
                case 7:
                    if (result == Activity.RESULT_OK) {
                        // A successful result is read as carrying extras with a "path" entry.
                        final String filename = intent.getExtras().getString(
                                "path");

                        // The picked path goes to the row in editingArgNo and is applied by that
                        // row's arg kind.
                        applyPickedFile(filename, EventSpecs.getArgKind(taskEvent.getCode(), this.editingArgNo), false, false);
                    }
                    break;

                // app and activity for arg selected
                case 6:
                    if (result == Activity.RESULT_OK) {
                        AppArgs appArgs;
                        SceneBundle sceneBundle;

                        sceneBundle = new SceneBundle(
                                intent.getBundleExtra("ssc"));
                        appArgs = new AppArgs(sceneBundle);

                        // An empty selection clears the row's app, and otherwise only the first
                        // picked app is kept. The row is redrawn either way.
                        if (appArgs.getCount() == 0) {
                            AppArg appArg = taskEvent.getAppArg(this.editingArgNo);
                            appArg.clear();
                        } else {
                            taskEvent.setAppArg(this.editingArgNo, appArgs.first());
                        }
                        updateUi(this.editingArgNo);
                    }
                    break;

                // package name (8) or app label (9) chosen for a text arg
                case 8:
                case 9:
                    if (result == Activity.RESULT_OK) {
                        AppArgs picked = new AppArgs(new SceneBundle(intent.getBundleExtra("ssc")));
                        if (picked.getCount() > 0) {
                            AppArg app = picked.first();
                            // Request 8 copies the package name and 9 the label. The field and the
                            // event are updated together, so a later save reads the same text.
                            String text = req == 8 ? app.getPackageName() : app.getLabel();
                            argEdits[this.editingArgNo].setText(text);
                            taskEvent.setStringArg(this.editingArgNo, text);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // arg stays -1 when the spinner is not one of the row spinners, and the helper is still
        // told, with -1. Uses taskEvent without a null check.
        int arg = -1;

        // figure out which one of the sets of arguments was passed
        for (int i = 0; i < taskEvent.getArgCount(); i++) {
            if (parent.equals(spinners[i])) {
                arg = i;

                break;
            }
        }

        // tell the helper to take action depending on what's been selected
        int type = taskEvent.getCode();

        // Code 447 redraws row 2 on any selection, because that row's visibility depends on
        // spinner 0.
        if (type == 447) {
            updateUi(2);
        }

        helper.onSpinnerChanged(arg, pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven changes refresh the value text. The row is found by comparing against
        // all eight bars, and an error from formatting goes to RxHelper.handleError instead of
        // propagating.
        if (fromUser) {
            seekBar.requestFocus();

            for (int i = 0; i < 8; i++) {
                if (seekBar.equals(seekBars[i])) {
                    try {
                        argValueTexts[i].setText(EventSpecs.formatValue(this, taskEvent.getCode(), i, seekBar.getProgress()));
                    } catch (Throwable e) {
                        RxHelper.handleError(this, e);
                    }
                    break;
                }
            }
        }

        // The helper then gets the same progress for every argument index, whichever bar moved and
        // whether or not the user moved it.
        for (int idx = 0; idx < taskEvent.getArgCount(); idx++) {
            helper.updateSeek(idx, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // not used
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Case 7777 reads the event's help name; that item is added only when the event exists and
        // has one.
        final TaskerEvent event = taskEvent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The item is consumed even when validation keeps the editor open.
                trySaveAndExit();
                return true;

            // open HTML view of context help
            case 7777:
                HTMLView.show(this, getHelpPath("eh", event.getHelpName(), null), -1, HTMLView.HelpType.Inform);
                return true;

            case 8:
                showTypeDialog();
                return true;

            case 6:
                // Cancels with RESULT_CANCELED and no data, discarding the edits.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;

            case 564:
                // When the service gate is locked, its warning comes first and opens settings only
                // on confirm; otherwise settings open directly on tab 1.
                if (ServiceGate.isLocked(this))
                    showSettingsPrompt();
                else
                    openSettings(1, 1);
                return true;
        }
        // Unmatched items go to the shared help handler with this screen's help pages.
        return handleHelpItem(item, "help/eh_index.html", "activity_eventedit.html");
    }

    private void openSettings(int tab, int flags) {
        // The extras "tno" and "flags" carry the tab and flags to the Settings activity.
        Intent intent = new Intent(this, Settings.class);
        intent.putExtra("tno", tab);
        intent.putExtra("flags", flags);
        startActivity(intent);
    }

    private void showNotificationListenerDialog() {
        // what 0 is the confirm choice. It opens the notification access settings with request
        // code -1, so no result comes back and the editor stays open. If those settings cannot be
        // opened, or the user declines, the event is returned anyway.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        startActivityForResult(AccessSettings.getNotificationSettingsIntent(), -1);
                    } catch (ActivityNotFoundException e) {
                        AppPrefs.flashError(EventEdit.this, R.string.f_cant_open_settings);
                        returnResult();
                    }
                } else
                    returnResult();
            }
        };

        ConfirmDialog.create(this,
                handler,
                R.string.dt_need_notification_listener,
                ResourceUtils.getString(this, R.string.dc_need_notification_listener),
                R.string.button_label_ok,
                R.string.button_label_no,
                -1,
                0).present(this);
    }

    private void showAccessibilityDialog() {
        // Confirm opens the accessibility settings and leaves the editor open without returning;
        // declining returns the event as it is.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0)
                    MyAccessibilityService.openSettings(EventEdit.this);
                else
                    returnResult();
            }
        };

        int resIdMessage;

        // Code 2000 gets its own explanation text.
        if (taskEvent.getCode() == 2000)
            resIdMessage = R.string.dc_need_accessibility_click;
        else
            resIdMessage = R.string.dc_need_accessibility;

        String message = ResourceUtils.getString(this, resIdMessage);

        ConfirmDialog.create(this,
                handler,
                R.string.dialog_title_need_accessibility,
                message,
                R.string.button_label_ok,
                R.string.button_label_no,
                -1,
                0).present(this);
    }

    private void showTypeDialog() {
        // The scroller stays hidden while the dialog is up. It reappears when a choice is kept or
        // when a cancel leaves an existing event. activeDialog tracks the open dialog, and each
        // listener clears it.
        final View scroller = findViewById(R.id.content_scroller);

        final TypeDialog dialog = new TypeDialog(this);

        // An existing event preselects its code and category; without one, the dialog opens in its
        // initial mode.
        if (taskEvent != null) {
            dialog.setSelectedCode(taskEvent.getCode());
        }

        if (taskEvent == null)
            dialog.setInitial(true);
        else {
            dialog.setCategory(false, EventTypes.getCategory(
                    taskEvent.getCode()));
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                int chosen = dialog.getSelectedCode();

                // onTypeSelected returns false once it has already returned the result, and the
                // scroller then stays hidden while the activity finishes.
                if (onTypeSelected(chosen))
                    scroller.setVisibility(View.VISIBLE);

                activeDialog = null;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {

                // Cancelling before any event exists leaves nothing to edit, so the activity
                // finishes without setting a result here.
                if (taskEvent == null)
                    finish();
                else
                    scroller.setVisibility(View.VISIBLE);

                activeDialog = null;
            }
        });

        scroller.setVisibility(View.INVISIBLE);
        dialog.show();
        activeDialog = dialog;
    }

    /**
     * Applies a chosen type code, and -1 keeps the current state and returns true. Otherwise the
     * helper is told, the type is remembered, and the event is created or given the new code. A
     * type with no arguments, no argument spec and no priority is returned at once, and false
     * keeps the editor hidden. Otherwise the rows are redrawn; then codes 3000 and 3001 warn when
     * no "accMax" preference exists, 201 enables the helper's assist, and sensor types start
     * calibration.
     */
    private boolean onTypeSelected(int eventType) {
        if (eventType == -1) {
            return true;
        }

        helper.selectType(eventType);

        helper.applyType(eventType);

        ScreenUtil.rememberType(this, eventType);

        if (taskEvent == null)
            taskEvent = new TaskerEvent(eventType);
        else
            taskEvent.setCode(eventType);

        invalidateOptionsMenu();

        // nothing to configure for this type: return it straight away

        if (taskEvent.getArgCount() == 0
                && EventTypes.getArgSpec(eventType) == null
                && !EventTypes.supportsPriority(eventType)) {
            returnResult();
            return false;

        }
        updateUi(-1);

        if ((eventType == 3001 ||
                eventType == 3000) &&
                !prefs.contains("accMax")) {
            TaskRunner.showDialog(this, R.string.word_warning,
                    R.string.dc_calibrate_accelerometer);
        } else if (eventType == 201) {
            helper.enablePixelSqueezeAssist();
        } else if (helper.isSensorType(eventType)) {
            helper.startCalibration();
        }
        return true;
    }

    private void showSettingsPrompt() {
        // Only the confirm message opens settings on tab 1; any other message does nothing.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    openSettings(1, 1);
                }
            }
        };
        ServiceGate.createWarning(this, handler).present(this);
    }
}
