/*
 * Describes an HTTP authentication action whose spec covers a method choice, client credentials,
 * code and refresh endpoints, scopes, a reauthenticate flag, a timeout, and a user name and
 * password. getRequiredPermissions answers with the internet permissions through
 * getAuthMethodNames. getSources supplies the method list for argument 1, and createEditHelper and
 * createExecution delegate to createEdit and createRunner, which build an OAuthMethodHelper and a
 * ListItem.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpAuthAction extends ActionBase {
    private final int actionCode;

    @NotNull
    public String[] getAuthMethodNames(@NotNull Context context, @Nullable HttpAuthArgs args) {
        // Ignores both context and args and returns the internet permission list. The requirement
        // is therefore the same for every configuration, including a null args.
        return PermissionArgs.Companion.getInternetPermissions();
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable Object args) {
        // args arrives as Object. A null passes the cast, but any type other than HttpAuthArgs
        // throws ClassCastException.
        return getAuthMethodNames(context, (HttpAuthArgs) args);
    }

    @Nullable
    public Integer resolveMethodArray(@NotNull Resources res, int number, @Nullable Action action) {
        // Only argument number 1, the method, maps to a resource array, http_auth_methods. Every
        // other number returns null.
        switch (number) {
            case 1:
                return Integer.valueOf(R.array.http_auth_methods);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Integer getSources(@NotNull Resources resources, int number, @Nullable HasArgs args) {
        // The cast to Action succeeds for null and fails with ClassCastException for other HasArgs
        // types. resolveMethodArray itself looks only at number.
        return resolveMethodArray(resources, number, (Action) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // createRunner returns a ListItem, which this cast widens to Task for the framework.
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // The framework must pass an ActionEdit, or the downcast throws before createEdit runs.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public OAuthMethodHelper createEdit(@NotNull ActionEdit actionEdit) {
        return new OAuthMethodHelper(actionEdit, this);
    }

    @NotNull
    public ListItem createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The ListItem runner is given the vars bundle together with the service, the action and
        // this action.
        return new ListItem(execService, action, vars, this);
    }

    public HttpAuthAction() {
        super(new ActionSpec(351, R.string.an_http_auth, 80, 4, "http_auth", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_method, "", 0, 1, 1, R.string.pl_client_id, "t:1", 0, 0, 1, R.string.pl_client_secret, "t:1", 1, 0, 1, R.string.pl_endpoint_code, "t:1", 0, 0, 1, R.string.pl_endpoint_refresh, "t:1", 0, 0, 1, R.string.pl_scopes, "t:3:?", 0, 0, 3, R.string.pl_reauthenticate, "", 0, 0, 0, R.string.pl_timeout_seconds, "5:60:30", 0, 0, 1, R.string.pl_user_name, "t:1", 0, 0, 1, R.string.pl_password, "t:1", 0, 0));
        this.actionCode = 5181;
    }

    @NotNull
    public HttpAuthArgs createDefaultArgs() {
        // Eleven null field arguments precede the trailing constant and null. Every argument
        // therefore starts unset.
        return new HttpAuthArgs(null, null, null, null, null, null, null, null, null, null, null, 2047, null);
    }

    @NotNull
    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    @Nullable
    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
