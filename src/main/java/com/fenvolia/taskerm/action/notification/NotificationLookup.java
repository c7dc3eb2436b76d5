/*
 * Function object that maps a string to a Setting by calling resolve on the stored action, with
 * the stored editor cast to Context. invoke is the untyped Function1 entry point; it casts its
 * argument to String, and lookup then rejects null.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.settings.Setting;

final class NotificationLookup extends Lambda implements Function1 {
    final NotificationActionBase actionBase;
    final ActionEdit actionEdit;

    NotificationLookup(NotificationActionBase actionBase, ActionEdit actionEdit) {
        super(1);
        this.actionBase = actionBase;
        this.actionEdit = actionEdit;
    }

    @Override
    public Object invoke(Object o) {
        return lookup((String) o);
    }

    public final Setting lookup(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return this.actionBase.resolve((Context) this.actionEdit, it);
    }
}
