/*
 * Launches an installed app through its launch intent and reports the same AppBasic back as the
 * function's output, so later steps can use the app that was started.
 */
package com.fenvolia.taskerm.function;

import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.R;

import android.content.Intent;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Starts an app; its output is the app started.
 */
public final class LaunchApp extends FunctionBase<LaunchApp.Input, AppBasic> {
    public LaunchApp() {
        super(R.string.fn_launch_app, Input.class, AppBasic.class);
    }

    @Override
    protected ActionResult run(ExecuteService service, Input input) {
        // getLaunchIntentForPackage gives null when the package has no launcher entry or is not
        // installed, which ends the run with an error.
        Intent intent = service.getPackageManager().getLaunchIntentForPackage(input.getApp().getPackageName());
        if (intent == null) {
            return new ErrorResult(input.getApp().getName() + " can't be launched");
        }
        service.launchActivity(intent, false);
        // Only reached with a non-null intent; the output is the input app unchanged.
        return ResultFactory.successResult(input.getApp());
    }

    public static final class Input {
        private AppBasic app;

        @FunctionInput(index = 0, explanationResId = R.string.fn_launch_app_app)
        public final AppBasic getApp() {
            return this.app;
        }

        public final void setApp(AppBasic app) {
            this.app = app;
        }
    }
}
