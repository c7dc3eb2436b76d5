/*
 * Base class for each action type's edit helper. It holds the ActionEdit screen and the action
 * type. It sends dialogs and other Single sources to the editor's ActionEditHelper, with or
 * without a result consumer. When the editor starts, actions that runWithDefaults accepts get a
 * background check on unrooted devices. If ADB Wifi is not available, a setup dialog is offered.
 */
package com.fenvolia.taskerm.helper.edit;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.adb.ADB;
import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.rx.RxHelper;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class ConfigurableActionHelper<TInput> extends EditHelper<Action, TInput, ActionEdit> {
    private final ActionEdit actionEdit;
    private final ActionBase<TInput, ?, ?> actionBase;

    public final ActionEdit getActionEdit() {
        return this.actionEdit;
    }

    @Override
    public <T> void subscribe(Single<T> receiver$0, Consumer<T> onNext) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        subscribeWithActionEdit(receiver$0, onNext);
    }

    /**
     * Bit 1 of i means the caller left out onNext, so it becomes null. A non-null obj throws,
     * because default arguments are not supported for super calls.
     */
    public static void subscribeWithActionEdit$default(ConfigurableActionHelper configurableActionHelper, Single source, Consumer onNext, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribeWithActionEdit");
        }
        if ((i & 1) != 0) {
            onNext = null;
        }
        configurableActionHelper.subscribeWithActionEdit(source, onNext);
    }

    /**
     * handleDialog$default and subscribeDialogDefault both forward here unchanged.
     */
    public static void handleDialog$default(ConfigurableActionHelper configurableActionHelper, Single source, Consumer onNext, int i, Object obj) {
        subscribeWithActionEdit$default(configurableActionHelper, source, onNext, i, obj);
    }

    public static void subscribeDialogDefault(ConfigurableActionHelper configurableActionHelper, Single source, Consumer onNext, int i, Object obj) {
        subscribeWithActionEdit$default(configurableActionHelper, source, onNext, i, obj);
    }

    public final <T> void subscribeDialog(Single<T> source, Consumer<T> onNext) {
        subscribeWithActionEdit(source, onNext);
    }

    /**
     * A short message (toast) over the editor; any thread.
     */
    public final void showMessage(int resId) {
        selvevio.yamus.autoplay.clone.Storage.showMessage(this.actionEdit, resId);
    }

    public final <T> void subscribeWithActionEdit(Single<T> source, Consumer<T> onNext) {
        // Without a consumer the editor's helper subscribes just for the dialog; with one, results
        // go to onNext.
        Intrinsics.checkParameterIsNotNull(source, "receiver$0");
        if (onNext == null)
            this.actionEdit.helper.subscribe(source);
        else
            this.actionEdit.helper.subscribe(source, onNext);
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart runs first, so getInput inside the check sees the state it prepared.
        checkAdbWifi();
    }

    private final void checkAdbWifi() {
        // Actions that runWithDefaults refuses for the current input skip the ADB Wifi check
        // entirely.
        if (!this.actionBase.runWithDefaults((Context) this.actionEdit, getInput())) {
            return;
        }
        // Asks the user to set up ADB Wifi when it isn't available
        final class AdbWifiCheck extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                check();
                return Unit.INSTANCE;
            }

            public final void check() {
                Object isAvailable = new ADB((Context) ConfigurableActionHelper.this.getActionEdit()).isAdbWifiAvailable().blockingGet();
                Intrinsics.checkExpressionValueIsNotNull(isAvailable, "ADB(actionEdit).isAdbWifiAvailable().blockingGet()");
                if ((Boolean) isAvailable) {
                    return;
                }
                // The mask 1 leaves the consumer null, so only the dialog is shown.
                ConfigurableActionHelper.subscribeWithActionEdit$default(ConfigurableActionHelper.this,
                        DialogsKt.showAdbWifiDialog((Activity) ConfigurableActionHelper.this.getActionEdit()), null, 1, null);
            }

            AdbWifiCheck() {
                super(0);
            }
        }
        // Rooted devices skip the check. Elsewhere it runs in the background, because
        // isAdbWifiAvailable is waited on with blockingGet.
        if (!RootChecker.isRooted()) {
            RxHelper.runInBackground((Function0) new AdbWifiCheck());
        }
    }

    public ConfigurableActionHelper(ActionEdit actionEdit, ActionBase<TInput, ?, ?> actionBase) {
        super(actionEdit, (Configurable) actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
        this.actionEdit = actionEdit;
        this.actionBase = actionBase;
    }
}
