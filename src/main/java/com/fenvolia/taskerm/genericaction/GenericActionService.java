/*
 * A Parcelable job whose run hands it to GenericActionRunner.start for ServiceGenericAction;
 * GenericActionRunner.run later calls execute with the hosting Service.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Service;
import android.content.Context;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;

import io.reactivex.Single;

/**
 * A job that runs in ServiceGenericAction, without any screen.
 */
public abstract class GenericActionService implements Parcelable {
    private final String id;

    public GenericActionService(String id) {
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    public abstract Single<ActionResult> execute(Service service);

    /**
     * Returns at once; the Single succeeds when the runner delivers execute's result, or an
     * ErrorResult if execute threw.
     */
    public final Single<ActionResult> run(Context context) {
        return GenericActionRunner.start(context, this, ServiceGenericAction.class);
    }
}
