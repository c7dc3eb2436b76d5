/*
 * A toggle editor that, on start, checks in the background whether the device is rooted and, if
 * not, whether secure settings can be written. Without root and without secure settings access, it
 * shows a dialog offering two ways to grant the permission, and each way opens its own follow-up
 * dialog. With access but no root, it shows the message that the secure settings route is not
 * reliable. Rooted devices get neither the dialog nor the message.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.dialog.MessageDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.reactivex.functions.Consumer;

import com.fenvolia.taskerm.util.SettingsPermissions;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleEdit;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.securesettings.SecureSettingsChecker;

public final class PermissionRequestAction extends ToggleEdit {
    public PermissionRequestAction(ActionEdit actionEdit, ActionBaseToggle actionBaseToggle, Function1<? super ActionEdit, Unit> onToggled) {
        super(actionEdit, actionBaseToggle, onToggled);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBaseToggle, "actionBaseToggle");
    }

    @Override
    public void onStart() {
        // The base start runs first, then the permission check is queued.
        super.onStart();
        RxHelper.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                boolean rooted = RootChecker.isRooted();
                SettingsPermissions.canWriteSecureSettings((Context) getActionEdit());
                if (!rooted) {
                    // blockingGet waits for the checker's answer; this is acceptable only because
                    // it runs inside the runInBackground block, not on the start call itself.
                    if (!(Boolean) new SecureSettingsChecker((Context) getActionEdit()).check().blockingGet()) {
                        // Without root or secure settings access, offer ways to grant the permission
                        subscribeDialog(DialogsKt.showDialog(new MessageDialog((Activity) getActionEdit(),
                                R.string.dt_permission,
                                R.string.tip_mobile_data_direct_root_or_secure_settings,
                                R.string.permission_WRITE_SECURE_SETTINGS,
                                R.string.permission_ADB_WIFI,
                                R.string.button_label_cancel, false, 0, null, 0, 960, null)), new Consumer() {
                            @Override
                            public void accept(Object value) {
                                DialogResult message = (DialogResult) value;
                                Intrinsics.checkParameterIsNotNull(message, "message");
                                // A positive result opens showSecureSettingsDialog, a negative
                                // result opens showAdbWifiDialog, and any other result does
                                // nothing.
                                if (message.isPositive()) {
                                    ConfigurableActionHelper.subscribeDialogDefault(PermissionRequestAction.this,
                                            DialogsKt.showSecureSettingsDialog((Activity) getActionEdit()), null, 1, null);
                                } else if (message.isNegative()) {
                                    ConfigurableActionHelper.subscribeDialogDefault(PermissionRequestAction.this,
                                            DialogsKt.showAdbWifiDialog((Activity) getActionEdit()), null, 1, null);
                                }
                            }
                        });
                    } else {
                        // Reached only when root is absent but secure settings can be written.
                        showMessage(R.string.tip_mobile_data_direct_secure_settings_not_reliable);
                    }
                }
                return Unit.INSTANCE;
            }
        });
    }
}
