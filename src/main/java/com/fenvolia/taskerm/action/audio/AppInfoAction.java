package com.fenvolia.taskerm.action.audio;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import b.f.b.k;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Action that reports details about an app; the package is chosen in PackageSelectActionEdit.
 */
public final class AppInfoAction extends ActionBase<AppInfoInput, AppInfoTask, PackageSelectActionEdit> {

    private final int actionCode = 5175;

    public AppInfoAction() {
        super(new ActionSpec(335, R.string.an_test_current_app, 15, 4, "app_info", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_package_app_name, "t:1:?", 0, 1, 1, R.string.pl_ignore_packages, "apppakc:1:?", 0, 0, 3, R.string.pl_ignore_unlaunchable_apps, "", 0, 0, 3, R.string.pl_get_all_details, "", 0, 0));
    }

    @Override
    public Task createTask(ExecuteService executeService, Action action, Bundle bundle) {
        return newTask(executeService, action, bundle);
    }

    @Override
    public ActionEditResult createEdit(HasArgsEdit hasArgsEdit) {
        return newEdit((ActionEdit) hasArgsEdit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public String[] getOptionsFor(Context context, Object obj) {
        // obj must be an AppInfoInput, or the cast fails.
        return listPackages(context, (AppInfoInput) obj);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public AppInfoInput createInput() {
        return createDefaultInput();
    }

    public AppInfoInput createDefaultInput() {
        return new AppInfoInput(null, null, null, null, null, null, 63, null);
    }

    public PackageSelectActionEdit newEdit(ActionEdit actionEdit) {
        k.b(actionEdit, "actionEdit");
        return new PackageSelectActionEdit(actionEdit, this);
    }

    public AppInfoTask newTask(ExecuteService executeService, Action action, Bundle bundle) {
        k.b(executeService, "service");
        k.b(action, "action");
        k.b(bundle, "taskVars");
        return new AppInfoTask(executeService, action, bundle, this);
    }

    /**
     * The input is not read, so every input gets the same package list.
     */
    public String[] listPackages(Context context, AppInfoInput appInfoInput) {
        k.b(context, "context");
        return PermissionArgs.Companion.getPackageNames();
    }

    @Override
    public Integer getCode() {
        return Integer.valueOf(this.actionCode);
    }
}
