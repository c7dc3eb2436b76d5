package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

import io.reactivex.Single;

import kotlin.jvm.functions.Function0;

/**
 * Starts the intent a subclass gives and turns the activity result into the action result: first
 * checkResultSpecific decides, and when it has nothing to say, getResult reads the returned data.
 */
public abstract class GenericActionActivityForResult extends GenericActionActivity {
    public GenericActionActivityForResult(String id) {
        super(id);
    }

    public abstract Single<Intent> getIntentToStartForResult(Activity activity);

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        return getIntentToStartForResult(activity).flatMap(activity::startForResult).flatMap(result -> {
            ActionResult checked = checkResultSpecific(activity, ActivityGenericAction.REQUEST_CODE, result.getResultCode(), result.getResultData());
            return checked != null ? Single.just(checked) : getResult(activity, result.getResultData());
        });
    }

    /**
     * By default a result other than OK is a cancel; OK goes on to getResult.
     */
    protected ActionResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? null : ResultFactory.stringErrorResult("Cancelled");
    }

    /**
     * By default the returned intent is the result value.
     */
    public Single<ActionResult> getResult(Context context, Intent data) {
        return Single.just(ResultFactory.successResult(data));
    }

    protected final ActionResult getSimpleResultErrorIf(boolean isError, Function0<String> message) {
        return isError ? ResultFactory.stringErrorResult(message.invoke()) : ResultFactory.successResult(null);
    }
}
