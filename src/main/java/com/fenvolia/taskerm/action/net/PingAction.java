/*
 * Describes a ping action whose spec holds a host, a count, and optional variables for the
 * average, minimum and maximum results. It has no choice-list override, so getSources is not
 * customised here. getRequiredPermissions returns the internet permissions, and createEditHelper
 * and createExecution route through createEdit and createRunner to a PingEdit and a PingRunner.
 * createDefaultArgs provides the PingArgs that createDefaultInput returns.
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

public final class PingAction extends ActionBase {
    private final int actionCode;

    @NotNull
    public String[] getPingResultChoices(@NotNull Context context, @Nullable PingArgs args) {
        // Returns the internet permission list and ignores context and args. A ping therefore
        // needs the same permission whatever host or count is set.
        return PermissionArgs.Companion.getInternetPermissions();
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable Object args) {
        // A null args passes the cast, but any object other than PingArgs throws
        // ClassCastException.
        return getPingResultChoices(context, (PingArgs) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // createRunner builds a PingRunner, which this cast widens to Task.
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // Only an ActionEdit can pass the downcast. The PingEdit that comes back is widened to
        // EditHelper.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public PingEdit createEdit(@NotNull ActionEdit actionEdit) {
        return new PingEdit(actionEdit, this);
    }

    @NotNull
    public PingRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The runner is given the vars bundle together with the service, the action and this
        // action.
        return new PingRunner(execService, action, vars, this);
    }

    public PingAction() {
        super(new ActionSpec(320, R.string.an_ping, 80, 4, "ping", 1, R.string.pl_host, "t:1", 0, 1, 0, R.string.pl_number, "1:10", 0, 1, 1, R.string.pl_average_result_variable, "uvar:1:?", 0, 0, 1, R.string.pl_min_result_variable, "uvar:1:?", 0, 0, 1, R.string.pl_max_result_variable, "uvar:1:?", 0, 0));
        this.actionCode = 5136;
    }

    @NotNull
    public PingArgs createDefaultArgs() {
        // Every field argument starts as null. The trailing constant and null are passed
        // unchanged.
        return new PingArgs(null, null, null, null, null, 31, null);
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
