package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor part of the authentication dialog action: ActionEdit itself hides what the credential prompt doesn't show.
 */
public final class AuthenticationDialogEdit extends ConfigurableActionHelper<AuthenticationDialogArgs> {
    public AuthenticationDialogEdit(ActionEdit actionEdit, AuthenticationDialogAction actionBase) {
        super(actionEdit, actionBase);
    }
}
