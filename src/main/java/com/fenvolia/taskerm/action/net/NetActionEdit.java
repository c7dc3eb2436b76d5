package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;

/**
 * Editor for NetActionInput. It adds nothing to the notification editor and only passes the action
 * edit and action base through.
 */
public final class NetActionEdit extends NotificationHelperEdit<NetActionInput> {
    public NetActionEdit(ActionEdit actionEdit, NotificationActionBase<NetActionInput> notificationActionBase) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(notificationActionBase, "actionBase");
        super(actionEdit, notificationActionBase);
    }
}
