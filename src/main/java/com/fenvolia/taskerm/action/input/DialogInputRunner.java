/*
 * Fills in defaults for the dialog input settings, runs GenericActionDialogInput and waits for it
 * to finish. It then repackages a successful value as an OutputDialogInput and returns any other
 * result unchanged.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import kotlin.text.StringsKt;

/**
 * Asks for a text in a dialog (GenericActionDialogInput); the text entered is the output.
 */
public final class DialogInputRunner extends Task<DialogInputArgs> {
    private static final int DEFAULT_TIMEOUT = 30;

    public DialogInputRunner(ExecuteService service, Action action, Bundle taskVars, DialogInputAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(DialogInputArgs input) {
        // Trims, then parses; null or non-numeric text gives a null input type rather than an
        // exception.
        Integer inputType = input.getInputType() != null ? StringsKt.toIntOrNull(input.getInputType().trim()) : null;
        long timeout = input.getTimeout() != null ? input.getTimeout() : DEFAULT_TIMEOUT;
        ActionResult result = new GenericActionDialogInput(input.getTitle(), input.getText(), input.getDefaultInput(), inputType,
                Boolean.TRUE.equals(input.getUseHtml()), Boolean.TRUE.equals(input.getPreSelectInput()), timeout).run(getService()).blockingGet();
        // Only a successful Result carries the entered text, and its value is cast to String. A
        // success of any other type passes through as it is.
        if (result.isSuccess() && result instanceof Result) {
            return ResultFactory.successResult(new OutputDialogInput((String) ((Result<?, ?>) result).getValue()));
        }
        return result;
    }
}
