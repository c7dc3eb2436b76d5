/*
 * Switches Wi-Fi and USB tethering. Wi-Fi goes through setTethering, which works only from API 30.
 * USB goes through setUsbTethering, which uses setTethering from API 30 and
 * ConnectivityManager.setUsbTethering below that. Both reach the hidden classes by reflection
 * through the private invoke helper, log each call through debugger before making it, and return
 * ImportSuccess or an ErrorResult prefixed with the action name. Starting is asynchronous: a
 * dynamic proxy implements the start callback and completes a SingleSubject that the calling
 * thread blocks on.
 */
package com.fenvolia.taskerm.tether;

import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Build;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.ThrowableHelpersKt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.reactivex.subjects.SingleSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Switches Wi-Fi and USB tethering through the platform's hidden tethering calls: TetheringManager
 * from Android 11, ConnectivityManager's USB call before. These need TETHER_PRIVILEGED (a system
 * app); without it the tethering service refuses (or the call throws) and a SecurityException is
 * thrown, for the caller to explain.
 */
public final class TetherHelper {
    private static final int TETHERING_WIFI = 0;
    private static final int TETHERING_USB = 1;
    /**
     * This is the error code the start callback reports when the caller lacks permission;
     * setTethering turns it into a SecurityException instead of an ErrorResult.
     */
    private static final int TETHER_ERROR_NO_CHANGE_TETHERING_PERMISSION = 14;
    /**
     * Upper bound on how long the calling thread waits for the start callback.
     */
    private static final long START_TIMEOUT_S = 10;

    private TetherHelper() {
    }

    public static ActionResult enableWifiTether(Context context, String actionName, Function1<? super String, Unit> debugger) {
        return setTethering(context, TETHERING_WIFI, true, actionName, debugger);
    }

    public static ActionResult disableWifiTether(Context context, String actionName, Function1<? super String, Unit> debugger) {
        return setTethering(context, TETHERING_WIFI, false, actionName, debugger);
    }

    /**
     * The ExecuteService is passed on where a Context is expected, for its system services.
     */
    public static ActionResult enableUsbTether(ExecuteService service, String actionName, Function1<? super String, Unit> debugger) {
        return setUsbTethering(service, true, actionName, debugger);
    }

    public static ActionResult disableUsbTether(ExecuteService service, String actionName, Function1<? super String, Unit> debugger) {
        return setUsbTethering(service, false, actionName, debugger);
    }

    private static ActionResult setUsbTethering(Context context, boolean enable, String actionName, Function1<? super String, Unit> debugger) {
        try {
            // From API 30, USB takes the same TetheringManager path as Wi-Fi. Older versions call
            // ConnectivityManager.setUsbTethering, whose int result is 0 on success.
            if (Build.VERSION.SDK_INT >= 30) {
                return setTethering(context, TETHERING_USB, enable, actionName, debugger);
            }
            Object cm = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            debugger.invoke(actionName + ": ConnectivityManager.setUsbTethering(" + enable + ")");
            // The method is looked up on the runtime class of the service object. A nonzero result
            // is reported with its number, e.g. "tethering error 2".
            int error = (Integer) invoke(cm, cm.getClass().getMethod("setUsbTethering", boolean.class), enable);
            return error == 0 ? new ImportSuccess() : new ErrorResult(actionName + ": tethering error " + error);
        } catch (Exception e) {
            return new ErrorResult(actionName + ": " + ThrowableHelpersKt.getDescription(e));
        }
    }

    private static ActionResult setTethering(Context context, int type, boolean enable, String actionName, Function1<? super String, Unit> debugger) {
        if (Build.VERSION.SDK_INT < 30) {
            return new ErrorResult(actionName + ": tethering can't be switched on Android " + Build.VERSION.SDK_INT);
        }
        try {
            // The tethering service is looked up by its string name and may be null.
            Object tm = context.getSystemService("tethering");
            if (tm == null) {
                return new ErrorResult(actionName + ": no tethering service");
            }
            Class<?> tmClass = Class.forName("android.net.TetheringManager");
            // Stopping needs no callback: success is reported as soon as stopTethering returns
            // without throwing.
            if (!enable) {
                debugger.invoke(actionName + ": stopTethering(" + type + ")");
                invoke(tm, tmClass.getMethod("stopTethering", int.class), type);
                return new ImportSuccess();
            }
            Class<?> builderClass = Class.forName("android.net.TetheringManager$TetheringRequest$Builder");
            // The request builder is created for the tethering type and built at once with no
            // further options.
            Object builder = builderClass.getConstructor(int.class).newInstance(type);
            Object request = builderClass.getMethod("build").invoke(builder);
            Class<?> callbackClass = Class.forName("android.net.TetheringManager$StartTetheringCallback");
            SingleSubject<Integer> started = SingleSubject.create();
            // The callback's two methods: onTetheringStarted() and onTetheringFailed(int error).
            Object callback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class<?>[]{callbackClass}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(started, args);
                }
                started.onSuccess(method.getName().equals("onTetheringFailed") ? (Integer) args[0] : 0);
                return null;
            });
            debugger.invoke(actionName + ": startTethering(" + type + ")");
            // The parameter type is taken from the built request's class. The Runnable::run
            // executor delivers the callback on whatever thread the service calls it from, so it
            // can complete the subject while this thread waits.
            invoke(tm, tmClass.getMethod("startTethering", request.getClass(), Executor.class, callbackClass), request, (Executor) Runnable::run, callback);
            // This waits for at most START_TIMEOUT_S seconds. If no callback arrives in time,
            // blockingGet throws instead of returning a value.
            int error = started.timeout(START_TIMEOUT_S, TimeUnit.SECONDS).blockingGet();
            debugger.invoke(actionName + ": tethering result " + error);
            // Example: 14 raises the SecurityException, which passes through the catch below; 0
            // gives ImportSuccess; 5 gives "tethering error 5".
            if (error == TETHER_ERROR_NO_CHANGE_TETHERING_PERMISSION) {
                throw new SecurityException("starting tethering needs android.permission.TETHER_PRIVILEGED");
            }
            return error == 0 ? new ImportSuccess() : new ErrorResult(actionName + ": tethering error " + error);
        } catch (ReflectiveOperationException e) {
            return new ErrorResult(actionName + ": tethering not available: " + ThrowableHelpersKt.getDescription(e));
        }
    }

    /**
     * Calls the method; what it throws comes out as it is (a SecurityException for a missing
     * permission), wrapped only when checked.
     */
    private static Object invoke(Object target, Method method, Object... args) throws IllegalAccessException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Only a RuntimeException cause is rethrown as it is; an Error cause or a null cause
            // also ends up inside an IllegalStateException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
