package com.fenvolia.taskerm.action.notification;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * IntentActionHelper without errorOnCancel: a cancelled or failed activity still counts as done.
 */
final class IntentActionHelper$2 implements Function<Throwable, Single<ActionResult>> {
    static final IntentActionHelper$2 INSTANCE = new IntentActionHelper$2();

    private IntentActionHelper$2() {
    }

    @Override
    public Single<ActionResult> apply(Throwable error) {
        return Single.just(new ImportSuccess());
    }
}
