/*
 * Either turns the screen off or locks the device, depending on the input's lock flag. If the
 * screen is already off, the action succeeds without doing anything. An explicit false lock value
 * turns the screen off through ScreenTurnOff and passes the dim flag along. A null or true value
 * takes the locking path, which needs Android 9 or later and the accessibility service. Every
 * external call waits on blockingGet, so execute finishes on its calling thread.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;

import android.os.Bundle;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.display.ScreenTurnOff;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ScreenState;

import java.util.concurrent.TimeoutException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LockScreenExecute extends Task<LockScreenInput> {
    /**
     * Kotlin metadata for the lazily delegated serviceToggler property, which names its getter
     * signature.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LockScreenExecute.class), "serviceToggler", "getServiceToggler()Lcom/fenvolia/taskerm/accessibility/AccessibilityServiceToggle;"))};
    private final Lazy serviceToggler$delegate;

    public LockScreenExecute(ExecuteService executeService, Action action, Bundle bundle, ActionBase<LockScreenInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
        // The toggle is built only when it is first read, through AccessibilityTogglerFactory.
        this.serviceToggler$delegate = LazyKt.lazy(new AccessibilityTogglerFactory(executeService));
    }

    @Override
    public boolean needsAccessibilityService() {
        // Asks for the accessibility service only when it is not already running.
        return !MyAccessibilityService.isRunning(getService());
    }

    @Override
    public ActionResult execute(LockScreenInput input) {
        if (!new ScreenState(getService()).isOn()) {
            return ResultFactory.successResult(null);
        }
        Boolean lock = input.getLock();
        // Only an explicit false reaches the turn-off branch; a null lock falls through to
        // locking, the same as true.
        if (lock != null && !Intrinsics.areEqual(lock, Boolean.valueOf(true))) {
            try {
                // lets the catch below compile; the Kotlin call can throw TimeoutException without declaring it
                if (false) {
                    throw (TimeoutException) null;
                }
                Boolean dim = input.getDim();
                // A missing dim flag counts as false.
                new ScreenTurnOff(getService()).turnOff(dim != null ? dim.booleanValue() : false).blockingGet();
                return ResultFactory.successResult(null);
            } catch (TimeoutException unused) {
                return ResultFactory.stringErrorResult("Couldn't turn off screen because you kept touching the display");
            }
        } else if (ApiLevel.isBelowPie()) {
            return ResultFactory.stringErrorResult("Can't lock screen on Android versions lower than 9");
        } else {
            // 8 is AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN
            Boolean resultPerformGlobalAction = (Boolean) AccessibilityActions.setAccessibilityEnabled(getService(), 8).blockingGet();
            if (resultPerformGlobalAction.booleanValue()) {
                return ResultFactory.successResult(null);
            }
            return ResultFactory.stringErrorResult("Couldn't lock screen with accessibility service");
        }
    }
}
