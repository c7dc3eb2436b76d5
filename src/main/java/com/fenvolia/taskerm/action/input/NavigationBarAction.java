/*
 * Declares the navigation bar action on top of NotificationActionBase. The spec lists left, center
 * and right text arguments, and the typed factories build a NavigationBarInput runner, a
 * NavigationBarEdit and defaults. resolve maps a value to a Secure-scope Setting under the
 * sysui_nav_bar key. getRequiredPermissions combines two permission sets. The generic overrides
 * cast their inputs and delegate to the typed methods.
 */
package com.fenvolia.taskerm.action.input;

import kotlin.collections.ArraysKt;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingScope;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class NavigationBarAction extends NotificationActionBase {

    /**
     * Assigned once, in the constructor, so every instance reports the same code through
     * getActionCode.
     */
    private final int actionCode;

    public NavigationBarAction() {
        super(new ActionSpec(329, R.string.an_navigation_bar, 55, 4, "navigation_bar",
                1, R.string.pl_left, "t:1:?", 0,
                1, 1, R.string.pl_center, "t:1:?", 0,
                1, 1, R.string.pl_right, "t:1:?", 0,
                1
        ));
        this.actionCode = 5165;
    }

    @Override
    public Integer getActionCode() {
        return actionCode;
    }

    public NavigationBarEdit createEdit(ActionEdit actionEdit) {
        return new NavigationBarEdit(actionEdit, this);
    }

    public NavigationBarArgs createDefaultArgs() {
        // Five constructor arguments: all are null except the fourth, which is a fixed int.
        return new NavigationBarArgs(null, null, null, 7, null);
    }

    public NavigationBarInput createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new NavigationBarInput(service, action, taskVars, this);
    }

    public String[] getNavBarChoices(Context context, NavigationBarArgs args) {
        // The result holds the secure-settings permissions first, then the navigation bar ones.
        // ArraysKt.plus returns a new array and leaves both inputs unchanged. The args are not
        // used.
        return ArraysKt.plus(PermissionArgs.Companion.getSecureSettingsPermissions(), PermissionArgs.Companion.getNavigationBarPermissions());
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object args) {
        // The cast accepts null or a NavigationBarArgs; any other type throws ClassCastException
        // even though the args are ignored afterwards.
        return getNavBarChoices(context, (NavigationBarArgs) args);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    @Override
    public Setting resolve(Context context, String value) {
        // The value string goes into the Setting unchanged, and every other constructor argument
        // is fixed. Two calls therefore differ only in the value they carry, and no null check is
        // made on it.
        return new Setting(SettingScope.Secure, "sysui_nav_bar", value, false, 0, 0, 48, null);
    }
}
