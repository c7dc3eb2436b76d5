/*
 * Shows and later dismisses an Android ProgressDialog built from the settings in a
 * ProgressDialogArgs. The Factory builds a helper and immediately asks to show it; both showing
 * and dismissing are wrapped as Kotlin Function0 tasks and handed to RxHelper.runOnUi. The show
 * task stores the created dialog in the shared dialog field, and the dismiss task reads that field
 * when it runs, so a dismiss only affects a dialog already stored by then.
 */
package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.rx.RxHelper;
import selvevio.yamus.autoplay.clone.ResourceUtils;

public final class ProgressDialogHelper {
    private ProgressDialog dialog;
    private final ProgressDialogArgs args;
    public static final Factory factory = new Factory(null);

    public final void dismiss() {
        // Goes through dismissThen$default with mask 1, which makes the callback null.
        dismissThen$default(this, null, 1, null);
    }

    private ProgressDialogHelper(ProgressDialogArgs progressDialogArgs) {
        this.args = progressDialogArgs;
    }

    /**
     * Public marker constructor so Factory can build instances while the plain constructor stays
     * private.
     */
    public ProgressDialogHelper(ProgressDialogArgs progressDialogArgs, DefaultConstructorMarker marker) {
        this(progressDialogArgs);
    }

    public final ProgressDialogArgs getArgs() {
        return this.args;
    }

    public final ProgressDialog getDialog() {
        return this.dialog;
    }

    public final void setDialog(ProgressDialog progressDialog) {
        this.dialog = progressDialog;
    }

    private final class ShowProgressTask extends Lambda implements Function0 {
        public final void showProgress() {
            ProgressDialog progressDialog;
            ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.this;
            try {
                // Skips showing when the context is an Activity that is already destroyed; other
                // context types are not checked. On that early return the dialog field keeps its
                // previous value.
                if (!(ProgressDialogHelper.this.getArgs().getContext() instanceof Activity) || !((Activity) ProgressDialogHelper.this.getArgs().getContext()).isDestroyed()) {
                    progressDialog = ProgressDialog.show(ProgressDialogHelper.this.getArgs().getContext(), ResourceUtils.getString(ProgressDialogHelper.this.getArgs().getContext(), ProgressDialogHelper.this.getArgs().getTitleResId(), new Object[0]), ResourceUtils.getString(ProgressDialogHelper.this.getArgs().getContext(), ProgressDialogHelper.this.getArgs().getMessageResId(), new Object[0]), ProgressDialogHelper.this.getArgs().isIndeterminate(), ProgressDialogHelper.this.getArgs().isCancelable());
                } else {
                    return;
                }
            } catch (Exception e) {
                // Any failure while showing is logged and clears the stored dialog instead of
                // propagating.
                Log.error(DialogsKt.getDialogTag(), "Error showing progress dialog", e);
                progressDialog = null;
            }
            progressDialogHelper.setDialog(progressDialog);
        }

        ShowProgressTask() {
            super(0);
        }

        @Override
        public Object invoke() {
            showProgress();
            return Unit.INSTANCE;
        }
    }

    public final void showDialog() {
        RxHelper.runOnUi(new ShowProgressTask());
    }

    private final class DismissAndCallbackTask extends Lambda implements Function0 {
        private final Function0<Unit> callback;

        public final void dismissAndCallback() {
            ProgressDialog dialog = ProgressDialogHelper.this.getDialog();
            // Dismisses only a stored dialog; after a failed show, or a skipped one with no
            // earlier dialog, this is null and nothing is dismissed, yet the callback below still
            // runs.
            if (dialog != null) dialog.dismiss();
            Function0<Unit> callback = this.callback;
            if (callback != null) {
                callback.invoke();
            }
        }

        DismissAndCallbackTask(Function0<Unit> callback) {
            super(0);
            this.callback = callback;
        }

        @Override
        public Object invoke() {
            dismissAndCallback();
            return Unit.INSTANCE;
        }
    }

    /**
     * Kotlin default-argument bridge: bit 1 of mask replaces the callback with null before
     * delegating to dismissThen.
     */
    public static void dismissThen$default(ProgressDialogHelper progressDialogHelper, Function0 callback, int mask, Object obj) {
        if ((mask & 1) != 0) {
            callback = (Function0) null;
        }
        progressDialogHelper.dismissThen(callback);
    }

    public final void dismissThen(Function0<Unit> callback) {
        RxHelper.runOnUi(new DismissAndCallbackTask(callback));
    }

    public static final ProgressDialogHelper createForContext(Context context, int i) {
        return factory.createForContext(context, i);
    }

    public static final ProgressDialogHelper createWithArgs(ProgressDialogArgs progressDialogArgs) {
        return factory.createWithArgs(progressDialogArgs);
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final ProgressDialogHelper createWithArgs(ProgressDialogArgs argsDialogProgress) {
            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(argsDialogProgress, null);
            // Showing is requested before the helper is returned, so a factory-made helper needs
            // no separate showDialog call.
            progressDialogHelper.showDialog();
            return progressDialogHelper;
        }

        public final ProgressDialogHelper createForContext(Context context, int i) {
            // Wraps the context, R.string.dc_please_wait, i and true in a ProgressDialogArgs and
            // hands them to createWithArgs, so the dialog is already requested on return.
            return this.createWithArgs(new ProgressDialogArgs(context, R.string.dc_please_wait, i, true));
        }
    }
}
