/*
 * Writes a device setting for an action: customSetting turns a raw string into a Setting or
 * SettingValue, and SettingsWriter applies it. Each write blocks until its RxJava Single emits. A
 * failed plain attempt may be retried once as root. Results pass between methods as int codes, -5
 * for success and -3 for failure. setWithBlock turns those codes into an ActionResult, which is
 * what the public helpers return to subclasses.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.RootChecker;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.exceptions.SecurityPermissionException;
import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.settings.Setting;
import com.fenvolia.taskerm.settings.SettingValue;
import com.fenvolia.taskerm.settings.SettingsWriter;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.PermissionArgs;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.text.StringsKt;

public abstract class BaseSettingAction<TInput extends SettingInput> extends Task<TInput> {

    /**
     * Resolves raw string values into the Setting that gets read or written. The same object goes
     * to the superclass as its ActionBase.
     */
    private final NotificationActionBase<TInput> customSetting;

    public BaseSettingAction(ExecuteService service, Action action, NotificationActionBase<TInput> actionBaseCustomSetting, Bundle taskVars) {
        super(service, action, taskVars, (ActionBase) actionBaseCustomSetting);
        customSetting = actionBaseCustomSetting;
        initialized = true;
    }



    @Override
    public ActionResult execute(TInput iTaskerInput) {

        // Fallback that always reports failure; concrete settings override it.
        return new ErrorResult("Error with setting");
    }

    /**
     * Blocks the calling thread until the Single emits. Any error becomes false, so callers never
     * see an exception from a write. A SecurityPermissionException also posts the
     * write-secure-settings permission notification before returning false.
     */
    private Boolean awaitBoolean(Single<Boolean> function) {
        return function
                .onErrorResumeNext((Function<Throwable, Single<Boolean>>) throwable -> {
                    Log.error("E", throwable.getMessage());
                    if (throwable instanceof SecurityPermissionException) {
                        Log.warn("E", "can't change setting: no write secure settings permission. Check notifications");
                        getService().serviceActionHelper.hasPermissionsNotifyIfNot(PermissionArgs.writeSecureSettings(getService()));
                    }
                    return Single.just(false);

                }).blockingGet();
    }
    /**
     * Only asks SettingsWriter whether the resolved value can be applied and writes nothing. The
     * caller must subscribe or block on the returned Single.
     */
    public final Single<Boolean> setValue(String value) {

        return SettingsWriter.canApply(getService(), (SettingValue)customSetting.resolve(getService(), value));

    }
    /**
     * Returns -3 before resolving or writing when the write settings permission is missing.
     * hasPermissionsNotifyIfNot posts the notification in that case.
     */
    public final int setStringSetting(String value, boolean useRoot, boolean mClearIfEmpty){
        // The permission check runs before resolve, so a missing permission means customSetting is
        // never consulted and nothing is written.
        if (!
                getService().serviceActionHelper.hasPermissionsNotifyIfNot(PermissionArgs.writeSettings(getService()))
        ) {
            Log.warn("E", "can't change setting: no write system settings permission. Check notifications");
            return -3;
        }
        Setting setting = (Setting)customSetting.resolve(getService(), value);
        return setSetting(setting, useRoot, mClearIfEmpty);
    }

    /**
     * The local class lets the same write be retried after the root flag changes, without
     * rebuilding the call. useRoot only enables a fallback; the first attempt always runs with the
     * Setting as given.
     */
    public final int setSetting(final Setting setting, final boolean useRoot, final boolean mClearIfEmpty){

        class SettingAttempt{


            public Boolean attempt() {
                // With mClearIfEmpty true, an empty value ("") clears the setting instead of
                // writing an empty string. getValue() must not be null here.
                return awaitBoolean(mClearIfEmpty && setting.getValue().length() == 0 ?
                                SettingsWriter.clear(getService(), setting) : SettingsWriter.set(getService(), setting));
            }
        }

        SettingAttempt settingAttempt= new SettingAttempt();
        Boolean success = settingAttempt.attempt();
        // Root availability is checked only after a failed plain attempt. setUseRoot(true) changes
        // the caller's Setting object, so the change stays after this method returns.
        if (!success && useRoot) {
            Boolean canRoot = (Boolean) RootChecker.canRoot(getService()).blockingGet();
            if (canRoot) {
                setting.setUseRoot(true);
                success = settingAttempt.attempt();
            }
        }

        // -5 reports success, -3 failure
        return(success ? -5 : -3);
    }



    /**
     * Writes settings in order and stops at the first failure, returning that error. Settings
     * written earlier stay written. An empty array returns ImportSuccess, and no setting here is
     * cleared when empty.
     */
    public final ActionResult setSettings(Setting[] settings, final boolean useRoot) {

        for (Setting currentSetting : settings) {
            ActionResult result = setWithBlock(currentSetting, new kotlin.jvm.functions.Function1() {

                @Override
                public Object invoke(Object o) {
                    return set((Setting) o);
                }

                int set(Setting setting) {

                    return setSetting(setting, useRoot, false);
                }


            });
            if (!result.isSuccess()) {
                return result;
            }
        }

        return new ImportSuccess();
    }

    protected final <T> ActionResult setWithBlock(T param, final kotlin.jvm.functions.Function1<? super T, Integer> block) {
        if (param != null) {
            // Only -5 counts as success. A -3 from the permission check or from a failed write
            // becomes ErrorResult. A null param returns "No value to set" without calling block.
            return block.invoke(param) != -5 ? new ErrorResult("Error with setting") : new ImportSuccess();
        }
        return new ErrorResult("No value to set");

    }

    /**
     * The Integer is unboxed through Number and written with the root fallback enabled.
     */
    public final ActionResult setInteger(Integer param) {
        return setWithBlock(param, new kotlin.jvm.functions.Function1() {

            @Override
            public Object invoke(Object o) {
                return set(((Number) o).intValue());
            }

            int set(int i) {
                return setInt(i, true);
            }
        } );

    }

    /**
     * Writes the string as given, with the root fallback enabled; an empty string is written
     * rather than cleared.
     */
    public final ActionResult setString(String s) {
        return setWithBlock(s, new kotlin.jvm.functions.Function1() {

            @Override
            public Object invoke(Object o) {
                return set((String) o);
            }

            int set(String s) {

                return setStringSetting(s, true,false);
            }

        });

    }

    /**
     * The int is stored as its decimal string, for example 5 becomes "5", and goes through the
     * same permission check.
     */
    public final int setInt(int i, boolean useRoot) {
        return setStringSetting( String.valueOf(i), useRoot,false);
    }

    // A value of 2 toggles the current value instead of setting it
    public final int toggleOrSet(int i, boolean useRoot) {
        if (i != 2) {
            return setInt(i, useRoot);
        }
        // Resolving with "" only identifies which setting to read; the current value comes from
        // SettingsWriter.get.
        Setting setting = (Setting)customSetting.resolve(getService(), "");
        String current = (String) SettingsWriter.get(getService(), (SettingValue)setting).blockingGet();
        Integer parsed = StringsKt.toIntOrNull(current);
        if (parsed != null) {
            // Computes 1 minus the current value: "0" gives 1 and "1" gives 0, while "3" would
            // give -2. A non-numeric current value falls to the else branch and writes 1.
            return setInt(1 - parsed.intValue(), useRoot);
        } else {
            return setInt(1, useRoot);
        }
    }

    /**
     * Passes 2 through to toggleOrSet, which flips the value; any other number is written as is,
     * with root fallback.
     */
    public final ActionResult toggleInteger(Integer param) {
        return setWithBlock(param, new kotlin.jvm.functions.Function1() {

            @Override
            public Object invoke(Object o) {
                return toggle(((Number) o).intValue());
            }

            int toggle(int i) {
                return toggleOrSet(i, true);
            }

        });

    }

    private final boolean initialized;

}
