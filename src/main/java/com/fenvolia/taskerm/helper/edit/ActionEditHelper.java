package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.system.AdbWifiInput;
import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.settings.AdbSettings;
import com.fenvolia.taskerm.util.PermissionText;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Edit helper for actions. It builds the per-action helper and drives the arg views of ActionEdit.
 */
public final class ActionEditHelper extends HasArgsEditHelper {
    @Override
    public ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable) {
        return createHelper((ActionEdit) edit, (ActionBase) configurable);
    }

    @Override
    public com.fenvolia.taskerm.configurable.ConfigurableList getConfigurableList() {
        return (com.fenvolia.taskerm.configurable.ConfigurableList) getActionFactory();
    }

    public com.fenvolia.taskerm.action.AllActions getActionFactory() {
        return ActionRegistry.getAllActions2();
    }

    /**
     * The configurable's own createEditHelper decides which helper the screen gets.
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
        // true here, where the event and state editors pass false. Mask 8 leaves the fourth
        // argument at its default, so the null passed for it is unused.
        ActivityHelper.initArgViews$default(this, argSpinners, argEditTextViews, true, null, 8, null);
    }

    /**
     * Code 123 uses localhost and the port from AdbSettings. Any other code takes port and host
     * from the current AdbWifiInput, falling back to localhost when the host is empty.
     */
    public final void showHostPortDialog(int i, int code) {
        String host;
        boolean isDefault;
        if (code == 123) {
            isDefault = true;
        } else {
            isDefault = false;
        }
        int port = AdbSettings.getPort((Context) getActivity());
        host = "localhost";
        if (!isDefault) {
            ActionEditResult helper = getHelper();
            // A missing helper or input keeps the settings port and localhost.
            AdbWifiInput input = (AdbWifiInput) (helper != null ? helper.getInput() : null);
            if (input != null) {
                port = input.getPortNotNull((Context) getActivity());
                host = PermissionText.nullIfEmpty(input.getHostNotNull());
                if (host == null) {
                    host = "localhost";
                }
            }
        }
        ((ActionEdit) getActivity()).setArg(i, DialogsKt.showAdbCommandDialog(getActivity(), port, host, isDefault));
    }

    /**
     * The arg is read as the location target on the calling thread; the lookup runs in the
     * background.
     */
    public final void fetchLocation(int i) {
        ActionEdit permissionHelper = (ActionEdit) getActivity();
        String locationTarget = permissionHelper.getArgString(i);
        RxHelper.runInBackground((Function0) new ActionEditHelper$fetchLocation$1(locationTarget, permissionHelper, i));
    }

    /**
     * Null until a helper exists.
     */
    public final Integer[] getArgValues() {
        ActionEditResult<Action, ?, ActionEdit> helper = getHelper();
        if (helper != null) {
            return helper.getArgValues();
        }
        return null;
    }

    public ActionEditHelper(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "activity");
        super(actionEdit);
    }
}
