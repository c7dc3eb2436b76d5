/*
 * Describes an HTTP request action whose spec lists a method, URL, headers, query parameters,
 * body, files to send and save, a timeout, and two flags for certificates and redirects.
 * getRequiredPermissions combines internet and storage permissions. getSources gives the method
 * list, and createEditHelper and createExecution route through createEdit and createRunner to an
 * HttpRequestHelper and an HttpRequestRunner. createDefaultArgs builds the initial HttpRequestArgs
 * that createDefaultInput returns.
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

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestAction extends ActionBase {
    private final int actionCode;

    @NotNull
    public String[] getRequestMethodNames(@NotNull Context context, @Nullable HttpRequestArgs args) {
        // Kotlin's ArraysKt.plus returns a new array: the internet permissions followed by the
        // storage permissions. Duplicates are not removed, and args is ignored, so every request
        // asks for both sets even when no file argument is set.
        return ArraysKt.plus(PermissionArgs.Companion.getInternetPermissions(), PermissionArgs.Companion.getStoragePermissions());
    }

    @NotNull
    @Override
    public String[] getRequiredPermissions(@NotNull Context context, @Nullable Object args) {
        // A null args passes the cast. Any non-HttpRequestArgs object throws ClassCastException
        // before the permissions are built.
        return getRequestMethodNames(context, (HttpRequestArgs) args);
    }

    @Nullable
    public Integer resolveMethodArray(@NotNull Resources res, int number, @Nullable Action action) {
        // Argument number 1 resolves to http_request_methods. All other numbers, such as the URL
        // or header fields, return null because they take free text, not a list.
        switch (number) {
            case 1:
                return Integer.valueOf(R.array.http_request_methods);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Integer getSources(@NotNull Resources resources, int number, @Nullable HasArgs args) {
        // The args cast accepts null and throws ClassCastException for HasArgs that are not
        // Actions. The result depends only on number.
        return resolveMethodArray(resources, number, (Action) args);
    }

    @NotNull
    @Override
    public Task createExecution(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        return (Task) createRunner(execService, action, vars);
    }

    @NotNull
    @Override
    public EditHelper createEditHelper(@NotNull HasArgsEdit edit) {
        // Narrowing to ActionEdit is required because createEdit accepts nothing wider. The
        // HttpRequestHelper is then widened to EditHelper.
        return (EditHelper) createEdit((ActionEdit) edit);
    }

    @NotNull
    public HttpRequestHelper createEdit(@NotNull ActionEdit actionEdit) {
        return new HttpRequestHelper(actionEdit, this);
    }

    @NotNull
    public HttpRequestRunner createRunner(@NotNull ExecuteService execService, @NotNull Action action, @NotNull Bundle vars) {
        // The runner receives vars as well, so values bound at run time are available to it.
        return new HttpRequestRunner(execService, action, vars, this);
    }

    public HttpRequestAction() {
        super(new ActionSpec(339, R.string.an_http_request, 80, 4, "http_request", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_method, "", 0, 1, 1, R.string.pl_url, "t:3", 0, 1, 1, R.string.pl_headers, "t:3:?", 0, 0, 1, R.string.pl_query_parameters, "t:3:?", 0, 0, 1, R.string.pl_body, "t:3:?", 0, 0, 1, R.string.pl_file_to_send, "t:1:?", 0, 0, 1, R.string.pl_file_to_save_with_ouput, "t:1:?", 0, 0, 0, R.string.pl_timeout_seconds, "5:60:30", 0, 0, 3, R.string.pl_trust_any_cert, "", 0, 0, 3, R.string.pl_automatically_follow_redirects, "", 0, 0));
        this.actionCode = 5181;
    }

    @NotNull
    public HttpRequestArgs createDefaultArgs() {
        // Each field starts as null. The trailing constant and null are passed unchanged.
        return new HttpRequestArgs(null, null, null, null, null, null, null, null, null, null, null, 2047, null);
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
