package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.AccessSettings;
import selvevio.yamus.autoplay.clone.BundleArg;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpecs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Settings;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.event.ActionList;
import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.nfc.NFCTagTasker;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Edit helper for events. It builds the per-event helper, binds arg views and handles the squeeze
 * assist setup.
 */
public final class EventEditHelper extends HasArgsEditHelper {
    @Override
    public ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable) {
        return createHelper((EventEdit) edit, (EventBase) configurable);
    }

    @Override
    public com.fenvolia.taskerm.configurable.ConfigurableList getConfigurableList() {
        return (com.fenvolia.taskerm.configurable.ConfigurableList) getEventFactory();
    }

    public ActionList getEventFactory() {
        return EventRegistry.getAllEvents();
    }

    public ActionEditResult<TaskerEvent, ?, EventEdit> createHelper(EventEdit receiver$0, EventBase<?, ?, ?, ?> configurable) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(configurable, "configurable");
        return configurable.createEditHelper((HasArgsEdit) receiver$0);
    }

    public final void bindArgViews(Spinner[] argSpinners, EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argSpinners, "argSpinners");
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // false here, where the action editor passes true. Mask 8 leaves the fourth argument at
        // its default.
        initArgViews(argSpinners, argEditTextViews, false, null);
    }

    /**
     * The getter picks which NFCTagTasker text fills the EditText at index i; the work is handed
     * to run.
     */
    private final void bindTexts(EditText[] argEditTextViews, final int i, final Function1<? super NFCTagTasker, String> getter) {
        runInBackground(() -> {
            String text = getter.invoke(NFCTagTasker.scan(getActivity()).blockingGet());
            runOnUi(() -> argEditTextViews[i].setText(text));
        });
    }

    public final void bindFirstTexts(EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // Index 0 takes the first getter and index 1 the second; the two must stay paired this
        // way.
        bindTexts(argEditTextViews, 0, NFCTagTasker::getId);
    }

    public final void bindSecondTexts(EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        bindTexts(argEditTextViews, 1, NFCTagTasker::getContent);
    }

    public final boolean isAssistGestureEnabled() {
        // Only the exact value "1" counts as enabled. A missing setting reads as null and gives
        // false.
        return Intrinsics.areEqual((Object) android.provider.Settings.Secure.getString(((EventEdit) getActivity()).getContentResolver(),
                "assist_gesture_any_assistant"), (Object) "1");
    }

    /**
     * Does nothing unless the device model matches and the assist gesture is still off.
     */
    public final void enablePixelSqueezeAssist() {
        String MODEL = Build.MODEL;
        // Case-sensitive substring match on Build.MODEL. A null MODEL skips everything.
        if (MODEL != null && StringsKt.contains((CharSequence) MODEL, (CharSequence) "Pixel", false)) {
            if (!isAssistGestureEnabled()) {
                // With write-secure-settings granted, the setting is written directly. Otherwise
                // the user is asked and, on confirm, sent to an explanatory web page.
                if (PermissionArgs.writeSecureSettings(getContext()).isGranted()) {
                    android.provider.Settings.Secure.putString(((EventEdit) getActivity()).getContentResolver(), "assist_gesture_any_assistant", "1");
                    return;
                }
                subscribe(DialogsKt.showOkCancelDialog(getActivity(), R.string.en_assist, R.string.dc_pixel_squeeze_assist),
                        (Consumer) new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onResult((DialogResult) o);
                    }

                    public final void onResult(DialogResult result) {
                        Intrinsics.checkParameterIsNotNull(result, "result");
                        // Cancelling leaves the setting untouched.
                        if (!result.isPositive()) {
                            return;
                        }
                        DeviceInfo.openUrl((Context) EventEditHelper.this.getActivity(),
                                "https://www.xda-developers.com/android-q-google-pixel-2-pixel-3-remap-active-edge/");
                    }
                });
            }
        }
    }

    // ---- what EventEdit asks of its helper ----

    // The event type being edited, -1 before one is chosen.
    private int type = -1;
    private Disposable pendingDialog;

    private EventEdit edit() {
        return (EventEdit) getActivity();
    }

    /**
     * The editor is set up: text changes of the arguments reach the event type's edit part.
     */
    public final void start() {
        initArgViews(edit().spinners, edit().argEdits, true, null);
    }

    /**
     * The editor left the front: a dialog waiting for it is dropped.
     */
    public final void stop() {
        if (pendingDialog != null) {
            pendingDialog.dispose();
            pendingDialog = null;
        }
    }

    /**
     * Back in front (perhaps from a settings screen): say which special accesses the event type
     * still lacks.
     */
    public final void resume() {
        if (type != -1) {
            warnMissingAccess();
        }
    }

    public final void destroy() {
        stop();
        release();
    }

    /**
     * An event type's edit part passes no consumer when only the dialog matters.
     */
    @Override
    public <T> void subscribe(Single<T> single, Consumer<? super T> onSuccess) {
        if (onSuccess == null)
            super.subscribe(single);
        else
            super.subscribe(single, onSuccess);
    }

    public final void setPendingDialog(Single<?> dialog) {
        stop();
        pendingDialog = dialog.subscribe(result -> {
        }, error -> Storage.showError(edit(), String.valueOf(error.getMessage())));
    }

    // ---- event type ----

    /**
     * A type was chosen in the type dialog: ask for the runtime permissions it needs.
     */
    public final void selectType(int type) {
        this.type = type;
        List<String> runtime = new ArrayList<>();
        for (String permission : requiredPermissions(type)) {
            if (isRuntimePermission(permission)) {
                runtime.add(permission);
            }
        }
        if (!runtime.isEmpty()) {
            requestPermissions(new PermissionArgs(edit(), 0, runtime.toArray(new String[0])), this::warnMissingAccess);
        } else {
            warnMissingAccess();
        }
    }

    /**
     * The edit part of the type is made (or dropped when the type has none).
     */
    public final void applyType(int type) {
        this.type = type;
        setCode(type);
    }

    /**
     * Check box changes of the rows in rowMask go to the edit part, which may refuse them.
     */
    public final void applyTypeMask(int type, int rowMask) {
        for (int i = 0; i < edit().checkBoxes.length; i++) {
            if ((rowMask & (1 << i)) == 0) {
                continue;
            }
            final int index = i;
            edit().checkBoxes[i].setOnCheckedChangeListener((view, checked) -> {
                ActionEditResult part = getHelper();
                if (part != null && this.type == type && !part.onCheckboxChanged(index, checked)) {
                    view.setChecked(!checked);
                }
            });
        }
    }

    /**
     * The editor redrew the event, or only row shownArg of it.
     */
    @SuppressWarnings("unchecked")
    public final void refreshFields(TaskerEvent event, Integer shownArg) {
        ActionEditResult part = getHelper();
        if (part != null) {
            part.setConfigurable(event, shownArg);
        }
    }

    private String[] requiredPermissions(int type) {
        EventBase<?, ?, ?, ?> event = EventRegistry.getEvent(type);
        String[] permissions = event == null ? null : permissionsOf(event, new TaskerEvent(type));
        return permissions == null ? new String[0] : permissions;
    }

    private <T> String[] permissionsOf(EventBase<T, ?, ?, ?> event, TaskerEvent item) {
        return event.getRequiredPermissions(edit(), event.toInput(item, edit()));
    }

    private boolean isRuntimePermission(String permission) {
        try {
            PermissionInfo info = edit().getPackageManager().getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void warnMissingAccess() {
        PermissionArgs missing = new PermissionArgs(edit(), 0, requiredPermissions(type));
        if (!missing.isGranted()) {
            Storage.showWarning(edit(), R.string.f_event_missing_access, android.text.TextUtils.join(", ", missing.getMissingNames()));
        }
    }

    /**
     * Permissions the user refused: the error is shown; false when the event type being edited
     * needs them, so another type has to be chosen.
     */
    public final boolean handleResult(PermissionArgs permissions, ErrorResult error) {
        Storage.showError(edit(), error.getMessage());
        List<String> required = Arrays.asList(requiredPermissions(type));
        for (String permission : permissions.getMissing()) {
            if (required.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The editor's own checks passed; now the event type's edit part checks the input.
     */
    public final boolean isValid() {
        ActionEditResult part = getHelper();
        return part == null || part.validate();
    }

    // ---- rows ----

    /**
     * A number argument shown as a slider: its spec gives a maximum.
     */
    public final boolean isNumeric(int arg) {
        return EventSpecs.getSpec(type) != null && EventSpecs.getMaxInt(type, arg) != Integer.MAX_VALUE;
    }

    public final boolean isHidden(int arg) {
        return !checkArgVisible(arg);
    }

    /**
     * The edit part picks this argument's value itself, so the row gets a choose button.
     */
    public final boolean needsWatcher(int arg) {
        return checkArgEnabled(arg);
    }

    /**
     * The choose button of a row the edit part picks for was pressed.
     */
    @SuppressWarnings("unchecked")
    public final void registerIndexed(IndexedHasArgs<TaskerEvent> args) {
        ActionEditResult part = getHelper();
        if (part != null) {
            part.onArgsSelected(args, this, part.getInput());
        }
    }

    public final void onSpinnerChanged(int arg, int position) {
        ActionEditResult part = getHelper();
        if (part != null && arg != -1) {
            part.onArgChanged(arg, position);
        }
    }

    public final void updateSeek(int arg, int progress) {
        ActionEditResult part = getHelper();
        if (part != null && edit().seekBars[arg].getProgress() == progress) {
            part.onArgChanged(arg, progress);
        }
    }

    /**
     * The bundle argument of a built-in event holds its output variables and is always there;
     * that of a plugin event is set by the plugin's own screen.
     */
    public final void bindPluginArg(EventEdit eventEdit, int arg, BundleArg data) {
        if (!EventSpecs.isPlugin(type) && !data.hasData()) {
            data.setData(new Bundle(), null);
        }
    }

    // ---- choosers of the rows' text ----

    public final void bindSimc(EditText[] edits, int arg) {
        List<String> names = new ArrayList<>();
        if (new PermissionArgs(edit(), 0, android.Manifest.permission.READ_PHONE_STATE).isGranted()) {
            List<SubscriptionInfo> sims = ((SubscriptionManager) edit().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoList();
            if (sims != null) {
                for (SubscriptionInfo sim : sims) {
                    names.add(String.valueOf(sim.getDisplayName()));
                }
            }
        }
        choose(edits, arg, names.toArray(new String[0]), false);
    }

    public final void bindAppPackage(EditText[] edits, int arg) {
        subscribe(DialogsKt.pickApp(edit()), result -> {
            if (result.isSuccess()) {
                edits[arg].setText(String.valueOf(((Result<?, ?>) result).getValue()));
            }
        });
    }

    /**
     * The notification categories (Notification.CATEGORY_*), added to the text with "/".
     */
    public final void bindNotCatOreo(EditText[] edits, int arg) {
        choose(edits, arg, AccessSettings.noteCategories, true);
    }

    /**
     * The media buttons a press can come from.
     */
    public final void bindButtonPresets(EditText[] edits, int arg) {
        int[] keys = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
        String[] names = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            names[i] = KeyEvent.keyCodeToString(keys[i]);
        }
        choose(edits, arg, names, true);
    }

    private void choose(EditText[] edits, int arg, String[] items, boolean append) {
        new AlertDialog.Builder(edit()).setItems(items, (dialog, which) -> {
            if (append) {
                Storage.appendText(edits[arg], items[which], "/");
            } else {
                edits[arg].setText(items[which]);
            }
        }).show();
    }

    // ---- sensors ----

    public final SensorManager getSensorManager() {
        return (SensorManager) edit().getSystemService(Context.SENSOR_SERVICE);
    }

    public final boolean tryRegisterSensor(SensorManager manager, SensorEventListener listener, Sensor sensor, int rate) {
        return manager.registerListener(listener, sensor, rate);
    }

    public final void unregisterSensor(SensorManager manager, SensorEventListener listener) {
        manager.unregisterListener(listener);
    }

    /**
     * Sensor readings are handled on the UI thread, which shows what they start.
     */
    public final void runOnSensor(Runnable work) {
        runOnUi(work);
    }

    /**
     * Event types whose source is a motion sensor (catalogue category 50).
     */
    public final boolean isSensorType(int type) {
        return EventSpecs.getCategory(type) == 50;
    }

    /**
     * Until the motion sensors were calibrated ("accMax"), the Monitor tab of Settings is opened at
     * its calibrate button.
     */
    public final void startCalibration() {
        if (!edit().prefs.contains("accMax")) {
            edit().startActivity(new Intent(edit(), Settings.class).putExtra("tno", 1).putExtra("flags", 1));
        }
    }

    public EventEditHelper(EventEdit activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }
}
