/*
 * Passes the subclass's IntentSender to the host's startForResult overload for senders and maps
 * the returned result straight through checkResultSpecific. Unlike the intent-based base class, it
 * has no default cancel handling and no getResult step, so each subclass decides every outcome
 * itself.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.fenvolia.taskerm.util.ActionResult;

import io.reactivex.Single;

/**
 * Like GenericActionActivityForResult, for system screens that are started through an IntentSender.
 */
public abstract class GenericActionActivityIntentSenderForResult extends GenericActionActivity {
    public GenericActionActivityIntentSenderForResult(String id) {
        super(id);
    }

    public abstract Single<IntentSender> getIntentSenderToStartForResult(Activity activity);

    protected abstract ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data);

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        return getIntentSenderToStartForResult(activity).flatMap(activity::startForResult)
                .map(result -> checkResultSpecific(activity, ActivityGenericAction.REQUEST_CODE, result.getResultCode(), result.getResultData()));
    }
}
