package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one generic action in its host (ActivityGenericAction or ServiceGenericAction) and hands the
 * result back to the caller that started it, which waits on the Single from start.
 */
public final class GenericActionRunner {
    private static final String EXTRA_ACTION = "genericaction";
    private static final String EXTRA_ID = "genericactionid";
    private static final Map<String, SingleSubject<ActionResult>> pending = new ConcurrentHashMap<>();

    private final Context context;
    private final Intent intent;

    public GenericActionRunner(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * The intent that runs the action in ActivityGenericAction, for a notification to start it
     * later (nobody waits for its result).
     */
    public static Intent createIntent(Context context, GenericActionActivity action) {
        return new Intent(context, ActivityGenericAction.class).putExtra(EXTRA_ACTION, action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static Single<ActionResult> start(Context context, Parcelable action, Class<?> host) {
        String id = UUID.randomUUID().toString();
        SingleSubject<ActionResult> result = SingleSubject.create();
        pending.put(id, result);
        Intent intent = new Intent(context, host).putExtra(EXTRA_ACTION, action).putExtra(EXTRA_ID, id);
        if (Service.class.isAssignableFrom(host)) {
            context.startService(intent);
        } else {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return result;
    }

    public final Parcelable getAction() {
        return this.intent.getParcelableExtra(EXTRA_ACTION);
    }

    /**
     * Runs the action on the calling thread, which may block on dialogs, and delivers its result.
     */
    public final void run() {
        Parcelable action = getAction();
        ActionResult result;
        try {
            if (action instanceof GenericActionService) {
                result = ((GenericActionService) action).execute((Service) this.context).blockingGet();
            } else {
                result = ((GenericActionActivity) action).execute((ActivityGenericAction) this.context).blockingGet();
            }
        } catch (Throwable e) {
            result = new ErrorResult(e);
        }
        deliver(result);
    }

    final void deliver(ActionResult result) {
        SingleSubject<ActionResult> waiting = pending.remove(String.valueOf(this.intent.getStringExtra(EXTRA_ID)));
        if (waiting != null) waiting.onSuccess(result);
    }
}
