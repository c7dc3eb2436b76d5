/*
 * Makes the package in the action's first app argument the default SMS app. It first tries the
 * settings write path. If that does not apply, it checks that the package is an installed SMS app
 * and returns success when it is already the default. Otherwise it opens the system change-default
 * screen.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.AppArg;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.Storage;
import selvevio.yamus.autoplay.clone.SmsAppsHelper;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

public final class DefaultSmsAppSetting extends BaseSettingAction<SettingInput> {
    public DefaultSmsAppSetting(ExecuteService service, Action action, NotificationActionBase<SettingInput> actionBase) {


        super(service,action, actionBase, new Bundle());
    }

    @Override
    public ActionResult execute(SettingInput input) {

            AppArg appArg = getAction().getAppArg(0);
            String wantedPkg = appArg.getPackageName();
            Boolean canApply = setValue(wantedPkg).blockingGet();
            // The && short-circuits, so nothing is written when canApply is false. Any code other
            // than -3 counts as success.
            if (canApply && setStringSetting(wantedPkg,true, false) != -3) {
                return new ImportSuccess();
            }


            if (!SmsAppsHelper.getSmsAppPackages(getService().getPackageManager()).contains(wantedPkg)) {
                return new ErrorResult(wantedPkg + ": not a valid SMS app");
            }

            // Telephony.Sms.getDefaultSmsPackage exists only from API 19, so older versions skip
            // this check and always launch the change request.
            if ((Storage.getSdkVersion() >= 19) && (wantedPkg.equals(android.provider.Telephony.Sms.getDefaultSmsPackage(getService())))) {
                return new ImportSuccess();
            }
            ExecuteService service = getService();
            Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
            intent.putExtra("package", wantedPkg);
            service.launchActivity(intent, true);
        // Success is reported once the change screen is launched, before the user has confirmed
        // the new default.
        return new ImportSuccess();
    }
}
