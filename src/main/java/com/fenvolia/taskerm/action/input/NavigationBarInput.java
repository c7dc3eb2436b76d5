/*
 * Applies a navigation bar setting taken from the action's argument. The value has its variables
 * expanded, is written as a string setting, and on success both the value and the whole input are
 * saved through NavigationBarStore. The helper that resolves the value and the data store are
 * built lazily from the service given to the constructor, so neither exists until execute first
 * needs it. The setting is attempted on every API level, and on Android 10 and later the call then
 * returns an error result.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.BackupFileStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.notification.NotificationActionBase;
import com.fenvolia.taskerm.helper.devicesetting.BaseSettingAction;
import com.fenvolia.taskerm.navigationbar.NavigationBarTasks;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ApiLevel;
import selvevio.yamus.autoplay.clone.VariableExpander;
import com.fenvolia.taskerm.util.ResultFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

@TargetApi(28)
public final class NavigationBarInput extends BaseSettingAction<NavigationBarArgs> {
    /**
     * Created on first access by getNavigationBarTasks, using the factory the constructor
     * supplies.
     */
    private final Lazy navigationBarTasks;
    private final Lazy taskerData$delegate;

    @Override
    public ActionResult execute(final NavigationBarArgs input) {
        // Variables in the value are replaced from the data store, which is loaded on first use.
        final String resolvedValue = getNavigationBarTasks().resolveValue(input.getNavigationBarValue(), new Function1<String, String>() {
            @Override
            public String invoke(String it) {
                BackupFileStore taskerData = NavigationBarInput.this.getTaskerData();
                // Expansion uses the running service together with this action's task variables.
                return VariableExpander.expand(getService(), it, getTaskVars());
            }
        });
        // setWithBlock receives the resolved value and a block that applies it, and the block's
        // integer is passed back as the setting result.
        ActionResult bu1 = setWithBlock(resolvedValue, new Function1<String, Integer>() {
            @Override
            public Integer invoke(String it) {
                int setResult = NavigationBarInput.this.setStringSetting(it, true, true);
                // -3 means the setting could not be applied, so nothing is stored
                if (setResult == -3) {
                    return -3;
                }
                // This saving step is reached only when the setting call returned something other
                // than -3, and the stored value is the resolved text rather than the raw argument.
                NavigationBarStore.saveValue((Context) NavigationBarInput.this.getService(), resolvedValue);
                NavigationBarStore.saveInput((Context) NavigationBarInput.this.getService(), input);
                return setResult;
            }
        });
        // Below Android 10 the result of the setting step is returned unchanged.
        if (ApiLevel.isBelowAndroid10()) {
            return bu1;
        }
        return ResultFactory.stringErrorResult("Unfortunately Android 10+ doesn't support this feature anymore on stock Android. Please understand that there's nothing Tasker can do about it. Please let the developer know if it still works for your device!");
    }

    private final NavigationBarTasks getNavigationBarTasks() {
        return (NavigationBarTasks) this.navigationBarTasks.getValue();
    }

    public final BackupFileStore getTaskerData() {
        return (BackupFileStore) this.taskerData$delegate.getValue();
    }

    /**
     * Only records lazy factories, so no helper or store is created here, and each factory casts
     * the service to a Context when it is first evaluated.
     */
    public NavigationBarInput(final ExecuteService service, Action action, Bundle taskVars, NotificationActionBase<NavigationBarArgs> actionBase) {
        super(service, action, actionBase, taskVars);
        this.navigationBarTasks = LazyKt.lazy(new Function0<NavigationBarTasks>() {
            @Override
            public NavigationBarTasks invoke() {
                return new NavigationBarTasks((Context) service);
            }
        });
        this.taskerData$delegate = LazyKt.lazy(new Function0<BackupFileStore>() {
            @Override
            public BackupFileStore invoke() {
                return BackupFileStore.get((Context) service);
            }
        });
    }
}
