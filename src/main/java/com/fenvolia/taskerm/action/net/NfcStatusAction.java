/*
 * Describes an NFC on/off toggle built on ActionBaseToggle. The base gets a factory that builds an
 * NfcToggler from a Context, and this class supplies the secure-settings permissions that the
 * toggle requires.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBaseToggle;
import com.fenvolia.taskerm.action.ToggleInput;
import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.util.PermissionArgs;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NfcStatusAction extends ActionBaseToggle {
    private final int actionCode;

    @NotNull
    public String[] getNfcStatusChoices(@NotNull Context context, @Nullable ToggleInput action) {
        // Both arguments are ignored, so the secure-settings permissions are required no matter
        // the input, including a null action.
        return PermissionArgs.Companion.getSecureSettingsPermissions();
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable ToggleInput args) {
        return getNfcStatusChoices(context, args);
    }

    public NfcStatusAction() {
        super(317, 80, R.string.an_nfc_status, "nfc_status", (Function1<Context, Toggler>) NfcToggler::new);
        this.actionCode = 5126;
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
