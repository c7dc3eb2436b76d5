package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.RootUtil;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleEdit;
import com.fenvolia.taskerm.dialog.ButtonDialogArgs;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.securesettings.SecureSettingsChecker;
import com.fenvolia.taskerm.util.SettingsUtil;

/**
 * Toggle editor that checks on start whether the device can change this setting directly and, if
 * it can't, offers help to grant access.
 */
public final class PermissionRequestAction extends ToggleEdit {
    public PermissionRequestAction(ActionEdit actionEdit, ActionBaseToggle actionBaseToggle, b.f.a.b_2<? super ActionEdit, b.o> onToggled) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(actionBaseToggle, "actionBaseToggle");
        super(actionEdit, actionBaseToggle, onToggled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root and secure-settings checks run in the background, not on the UI thread.
        RxHelper.runInBackground(new b.f.a.a_2<b.o>() {
            @Override
            public b.o invoke() {
                boolean rooted = RootUtil.isRooted();
                // This check runs before the root test, so it also runs on rooted devices.
                SettingsUtil.checkSecureSettingsAccess((Context) getActionEdit());
                // Rooted devices see no dialog and no message.
                if (!rooted) {
                    // A false check result offers two ways to grant the permission. A true result
                    // falls through to the tip below.
                    if (!(Boolean) new SecureSettingsChecker((Context) getActionEdit()).check().b()) {
                        // Without root or secure settings access, offer ways to grant the permission
                        subscribeDialog(DialogsKt.showButtonDialog(new ButtonDialogArgs((Activity) getActionEdit(),
                                R.string.dt_permission,
                                R.string.tip_mobile_data_direct_root_or_secure_settings,
                                R.string.permission_WRITE_SECURE_SETTINGS,
                                R.string.permission_ADB_WIFI,
                                R.string.button_label_cancel, false, 0, null, 0, 960, null)), new a.b.d.e_2() {
                            @Override
                            public void accept(Object value) {
                                DialogResult message = (DialogResult) value;
                                b.f.b.k.b(message, "message");
                                // The first button opens the WRITE_SECURE_SETTINGS help and the
                                // second opens the ADB Wi-Fi help. Cancel does nothing.
                                if (message.isFirstButton()) {
                                    ConfigurableActionHelper.subscribeDialogDefault(PermissionRequestAction.this,
                                            DialogsKt.showWriteSecureSettingsHelp((Activity) getActionEdit(), null, null, 0, false, 30, null), null, 1, null);
                                } else if (message.isSecondButton()) {
                                    ConfigurableActionHelper.subscribeDialogDefault(PermissionRequestAction.this,
                                            DialogsKt.showAdbWifiHelp((Activity) getActionEdit()), null, 1, null);
                                }
                            }
                        });
                    } else {
                        // Access is present, but the not-reliable tip is still shown.
                        showMessage(R.string.tip_mobile_data_direct_secure_settings_not_reliable);
                    }
                }
                return b.o.a;
            }
        });
    }
}
