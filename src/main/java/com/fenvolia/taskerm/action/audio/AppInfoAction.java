/*
 * Defines the app-info action: a fixed spec built at construction, a default input, and factories
 * that the base class calls to get a package-select editor and a runner task for each run. The
 * editor and the task are both handed this action, so they share its spec and code. The permission
 * list it reports does not depend on the chosen input.
 */
package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class AppInfoAction extends ActionBase<AppInfoInput, PackageSelectActionEdit, AppInfoTask> {

    /**
     * Returned boxed by getActionCode.
     */
    private final int actionCode = 5175;

    public AppInfoAction() {
        super(new ActionSpec(335, R.string.an_test_current_app, 15, 4, "app_info", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_package_app_name, "t:1:?", 0, 1, 1, R.string.pl_ignore_packages, "apppakc:1:?", 0, 0, 3, R.string.pl_ignore_unlaunchable_apps, "", 0, 0, 3, R.string.pl_get_all_details, "", 0, 0));
    }

    @Override
    public AppInfoTask createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        // Forwards to newTask so the base-class hook and the public factory build the task the
        // same way.
        return newTask(executeService, action, bundle);
    }

    @Override
    public PackageSelectActionEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast throws a ClassCastException if the caller passes a HasArgsEdit that is not an
        // ActionEdit.
        return newEdit((ActionEdit) hasArgsEdit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public String[] getRequiredPermissions(Context context, AppInfoInput obj) {
        // Delegates to listPackages, which uses the context only for a null check and ignores the
        // input, so every configuration asks for the same package names.
        return listPackages(context, (AppInfoInput) obj);
    }

    public AppInfoInput createDefaultInput() {
        return new AppInfoInput();
    }

    public PackageSelectActionEdit newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new PackageSelectActionEdit(actionEdit, this);
    }

    public AppInfoTask newTask(ExecuteService executeService, Action action, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        // The checks above throw before any task is built, so a task never gets a null service,
        // action or variables bundle.
        return new AppInfoTask(executeService, action, bundle, this);
    }

    public String[] listPackages(Context context, AppInfoInput appInfoInput) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.Companion.getPackageNames();
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
