package com.fenvolia.taskerm.dialog;

import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import b.f.a.a_2;
import b.f.b.g;
import b.f.b.l;
import b.o;

import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ResourceStrings;

/**
 * Wraps one ProgressDialog. Instances come only from the factory, which starts showing the dialog
 * before it returns.
 */
public final class ProgressDialogHelper {
    private ProgressDialog dialog;
    private final ProgressDialogArgs args;
    public static final Factory factory = new Factory(null);

    public final void dismiss() {
        dismissThen$default(this, null, 1, null);
    }

    private ProgressDialogHelper(ProgressDialogArgs progressDialogArgs) {
        this.args = progressDialogArgs;
    }

    public ProgressDialogHelper(ProgressDialogArgs progressDialogArgs, g marker) {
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

    private final class ShowProgressTask extends l implements a_2 {
        public final void showProgress() {
            ProgressDialog progressDialog;
            ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.this;
            try {
                // A context that is not an Activity is always tried. An Activity is skipped once
                // it has been destroyed.
                if (!(ProgressDialogHelper.this.getArgs().getContext() instanceof Activity) || !((Activity) ProgressDialogHelper.this.getArgs().getContext()).isDestroyed()) {
                    progressDialog = ProgressDialog.show(ProgressDialogHelper.this.getArgs().getContext(), ResourceStrings.getString(ProgressDialogHelper.this.getArgs().getTitleResId(), ProgressDialogHelper.this.getArgs().getContext(), new Object[0]), ResourceStrings.getString(ProgressDialogHelper.this.getArgs().getMessageResId(), ProgressDialogHelper.this.getArgs().getContext(), new Object[0]), ProgressDialogHelper.this.getArgs().isIndeterminate(), ProgressDialogHelper.this.getArgs().isCancelable());
                } else {
                    // This leaves the stored dialog as it was, so a later dismiss sees null or an
                    // earlier dialog.
                    return;
                }
            } catch (Exception e) {
                // A failed show is logged, not thrown, and the stored dialog becomes null.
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
            return o.a;
        }
    }

    public final void showDialog() {
        RxHelper.run(new ShowProgressTask());
    }

    private final class DismissAndCallbackTask extends l implements a_2 {
        private final a_2<o> callback;

        public final void dismissAndCallback() {
            // Dismisses whatever dialog is stored when this task runs, then runs the callback, if
            // there is one.
            ColourPicker.dismiss(ProgressDialogHelper.this.getDialog());
            a_2<o> callback = this.callback;
            if (callback != null) {
                o result = callback.invoke();
            }
        }

        DismissAndCallbackTask(a_2<o> callback) {
            super(0);
            this.callback = callback;
        }

        @Override
        public Object invoke() {
            dismissAndCallback();
            return o.a;
        }
    }

    public static void dismissThen$default(ProgressDialogHelper progressDialogHelper, a_2 callback, int mask, Object obj) {
        // Bit 1 of mask discards the passed callback, so dismiss() only closes the dialog.
        if ((mask & 1) != 0) {
            callback = (a_2) null;
        }
        progressDialogHelper.dismissThen(callback);
    }

    public final void dismissThen(a_2<o> callback) {
        RxHelper.run(new DismissAndCallbackTask(callback));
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

        public Factory(g marker) {
            this();
        }

        public final ProgressDialogHelper createWithArgs(ProgressDialogArgs argsDialogProgress) {
            ProgressDialogHelper progressDialogHelper = new ProgressDialogHelper(argsDialogProgress, null);
            progressDialogHelper.showDialog();
            return progressDialogHelper;
        }

        public final ProgressDialogHelper createForContext(Context context, int i) {
            // The title is always the please-wait string; i is the message resource id.
            return this.createWithArgs(new ProgressDialogArgs(context, R.string.dc_please_wait, i, true));
        }
    }
}
