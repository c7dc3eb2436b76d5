package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.VarNameUtil;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;

/**
 * Asks the user to authenticate; the result variable (when set) gets true or false, and a failed
 * authentication is an error with its reason.
 */
public final class AuthenticationDialogRunner extends Task<AuthenticationDialogArgs> {
    private static final int DEFAULT_ATTEMPTS = 3;
    private static final int DEFAULT_TIMEOUT = 10;

    public AuthenticationDialogRunner(ExecuteService service, Action action, Bundle taskVars, AuthenticationDialogAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(AuthenticationDialogArgs input) {
        ActionResult result = new GenericActionAuthenticationDialog(input.getType() == AuthType.Biometric, input.getTitle(), input.getSubtitle(), input.getDescription(),
                input.getCancelText(), input.getAttempts() != null ? input.getAttempts() : DEFAULT_ATTEMPTS, input.getTimeout() != null ? input.getTimeout() : DEFAULT_TIMEOUT,
                Boolean.TRUE.equals(input.getConfirmationRequired()), Boolean.TRUE.equals(input.getDeviceCredentialAllowed())).run(getService()).blockingGet();
        // The variable's name as written: the input has its variables replaced.
        String variable = getService().getVarNameArg(getAction(), 6, getTaskVars());
        if (variable != null && variable.length() > 0) {
            VarNameUtil.setVariable(getService(), variable.startsWith("%") ? variable : "%" + variable, String.valueOf(result.isSuccess()), true, getTaskVars(), getAction().getName());
        }
        return result;
    }
}
