package com.fenvolia.taskerm.settings

import android.content.Context

import io.reactivex.Single

/**
 * The setting's current value.
 */
fun getSecureSetting(context: Context, args: SettingArgs): Single<String> = SettingsWriter.get(context, args.toSetting())

/**
 * Writes the setting. Throws NoPermissionException at once when the app may not write its table
 * and root isn't asked for.
 */
fun setSecureSetting(context: Context, args: SettingArgs): Single<Boolean> {
    val setting = args.toSetting()
    if (!setting.useRoot && !SettingsWriter.hasPermission(context, setting.scope)) {
        throw NoPermissionException("No permission to change ${setting}")
    }
    return SettingsWriter.set(context, setting)
}
