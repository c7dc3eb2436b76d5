package com.fenvolia.taskerm.action.notification;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * IntentActionHelper without errorOnCancel: whatever the started activity answers, the action
 * succeeded.
 */
final class IntentActionHelper$1 implements Function<Object, Single<ActionResult>> {
    static final IntentActionHelper$1 INSTANCE = new IntentActionHelper$1();

    private IntentActionHelper$1() {
    }

    @Override
    public Single<ActionResult> apply(Object activityResult) {
        return Single.just(new ImportSuccess());
    }
}
