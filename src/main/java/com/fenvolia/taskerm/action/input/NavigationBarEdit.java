package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;

/**
 * Editor part of the navigation bar action: the three groups are plain text.
 */
public final class NavigationBarEdit extends NotificationHelperEdit<NavigationBarArgs> {
    public NavigationBarEdit(ActionEdit actionEdit, NavigationBarAction actionBase) {
        super(actionEdit, actionBase);
    }
}
