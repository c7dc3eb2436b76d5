/*
 * Drives the action editor's side of argument editing. It gets the action's own edit helper
 * through ActionRegistry and passes row events (selection, check boxes, sliders, values) on to it.
 * It also fills argument fields from pickers: settings names, notification channels, SIM cards,
 * apps, image files, ADB commands and the current location. Pickers that need runtime permissions
 * go through runWithPermissions, which keeps one waiting step in pendingRunnable and
 * pendingPermissions. That step runs once the grant is seen, whether from the request's result,
 * from onRequestPermissionsResult or from onResume after a pause. Dialog and background results
 * reach the editor through subscribe, setArg or Storage.setText.
 */
package com.fenvolia.taskerm.helper.edit;

import android.text.TextUtils;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpecs;
import selvevio.yamus.autoplay.clone.BundleArg;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.TemplateDialog;
import selvevio.yamus.autoplay.clone.TipUtil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.system.AdbWifiInput;
import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.settings.AdbSettings;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionEditHelper extends HasArgsEditHelper {
    /**
     * The one step waiting for a grant, together with the permissions it needs. A later
     * runWithPermissions overwrites both, so only the most recent step is kept.
     */
    private PermissionArgs pendingPermissions;
    private Runnable pendingRunnable;
    /**
     * Set by onPause and cleared by onResume, so onResume re-checks pending permissions only after
     * the editor really left the front.
     */
    private boolean paused;

    @Override
    public ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable) {
        return createHelper((ActionEdit) edit, (ActionBase) configurable);
    }

    @Override
    public com.fenvolia.taskerm.configurable.ConfigurableList getConfigurableList() {
        return (com.fenvolia.taskerm.configurable.ConfigurableList) getActionFactory();
    }

    public com.fenvolia.taskerm.action.AllActions getActionFactory() {
        return ActionRegistry.getAllActions();
    }

    /**
     * The action type makes its own edit helper for this editor; this class keeps it and reaches
     * it later through getHelper.
     */
    public ActionEditResult<Action, ?, ActionEdit> createHelper(ActionEdit receiver$0, ActionBase<?, ? extends ConfigurableActionHelper<?>, ?> configurable) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(configurable, "configurable");
        return configurable.createEditHelper((HasArgsEdit) receiver$0);
    }

    public final void onArgSelected(int i) {
        handleArgSelected(i);
    }

    public final boolean isArgEnabled(int i) {
        return checkArgEnabled(i);
    }

    public final boolean isArgVisible(int i) {
        return checkArgVisible(i);
    }

    public final void bindArgViews(Spinner[] argSpinners, EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argSpinners, "argSpinners");
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // true here, where the event and state editors pass false: only the user's own edits run
        // the action's text callbacks.
        initArgViews(argSpinners, argEditTextViews, true, null);
    }

    public final void showHostPortDialog(int i, int code) {
        String host;
        boolean isDefault;
        // Code 123 takes the defaults: host localhost and the port stored in AdbSettings. Any
        // other code reads host and port from the current action's input instead.
        if (code == 123) {
            isDefault = true;
        } else {
            isDefault = false;
        }
        int port = AdbSettings.getPort((Context) getActivity());
        host = "localhost";
        if (!isDefault) {
            ActionEditResult helper = getHelper();
            // Only valid when the current action's input is an AdbWifiInput; any other input type
            // makes this cast throw. Without a helper or an input, the defaults stay.
            AdbWifiInput input = (AdbWifiInput) (helper != null ? helper.getInput() : null);
            if (input != null) {
                port = input.getPortNotNull((Context) getActivity());
                // An empty host counts as unset and falls back to localhost.
                host = TextUtils.isEmpty(input.getHostNotNull()) ? null : input.getHostNotNull();
                if (host == null) {
                    host = "localhost";
                }
            }
        }
        ((ActionEdit) getActivity()).setArg(i, DialogsKt.showAdbCommandDialog(getActivity(), port, host, isDefault));
    }

    /**
     * The target text is read here on the UI thread; only the location lookup runs in the
     * background.
     */
    public final void fetchLocation(int i) {
        ActionEdit permissionHelper = (ActionEdit) getActivity();
        String locationTarget = permissionHelper.getArgString(i);
        RxHelper.runInBackground((Function0) new ActionEditHelper$fetchLocation$1(locationTarget, permissionHelper, i));
    }

    /**
     * Null until an action type, and so an edit helper, has been set.
     */
    public final Integer[] getArgValues() {
        ActionEditResult<Action, ?, ActionEdit> helper = getHelper();
        if (helper != null) {
            return helper.getArgValues();
        }
        return null;
    }

    public ActionEditHelper(ActionEdit actionEdit) {
        super(actionEdit);
        Intrinsics.checkParameterIsNotNull(actionEdit, "activity");
    }

    public void onCreate() {
        ActionEdit edit = (ActionEdit) getActivity();
        bindArgViews(edit.spinners, edit.argEdits);
    }

    public void onPause() {
        paused = true;
    }

    /**
     * A permission granted in the system settings while the editor was paused lets the waiting
     * step run.
     */
    public void onResume() {
        // All three checks are needed: runPending expects a non-null runnable, and isGranted needs
        // the stored permissions.
        if (paused && pendingRunnable != null && pendingPermissions != null && pendingPermissions.isGranted())
            runPending();
        paused = false;
    }

    public void setActionCode(int code) {
        setCode(code);
    }

    /**
     * Asks for the runtime permissions the action with this code needs and lacks.
     */
    public void checkPermissions(int code) {
        List<String> missing = new ArrayList<>();
        // Each map value tells whether that permission is already granted; only the entries marked
        // false are requested.
        for (Map.Entry<String, Boolean> entry : new Action(code).getRequiredPermissions(getContext(), null).entrySet())
            if (!entry.getValue())
                missing.add(entry.getKey());
        if (!missing.isEmpty())
            requestPermissions(new PermissionArgs(getContext(), 0, missing.toArray(new String[0])));
    }

    private int customTipId(int code) {
        String key = ActionSpecs.isKnownCode(code) ? ActionSpecs.getSpecTitle(code) : null;
        // Unknown codes and codes without a spec title give 0 without any lookup. getIdentifier
        // also returns 0 when no string resource "tip_" + title exists, so 0 means no tip.
        return key == null ? 0 : getContext().getResources().getIdentifier("tip_" + key, "string", getContext().getPackageName());
    }

    /**
     * True when the action's help key has a tip text ("tip_" + help key).
     */
    public boolean hasCustomTip(int code) {
        return customTipId(code) != 0;
    }

    public void showCustomTip() {
        ActionEditResult helper = getHelper();
        if (helper != null && hasCustomTip(helper.getConfigurable().getCode()))
            TipUtil.showTip(getContext(), 1, customTipId(helper.getConfigurable().getCode()), 1);
    }

    /**
     * After a redraw, the action's tip is shown delayMs later, once the screen has settled.
     */
    public void onActionShown(int code, int delayMs) {
        // Posting on the decor view runs the check on the UI thread after delayMs. hasCustomTip is
        // evaluated only when the post runs, not when it is scheduled.
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            if (hasCustomTip(code))
                TipUtil.showTip(getContext(), 1, customTipId(code), 1);
        }, delayMs);
    }

    public void show(Single<?> single) {
        subscribe(single);
    }

    /**
     * showAndHandle and showWithCallback behave the same: both subscribe with the given consumer.
     */
    public <T> void showAndHandle(Single<T> single, Consumer<T> onResult) {
        subscribe(single, onResult);
    }

    public <T> void showWithCallback(Single<T> single, Consumer<T> onResult) {
        subscribe(single, onResult);
    }

    public void chooseFor(IndexedHasArgs<Action> args) {
        handleArgSelected(args.getIndex());
    }

    /**
     * handlesArg and showsPickButton both give the same answer, checkArgEnabled.
     */
    public boolean handlesArg(int index) {
        return checkArgEnabled(index);
    }

    public boolean showsPickButton(int index) {
        return checkArgEnabled(index);
    }

    public boolean hidesArg(int index) {
        return !checkArgVisible(index);
    }

    public boolean needsRoot(int index) {
        ActionEditResult helper = getHelper();
        return helper != null && helper.needsRoot(index);
    }

    /**
     * False when the action does not accept the check box change.
     */
    public boolean onCheckChanged(int index, boolean checked) {
        ActionEditResult helper = getHelper();
        // With no edit helper, every check box change is accepted.
        return helper == null || helper.onCheckboxChanged(index, checked);
    }

    public void onArgChanged(int index, int value) {
        ActionEditResult helper = getHelper();
        // A negative index (no argument) is ignored.
        if (helper != null && index >= 0)
            helper.onArgChanged(index, value);
    }

    public void onSeekChanged(int index, int progress) {
        // Slider progress is passed on unchanged, as the argument's value.
        onArgChanged(index, progress);
    }

    /**
     * A tap on a plugin argument's description opens its configuration, like its button.
     */
    public void setupBundleArg(ActionEdit edit, int index, BundleArg arg) {
        // Clicking the value text sends the editor the same click as its secondary button, so both
        // take the same path.
        edit.argValueTexts[index].setOnClickListener(v -> edit.onClick(edit.argSecondaryButtons[index]));
    }

    @SuppressWarnings("unchecked")
    public void onArgsShown(Action action, Integer shownArg) {
        ActionEditResult helper = getHelper();
        if (helper != null)
            helper.setConfigurable(action, shownArg);
    }

    public boolean validate() {
        ActionEditResult helper = getHelper();
        // With no edit helper, the input counts as valid.
        return helper == null || helper.validate();
    }

    public String getDefaultText(int index) {
        ActionEditResult helper = getHelper();
        // Null when no edit helper exists, so no default text is shown.
        return helper == null ? null : helper.getUnit(index);
    }

    /**
     * "sset": the names of the settings table chosen in spinner 0 (0 global, 1 secure, 2 system)
     * go into field 1.
     */
    public void handleSettingChoose(Spinner[] spinners, EditText[] edits) {
        String[] tables = {"global", "secure", "system"};
        // Clamps the spinner position to 0..2. For example, -1 (nothing selected) reads the global
        // table, and 5 would read system.
        int table = Math.max(0, Math.min(2, spinners[0].getSelectedItemPosition()));
        List<String> names = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        // try-with-resources closes the cursor. A null cursor simply yields no names.
        try (Cursor cursor = resolver.query(Uri.parse("content://settings/" + tables[table]), new String[]{"name"}, null, null, "name")) {
            while (cursor != null && cursor.moveToNext())
                names.add(cursor.getString(0));
        } catch (RuntimeException e) {
            Storage.showError(getContext(), String.valueOf(e.getMessage()));
        }
        pickText(edits, 1, R.string.pl_name, names);
    }

    /**
     * "adbsc": the ADB command that grants access over ADB Wifi.
     */
    public void handleShortcutChoose(int index, int code) {
        showHostPortDialog(index, code);
    }

    /**
     * "locradi": the current location fills the argument.
     */
    public void handleLocationRadiusChoose(int index) {
        fetchLocation(index);
    }

    /**
     * "notcatoreo": the notification channels of this app.
     */
    public void handleNotificationCategoryChoose(EditText[] edits, int index) {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> names = new ArrayList<>();
        // Collects channel IDs rather than display names.
        for (NotificationChannel channel : manager.getNotificationChannels())
            names.add(channel.getId());
        pickText(edits, index, R.string.pl_category, names);
    }

    /**
     * "apppakc": an app's package name.
     */
    public void handleAppPackageChoose(EditText[] edits, int index) {
        subscribe(DialogsKt.pickApp(getContext()), result -> {
            // Cancelled or failed picks leave the field as it is.
            if (result.isSuccess())
                Storage.setText(edits[index], String.valueOf(((Result) result).getValue()));
        });
    }

    /**
     * "simc": the active SIM cards by display name; asks for the phone permission first.
     */
    public void handleSimCardChoose(EditText[] edits, int index) {
        // The block may run right away, or later, once the grant arrives through one of the three
        // paths into runPending.
        runWithPermissions(new PermissionArgs(getContext(), 0, android.Manifest.permission.READ_PHONE_STATE), () -> {
            SubscriptionManager manager = getContext().getSystemService(SubscriptionManager.class);
            List<String> names = new ArrayList<>();
            List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
            // The list can be null when no SIM is active; the picker then gets an empty list.
            if (infos != null)
                for (SubscriptionInfo info : infos)
                    names.add(String.valueOf(info.getDisplayName()));
            pickText(edits, index, R.string.pl_sim_card, names);
        });
    }

    /**
     * "img": an image file's path.
     */
    public void handleImageChoose(EditText[] edits, int index) {
        subscribe(GenericActionActivitySelectFile.selectFile(getContext()), path -> Storage.setText(edits[index], path));
    }

    private void pickText(EditText[] edits, int index, int title, List<String> names) {
        // An empty list shows a warning and opens no dialog.
        if (names.isEmpty()) {
            Storage.showWarning(getContext(), R.string.f_nothing_found);
            return;
        }
        TemplateDialog.create(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog reports a choice as message what 1, with the chosen text under
                // "text"; other messages are ignored.
                if (msg.what == 1)
                    Storage.setText(edits[index], msg.getData().getString("text"));
            }
        }, title).setItems(names).enableQuickSearch().show(getActivity());
    }

    /**
     * Runs block now when permissions are granted, else asks for them and runs it once they are.
     */
    public void runWithPermissions(PermissionArgs permissions, Runnable block) {
        // Null permissions count as granted, so runWhenGranted with nothing pending runs its block
        // at once.
        if (permissions == null || permissions.isGranted()) {
            block.run();
            return;
        }
        // Stored before requesting, so onRequestPermissionsResult or onResume can also run the
        // block if the grant is seen there first.
        pendingPermissions = permissions;
        pendingRunnable = block;
        // The request's own result is not inspected; the permissions are checked again instead.
        subscribe(permissions.request(), result -> {
            if (permissions.isGranted())
                runPending();
        });
    }

    public void requestPermissions(PermissionArgs permissions) {
        runWithPermissions(permissions, () -> Storage.showMessage(getContext(), R.string.word_done));
    }

    /**
     * Shows error; true when the permissions it concerns are all granted. Otherwise they are kept
     * for runWhenGranted.
     */
    public boolean handlePermissions(PermissionArgs permissions, ErrorResult error) {
        // Stores only the permissions, not a step; a later runWhenGranted supplies the step and
        // requests them.
        if (error != null)
            Storage.showError(getContext(), error.getMessage());
        if (permissions.isGranted())
            return true;
        pendingPermissions = permissions;
        return false;
    }

    public void runWhenGranted(Runnable block) {
        runWithPermissions(pendingPermissions, block);
    }

    /**
     * Ignores its arguments and relies on the stored pending state and a fresh grant check.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pendingRunnable != null && pendingPermissions != null && pendingPermissions.isGranted())
            runPending();
    }

    private void runPending() {
        // Both fields are cleared before the block runs. That makes the step run at most once
        // across all three paths, and lets the block itself start a new wait.
        Runnable block = pendingRunnable;
        pendingRunnable = null;
        pendingPermissions = null;
        block.run();
    }
}
