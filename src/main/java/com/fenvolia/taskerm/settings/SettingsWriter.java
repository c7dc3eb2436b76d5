/*
 * Reads and writes Android settings in the System, Secure and Global tables. set and clear share
 * write, which checks the setting's API range, then either runs a settings shell command as root
 * or puts the value through the settings provider. clear passes a null value, which the root path
 * turns into settings delete. The returned Singles do their work at subscription, except that an
 * unsupported API level gives an error Single at once. hasPermission and canApply let callers
 * check before writing.
 */
package com.fenvolia.taskerm.settings;

import selvevio.yamus.autoplay.clone.RootChecker;
import selvevio.yamus.autoplay.clone.ShellUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.fenvolia.taskerm.util.ThrowableHelpersKt;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Reads and writes device settings: through the settings provider, or with the settings shell
 * command as root when the setting says so. A write the app lacks the permission for ends with
 * the error ThrowableHelpersKt.secureSettingError gives.
 */
public final class SettingsWriter {
    private SettingsWriter() {
    }

    /**
     * Whether the app may write the setting's table: write settings for System, the secure
     * settings permission (granted over ADB) for Secure and Global.
     */
    public static boolean hasPermission(Context context, SettingScope scope) {
        if (scope == SettingScope.System) {
            // Settings.System.canWrite exists from API 23 on; below that, write access to the
            // system table is taken as granted.
            return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
        }
        return context.checkPermission("android.permission.WRITE_SECURE_SETTINGS", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the setting can be written on this device now, without writing it.
     */
    public static Single<Boolean> canApply(Context context, SettingValue setting) {
        // A setting outside its API range is never applicable. Otherwise either the permission
        // alone, or root when the setting asks for it, is enough.
        return Single.fromCallable(() -> setting.isSupported(Build.VERSION.SDK_INT)
                && (hasPermission(context, setting.getScope()) || (setting.getUseRoot() && RootChecker.isRooted())));
    }

    public static Single<Boolean> set(Context context, Setting setting) {
        return write(context, setting, setting.getValue());
    }

    /**
     * Removes the setting's value.
     */
    public static Single<Boolean> clear(Context context, Setting setting) {
        return write(context, setting, null);
    }

    /**
     * The setting's current value, "" when it has none.
     */
    public static Single<String> get(Context context, SettingValue setting) {
        return Single.fromCallable(() -> {
            String value;
            ContentResolver resolver = context.getContentResolver();
            switch (setting.getScope()) {
                case System:
                    value = Settings.System.getString(resolver, setting.getKey());
                    break;
                case Secure:
                    value = Settings.Secure.getString(resolver, setting.getKey());
                    break;
                default:
                    value = Settings.Global.getString(resolver, setting.getKey());
            }
            // The default branch reads Global; a key with no value gives null, which is returned
            // as "".
            return value == null ? "" : value;
        });
    }

    private static Single<Boolean> write(Context context, SettingValue setting, String value) {
        if (!setting.isSupported(Build.VERSION.SDK_INT)) {
            // This check runs before subscription. With minApi 23 and maxApi 0 it fails on API 21
            // and passes on API 30, because 0 means no upper bound.
            return Single.error(new SettingException(setting + " can't be changed on Android " + Build.VERSION.SDK_INT));
        }
        if (setting.getUseRoot()) {
            return Single.fromCallable(() -> writeAsRoot(context, setting, value));
        }
        // defer runs putString at subscription and turns a SecurityException into the error Single
        // that secureSettingError builds, instead of throwing.
        return Single.defer(() -> {
            ContentResolver resolver = context.getContentResolver();
            try {
                boolean written;
                switch (setting.getScope()) {
                    case System:
                        written = Settings.System.putString(resolver, setting.getKey(), value);
                        break;
                    case Secure:
                        written = Settings.Secure.putString(resolver, setting.getKey(), value);
                        break;
                    default:
                        written = Settings.Global.putString(resolver, setting.getKey(), value);
                }
                return Single.just(written);
            } catch (SecurityException e) {
                return ThrowableHelpersKt.secureSettingError(e);
            }
        });
    }

    private static boolean writeAsRoot(Context context, SettingValue setting, String value) {
        // Key and value are wrapped in single quotes, and each quote inside them becomes '\''
        // (close, escaped quote, reopen). A value of it's is therefore sent as 'it'\''s'.
        String command = value == null
                ? "settings delete " + setting.getScope().getShellName() + " '" + setting.getKey().replace("'", "'\\''") + "'"
                : "settings put " + setting.getScope().getShellName() + " '" + setting.getKey().replace("'", "'\\''") + "' '" + value.replace("'", "'\\''") + "'";
        List<String> out = new ArrayList<>();
        // Success means the shell exited with status 0; the collected output isn't examined.
        return ShellUtils.execute(context, true, new String[]{command}, out, new ArrayList<>()) == 0;
    }
}
