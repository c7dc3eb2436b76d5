package com.fenvolia.taskerm.genericaction;

import android.content.Context;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

import io.reactivex.Single;

/**
 * A job that needs an activity on screen (to show dialogs or start system screens). run starts
 * ActivityGenericAction with it; the activity calls execute off the main thread and finishes.
 */
public abstract class GenericActionActivity implements Parcelable {
    private final String id;

    public GenericActionActivity(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    /**
     * Called from the host's onCreate, before execute.
     */
    public void onCreate(ActivityGenericAction activity) {
    }

    public abstract Single<ActionResult> execute(ActivityGenericAction activity);

    public final Single<ActionResult> run(Context context) {
        return GenericActionRunner.start(context, this, ActivityGenericAction.class);
    }
}
