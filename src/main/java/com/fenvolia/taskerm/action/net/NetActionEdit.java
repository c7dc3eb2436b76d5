/*
 * Binds the generic notification editor to NetActionInput without adding any behaviour; all
 * editing comes from NotificationHelperEdit, given the action editor and the notification action
 * base.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.action.notification.NotificationHelperEdit;

public final class NetActionEdit extends NotificationHelperEdit<NetActionInput> {
    public NetActionEdit(ActionEdit actionEdit, NotificationActionBase<NetActionInput> notificationActionBase) {
        super(actionEdit, notificationActionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(notificationActionBase, "actionBase");
    }
}
