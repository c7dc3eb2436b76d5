/*
 * Describes a direct mobile-data toggle built on ActionBaseToggle. The base receives a factory
 * that makes a MobileDataToggler from a Context. This class adds the permission rule, which
 * depends on root state, and an editor that also gets the base's change callback.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleInput;
import com.fenvolia.taskerm.action.ToggleEdit;
import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.PermissionArgs;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MobileDataDirectAction extends ActionBaseToggle {
    private final int actionCode;

    @NotNull
    public String[] getMobileDataChoices(@NotNull Context context, @Nullable ToggleInput action) {
        // RootChecker.isRooted() is evaluated on every call, so the answer follows the device's
        // current state. A rooted device gets the root permissions; any other device gets the
        // secure-settings permissions. The context and action are not read.
        return RootChecker.isRooted() ? PermissionArgs.Companion.getRootPermissions() : PermissionArgs.Companion.getSecureSettingsPermissions();
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable ToggleInput args) {
        return getMobileDataChoices(context, args);
    }

    @NotNull
    public PermissionRequestAction createEdit(@NotNull ActionEdit actionEdit) {
        // The editor gets this action and the callback from getOnEditChanged along with the edit.
        return new PermissionRequestAction(actionEdit, this, getOnEditChanged());
    }

    @NotNull
    @Override
    public ToggleEdit createEditHelper(@NotNull HasArgsEdit edit) {
        // A non-ActionEdit edit makes the downcast throw ClassCastException.
        return createEdit((ActionEdit) edit);
    }

    public MobileDataDirectAction() {
        // The constructor reference gives the base a Function1 that builds a new MobileDataToggler
        // from whatever Context it is invoked with.
        super(433, 80, R.string.an_mobile_data_status_direct, "mobile_data_direct", (Function1<Context, Toggler>) MobileDataToggler::new);
        this.actionCode = 5222;
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
