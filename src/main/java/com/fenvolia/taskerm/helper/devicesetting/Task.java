package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.BoolArg;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.os.Bundle;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.accessibility.AccessibilityServiceToggle;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionInput;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.text.StringsKt;

/**
 * Runs one action of a task: ExecuteService reads the input from the action's arguments and calls
 * executeChecked, which honours the flags below around execute. Not to be confused with the
 * user's task.
 */
public abstract class Task<TInput> {
    private final ExecuteService service;
    private final Action action;
    private final Bundle taskVars;
    private final ActionBase<TInput, ?, ?> actionBase;

    public Task(ExecuteService service, Action action, Bundle taskVars, ActionBase<TInput, ?, ?> actionBase) {
        this.service = service;
        this.action = action;
        this.taskVars = taskVars;
        this.actionBase = actionBase;
    }

    public abstract ActionResult execute(TInput input) throws Exception;

    /**
     * Runs execute as the flags ask: switches the accessibility service on when it is needed
     * (failing when it still isn't running), fails without root when that is needed, runs on the
     * main thread when asked, within the timeout, and without waiting when async. Whatever
     * execute throws becomes an error result.
     */
    public final ActionResult executeChecked(TInput input) {
        String name = this.action.getName();
        if (needsAccessibilityService() && !MyAccessibilityService.isRunning(this.service)) {
            AccessibilityActions.runToggle(new AccessibilityServiceToggle(this.service).enable());
            if (!MyAccessibilityService.isRunning(this.service)) {
                return new ErrorResult("the accessibility service is not running");
            }
        }
        if (isRootRequired() && !RootChecker.isRooted()) {
            return new ErrorResult("needs root");
        }
        Single<ActionResult> run = Single.fromCallable(() -> execute(input));
        if (needsMainThread()) {
            run = run.subscribeOn(RxHelper.MAIN_THREAD);
        }
        if (getTimeout() > 0) {
            run = run.timeout(getTimeout(), TimeUnit.SECONDS);
        }
        if (isAsync()) {
            run.subscribeOn(Schedulers.io()).subscribe(result -> Log.debug("E", name + ": " + result), e -> Log.error("E", name, e));
            return new ImportSuccess();
        }
        try {
            return run.blockingGet();
        } catch (Throwable e) {
            Throwable cause = e instanceof RuntimeException && e.getCause() != null ? e.getCause() : e;
            Log.error("E", name, cause);
            return cause instanceof TimeoutException ? new ErrorResult("timed out") : new ErrorResult(cause);
        }
    }

    public final ExecuteService getService() {
        return this.service;
    }

    public final Action getAction() {
        return this.action;
    }

    /**
     * The running task's local variables.
     */
    public final Bundle getTaskVars() {
        return this.taskVars;
    }

    public final ActionSpec getActionSpec() {
        return this.actionBase.getSpec();
    }

    /**
     * The input with every InputField property read from the action's arguments.
     */
    public final TInput readInput() {
        return this.actionBase.toInput((index, type) -> getArg(index, type));
    }

    public String getApiKey(ActionInput input) {
        return input.getApiKey();
    }

    /**
     * When true the action fails unless the app's accessibility service is running.
     */
    public boolean needsAccessibilityService() {
        return false;
    }

    /**
     * When true execute deals with missing permissions itself (a fallback, or its own message):
     * ExecuteService still asks for them, but runs it.
     */
    public boolean handlesMissingPermissions() {
        return false;
    }

    /**
     * When true the action fails on a device without root.
     */
    public boolean isRootRequired() {
        return false;
    }

    /**
     * When true execute runs on the main thread, the task waiting for it.
     */
    public boolean needsMainThread() {
        return false;
    }

    /**
     * When true the task goes on at once and the result is not waited for.
     */
    public boolean isAsync() {
        return false;
    }

    /**
     * Seconds the task waits for execute before the action fails; -1 waits as long as it takes.
     */
    protected int getTimeout() {
        return -1;
    }

    /**
     * A number argument holding this value counts as not set.
     */
    protected int getUnsetCode() {
        return Integer.MIN_VALUE;
    }

    /**
     * Argument index as the given type, with variables replaced: a String, an Integer, a Boolean
     * or an enum constant by its ordinal. Null when the argument is not set or doesn't convert.
     * An app argument reads as its package name.
     */
    public final <T> T getArg(int index, Class<T> type) {
        if (index >= this.action.getArgCount()) {
            return null;
        }
        Object value;
        switch (this.action.getArgType(index)) {
            case 0:
                value = this.action.getIntArg(index).isSet() ? this.service.getIntArg(this.action, index, this.taskVars) : null;
                if (value != null && (Integer) value == getUnsetCode()) {
                    value = null;
                }
                break;
            case 1:
                value = this.service.getStringArg(this.action, index, this.taskVars);
                break;
            case 2:
                value = this.action.getAppArg(index).getPackageName();
                break;
            case 3:
                // A three-way choice (off, on, toggle) reads as its index for a number or enum.
                BoolArg bool = this.action.getBoolArg(index);
                value = !bool.isSet() ? null : type == Boolean.class || type == boolean.class ? (Object) bool.getValue() : (Object) bool.getIndex();
                break;
            default:
                value = null;
        }
        return convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type) {
        if (value == null || (value instanceof String && ((String) value).length() == 0)) {
            return null;
        }
        if (type == String.class) {
            return (T) String.valueOf(value);
        }
        if (type == Integer.class || type == int.class || type.isEnum()) {
            Integer number = value instanceof Integer ? (Integer) value
                    : value instanceof Boolean ? Integer.valueOf((Boolean) value ? 1 : 0)
                    : StringsKt.toIntOrNull(value.toString());
            if (number == null || !type.isEnum()) {
                return (T) number;
            }
            T[] constants = type.getEnumConstants();
            return number >= 0 && number < constants.length ? constants[number] : null;
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) (value instanceof Boolean ? (Boolean) value : Boolean.valueOf("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString())));
        }
        return type.isInstance(value) ? (T) value : null;
    }
}
