package com.fenvolia.taskerm.helper

import selvevio.yamus.autoplay.clone.Log
import selvevio.yamus.autoplay.clone.R
import selvevio.yamus.autoplay.clone.Settings

import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.PowerManager

import com.fenvolia.taskerm.notification.ChannelConfig
import com.fenvolia.taskerm.notification.IconResource
import com.fenvolia.taskerm.notification.NotificationAction
import com.fenvolia.taskerm.notification.NotificationActionGrantPermissions
import com.fenvolia.taskerm.notification.NotificationActionIntent
import com.fenvolia.taskerm.notification.NotificationInfo
import com.fenvolia.taskerm.util.ApiLevel
import com.fenvolia.taskerm.util.PermissionArgs
import com.fenvolia.taskerm.util.DeviceInfo
import com.fenvolia.taskerm.util.pwl
import com.fenvolia.taskerm.util.toResString

import io.reactivex.Single

open class ServiceHelper<T:Service>(val service: T, private val tag:String) : ContextHelper(service) {

    private val powerManager by lazy {service.getSystemService(Context.POWER_SERVICE) as PowerManager }

    override fun onDestroy() {
        super.onDestroy()
        pwl(service, tag)
    }

    /**
     * Keeps the device awake until the helper is destroyed.
     */
    fun keepAwake() = pwl(service, tag, true)

    protected fun appSettingsAction() = NotificationActionIntent(context, Settings.getAndroidSettingsIntent(context.packageName))

    @JvmOverloads
    fun logDebug(log: String, e: Exception? = null) {
        Log.debug(tag, log)
    }

    @TargetApi(Build.VERSION_CODES.O)
    @JvmOverloads
    fun hasPermissionsNotifyIfNot(permissions: PermissionArgs, action: NotificationAction? = NotificationActionGrantPermissions(service, permissions)): Boolean {
        if (permissions.isGranted()) return true
        val titleId = R.string.dt_missing_permissions
        val textId = R.string.dc_missing_permissions
        val title = titleId.toResString(context)
        val text = textId.toResString(context, DeviceInfo.getAppName(context), permissions.getMissingNames().joinToString(", "))
        // Android O and later use the security icon, and older versions use the app icon.
        val icon = if (ApiLevel.isOreoOrAbove()) IconResource(R.drawable.mw_hardware_security) else IconResource(context.applicationInfo.icon)
        val accentColor = PermissionArgs.getNotificationColor()
        val notify = NotificationInfo(
            context, title,
            text,
            icon = icon,
            channel = ChannelConfig("missingpermisssions", false, 2),
            ticker = text,
            priority = 2,
            accentColor = accentColor
        )
        if (action != null) {
            notify.subText = R.string.dc_click_to_grant_permissions.toResString(notify.context)
            notify.action = action
        }
        val notifyList = mutableListOf(notify.show())
        // On Android P and later, a second notification with the same channel id is also shown,
        // this time with the flag true and no text.
        if (ApiLevel.isAtLeastPie()) {
            val notifySecondChannel = NotificationInfo(
                context, title,
                icon = icon,
                channel = ChannelConfig("missingpermisssions", true, 2),
                accentColor = accentColor
            )
            notifyList.add(notifySecondChannel.show())
        }
        // concat subscribes to the shows one after another in list order and collects the results
        // into a list.
        val notifications = Single.concat(notifyList).toList()
        subscribe(notifications)

        // This is always logged under "E", whatever tag this helper was given.
        Log.warn("E", text)
        return false
    }
}
