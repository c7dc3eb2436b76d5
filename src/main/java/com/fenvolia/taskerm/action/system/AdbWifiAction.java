/*
 * Registers an action whose spec, built in the constructor, describes six arguments labelled
 * output variables, command, host, port, timeout seconds and toggle debugging. Callers get its
 * parts through the overrides: createExecution returns an AdbWifiRunner, createEditHelper an
 * AdbWifiEdit and createDefaultInput a new AdbWifiInput. Each override forwards to a public create
 * method, which passes this action along. The permissions requested are chosen per input by
 * getDebuggingPermissions.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class AdbWifiAction extends ActionBase<AdbWifiInput, AdbWifiEdit, AdbWifiRunner> {

    /**
     * Fixed identifier set once in the constructor and returned unchanged by getActionCode.
     */
    private final int actionCode;

    public AdbWifiAction() {
        // Each argument is given by its label resource and the values around it, in argument
        // order: output variables first, toggle debugging last.
        super(new ActionSpec(
            375,
            R.string.an_adb_wifi,
            35,
            4,
            "adb_wifi",
            5,
            R.string.pl_output_variables,
            "",
            1,
            0,
            1,
            R.string.pl_command,
            "adbsc:3",
            0,
            1,
            1,
            R.string.pl_host,
            "t:1:?",
            0,
            1,
            1,
            R.string.pl_port,
            "t:1:?",
            0,
            1,
            0,
            R.string.pl_timeout_seconds,
            "1:10:1",
            0,
            0,
            3,
            R.string.pl_toggle_debugging,
            "",
            0,
            0));
        this.actionCode = 5222;
    }

    @Override
    public AdbWifiRunner createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return createRunner(executeService, action, bundle);
    }

    @Override
    public AdbWifiEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the HasArgsEdit passed in is an ActionEdit; any other kind throws
        // ClassCastException.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, AdbWifiInput input) {
        // The needed permissions depend on the input's toggle-debugging option.
        return getDebuggingPermissions(context, input);
    }

    @Override
    public AdbWifiInput createDefaultInput() {
        return createInput();
    }

    public AdbWifiInput createInput() {
        // Default input built with null for every object argument.
        return new AdbWifiInput(null, null, null, null, null, null, 63, null);
    }

    public AdbWifiRunner createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        return new AdbWifiRunner(executeService, action, bundle, this);
    }

    public AdbWifiEdit createEdit(ActionEdit actionEdit) {
        return new AdbWifiEdit(actionEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return this.actionCode;
    }

    /**
     * Boolean.TRUE.equals treats a null input, a null toggle and false alike, so only an explicit
     * true picks the "on" list: toggle = true gives getPermissionsOn(), while toggle = null or
     * false gives getPermissionsOff().
     */
    public String[] getDebuggingPermissions(Context context, AdbWifiInput adbWifiInput) {
        return Boolean.TRUE.equals(adbWifiInput != null ? adbWifiInput.getToggleDebugging() : null)
            ? PermissionArgs.Companion.getPermissionsOn()
            : PermissionArgs.Companion.getPermissionsOff();
    }
}
