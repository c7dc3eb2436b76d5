/*
 * Describes an action that writes to an NFC tag, with output variables, a payload to write and a
 * payload type. getRequiredPermissions returns the NFC permissions. createEditHelper and
 * createExecution delegate to createEdit and createRunner, which build an NfcWriteHelper and an
 * NfcTagRunner. createDefaultArgs supplies the initial NfcTagArgs that createDefaultInput hands to
 * the framework.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NfcTagAction extends ActionBase {
    private final int actionCode;

    @NotNull
    public String[] getPayloadTypeNames(@NotNull Context context, @Nullable NfcTagArgs args) {
        // Returns the NFC permission list without reading context or args, so every configuration
        // needs the same permissions.
        return PermissionArgs.Companion.getNfcPermissions();
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable Object args) {
        // The cast from Object lets null through and throws ClassCastException for any type other
        // than NfcTagArgs.
        return getPayloadTypeNames(context, (NfcTagArgs) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The NfcTagRunner from createRunner is widened to the framework's Task type.
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // The edit must be an ActionEdit for the downcast to succeed. The NfcWriteHelper is then
        // returned as an EditHelper.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public NfcWriteHelper createEdit(@NotNull ActionEdit actionEdit) {
        return new NfcWriteHelper(actionEdit, this);
    }

    @NotNull
    public NfcTagRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // Unlike a runner built without vars, this one gets the bundle, so run-time variables
        // reach the write.
        return new NfcTagRunner(execService, action, vars, this);
    }

    public NfcTagAction() {
        super(new ActionSpec(330, R.string.an_nfc_tag, 80, 4, "nfc_tag", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.payload_to_write, "t:1:?", 0, 1, 1, R.string.payload_type, "t:1:?", 0, 1));
        this.actionCode = 5163;
    }

    @NotNull
    public NfcTagArgs createDefaultArgs() {
        // Three null field arguments are followed by the trailing constant and null. The payload
        // and its type therefore start unset.
        return new NfcTagArgs(null, null, null, 7, null);
    }

    @NotNull
    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
