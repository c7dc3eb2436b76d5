/*
 * Shows groups of arguments by authentication method: args 2 to 8 appear only for OAuth2, args 9
 * and 10 only for UserPass, and all other args are always visible. A change to arg 1 makes the
 * editor recheck all nine method-dependent args.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

public final class OAuthMethodHelper extends ConfigurableActionHelper<AuthMethodInput> {
    public OAuthMethodHelper(ActionEdit actionEdit, ActionBase<AuthMethodInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public boolean isArgHidden(int argNo) {
        AuthMethodInput input = getInput();
        switch (argNo) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Example: method UserPass hides args 2 to 8 and shows 9 and 10; OAuth2 does the
                // reverse.
                return input.getMethod() != AuthMethod.OAuth2;
            case 9:
            case 10:
                return input.getMethod() != AuthMethod.UserPass;
            default:
                return false;
        }
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        if (argNo == 1) {
            getActionEdit().updateArgVisibility(9, 10, 2, 3, 4, 5, 6, 8, 7);
        }
    }
}
