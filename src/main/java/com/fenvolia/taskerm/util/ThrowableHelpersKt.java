/*
 * Error helpers that format a Throwable's stack trace, assemble a bug report subject and body,
 * post that report as a notification, and show the message as a toast on the UI thread. They also
 * walk the cause chain and map setting failures and Google API status codes to readable errors.
 * reportError builds on buildErrorReport, which builds on stackTraceToString, while reportError
 * and isTimeout both search the list that getCauseChain returns.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.DeadObjectException;

import com.fenvolia.taskerm.exceptions.SecurityPermissionException;
import com.fenvolia.taskerm.exceptions.SettingChangeException;
import com.fenvolia.taskerm.notification.ErrorReportAction;
import com.fenvolia.taskerm.notification.ChannelConfig;
import com.fenvolia.taskerm.notification.IconResource;
import com.fenvolia.taskerm.notification.NotificationInfo;
import com.fenvolia.taskerm.rx.RxHelper;

import com.google.android.gms.common.api.ApiException;

import io.reactivex.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class ThrowableHelpersKt {
    /**
     * Prints the trace, including any "Caused by" sections, into an in-memory writer and returns
     * it as one string.
     */
    public static final String stackTraceToString(Throwable th) {
        Intrinsics.checkParameterIsNotNull(th, "receiver$0");
        Writer sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        String obj = sw.toString();
        Intrinsics.checkExpressionValueIsNotNull(obj, "sw.toString()");
        return obj;
    }

    public static final ErrorReport buildErrorReport(Throwable th, Context context, String extraText) {
        Intrinsics.checkParameterIsNotNull(th, "receiver$0");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(extraText, "extraText");
        // The subject is the app name plus th.toString(), such as "App - java.io.IOException:
        // boom". The body holds fill-in prompts for the user, the device summary, the stack trace
        // and extraText, separated by blank lines.
        return new ErrorReport(DeviceInfo.getAppName(context) + " - " + th, "This happened when I:\n" + "I can always reproduce it: yes/no" + "\n\n" + DeviceInfo.getSummary(context) + "\n\n" + stackTraceToString(th) + "\n\n" + extraText + "\n");
    }

    @TargetApi(24)
    public static final void reportError(Throwable th, Context context, String extraText) {
        Intrinsics.checkParameterIsNotNull(th, "receiver$0");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(extraText, "extraText");
        if (!DeviceInfo.shouldSkipErrorReport(context)) {
            boolean shouldIgnore = false;
            if (ApiLevel.isNougatOrNewer()) {
                boolean z = false;
                // Example: on API 24 or newer, a RuntimeException caused by a DeadObjectException
                // sets z and nothing is reported; below 24 the same error is reported.
                Iterable $receiver$iv = getCauseChain(th);
                if (!($receiver$iv instanceof Collection) || !((Collection) $receiver$iv).isEmpty()) {
                    for (Object element$iv : $receiver$iv) {
                        if (((Throwable) element$iv) instanceof DeadObjectException) {
                            z = true;
                            break;
                        }
                    }
                }
                if (z) {
                    shouldIgnore = true;
                }
            }
            if (!shouldIgnore) {
                // The report's subject and body go to the ErrorReportAction attached to the
                // notification, while th's message, which may be null, is passed to
                // NotificationInfo alongside the fixed prompt text.
                ErrorReport errorToSend = buildErrorReport(th, context, extraText);
                String title = DeviceInfo.getAppName(context) + " Error";
                String message = th.getMessage();
                String subject = errorToSend.getSubject();
                String body = errorToSend.getBody();
                ErrorReportAction action = new ErrorReportAction(context, subject, body);
                IconResource icon = new IconResource(R.drawable.mw_action_bug_report);
                Integer color = -65536;
                // All reports share the "bugreport" channel, so its settings apply to every error
                // notification.
                ChannelConfig channel = new ChannelConfig("bugreport", false, 4, "Bug Reports", "Notifications for when an unexpected error occurred in Tasker and the user should report it to the developer.");
                NotificationInfo info = new NotificationInfo(context, title, "Plase click to report error to developer", icon, channel, message, 0, color);
                info.setAction(action);
                // blockingGet holds the calling thread until show completes, so reportError
                // returns only after the notification step finishes, and a failure from show is
                // thrown here.
                info.show().blockingGet();
            }
        }
    }

    /**
     * th may be null, and nothing is shown when it or its message is null. The check and
     * Storage.showError both run inside the lambda posted with runOnUi, so it does not matter
     * which thread calls this.
     */
    public static final void showErrorToast(final Throwable th, final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        final class ShowErrorToastLambda extends Lambda implements Function0 {
            public final void showToast() {
                if (th != null) {
                    String message = th.getMessage();
                    if (message != null) {
                        Storage.showError(context, message, new Object[0]);
                    }
                }
            }

            ShowErrorToastLambda() {
                super(0);
            }

            @Override
            public Object invoke() {
                showToast();
                return Unit.INSTANCE;
            }
        }
        RxHelper.runOnUi((Function0) new ShowErrorToastLambda());
    }

    /**
     * Collects th and its causes in order, stopping at a null cause or at a cause equal to the
     * current throwable. Example: an ExecutionException caused by a TimeoutException gives a
     * two-element list, and a null th gives an empty list.
     */
    public static final List<Throwable> getCauseChain(Throwable th) {
        List<Throwable> result = new ArrayList<>();
        Throwable current = th;
        while (current != null) {
            result.add(current);
            Throwable cause = current.getCause();
            if (Intrinsics.areEqual(cause, current)) {
                break;
            }
            current = cause;
        }
        return result;
    }

    /**
     * The message of th, or its class name when it has none.
     */
    public static final String getDescription(Throwable th) {
        return th.getMessage() != null ? th.getMessage() : th.getClass().getSimpleName();
    }

    /**
     * Returns a failed Single rather than throwing. It gives SecurityPermissionException when the
     * message mentions WRITE_SECURE_SETTINGS and SettingChangeException otherwise; a null message
     * takes the second path.
     */
    public static final Single<Boolean> secureSettingError(SecurityException securityException) {
        Intrinsics.checkParameterIsNotNull(securityException, "receiver$0");
        String message = securityException.getMessage();
        Single lVar;
        if (message != null && message.contains("WRITE_SECURE_SETTINGS")) {
            lVar = Single.error((Throwable) new SecurityPermissionException("This is a Secure Setting which needs special permissions. Look in the help page for this action for info on how to enable."));
            Intrinsics.checkExpressionValueIsNotNull(lVar, "Single.error(ExceptionSe\u2026info on how to enable.\"))");
            return lVar;
        }
        lVar = Single.error((Throwable) new SettingChangeException("Can't change setting on this device. Look in the help page for this action for info on how to enable."));
        Intrinsics.checkExpressionValueIsNotNull(lVar, "Single.error(ExceptionSe\u2026info on how to enable.\"))");
        return lVar;
    }

    /**
     * Maps the ApiException status code to a user-facing sentence. For example 7 gives the network
     * error text, and any code without a case, such as 5, gives "Unknown Google Error".
     */
    public static final String googleErrorMessage(ApiException receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        String str;
        switch (receiver$0.getStatusCode()) {
            case 4:
                str = "Sign in required.";
                break;
            case 6:
                str = "Error resolution required. Check notifications.";
                break;
            case 7:
                str = "Network error. Check if you have a valid connection.";
                break;
            case 8:
                str = "An internal error occurred. Please try again.";
                break;
            case 10:
                str = "The application is misconfigured. Please contact developer.";
                break;
            case 13:
                str = "The operation failed with no more detailed information.";
                break;
            case 14:
                str = "Call was interrupted. Please try again.";
                break;
            case 15:
                str = "Time out";
                break;
            case 16:
                str = "The result was canceled";
                break;
            case 17:
                str = "API Not Connected";
                break;
            default:
                str = "Unknown Google Error";
                break;
        }
        return str;
    }

    /**
     * True when any throwable in the cause chain is a TimeoutException or a subclass, so a
     * TimeoutException wrapped in another exception still counts.
     */
    public static final boolean isTimeout(Throwable th) {
        Intrinsics.checkParameterIsNotNull(th, "receiver$0");
        Iterable $receiver$iv = getCauseChain(th);
        if (!($receiver$iv instanceof Collection) || !((Collection) $receiver$iv).isEmpty()) {
            for (Object element$iv : $receiver$iv) {
                if (((Throwable) element$iv) instanceof TimeoutException) {
                    return true;
                }
            }
        }
        return false;
    }
}
