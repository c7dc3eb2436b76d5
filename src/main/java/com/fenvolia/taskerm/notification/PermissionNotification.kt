/*
 * Posts a notice that the app lacks a permission; tapping it starts a request for that permission.
 * Each subclass fixes one permission name and takes the default action, which asks for that
 * permission alone. MissingPermissionNotification joins several names with ", " (for example "a,
 * b") and asks for the missing ones. The permission string doubles as the notification id, so
 * posting again for the same permission or set replaces the earlier notice.
 */
package com.fenvolia.taskerm.notification

import android.content.Context
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestPermission
import com.fenvolia.taskerm.util.PermissionArgs
import com.fenvolia.taskerm.util.PermissionRequests
import com.fenvolia.taskerm.util.toResString
import io.reactivex.Single
import selvevio.yamus.autoplay.clone.R

/**
 * Tells that the app lacks a permission; tapping it asks for the permission.
 */
open class PermissionNotification(val context: Context, private val permission: String, val action: NotificationAction) {
    /**
     * The default action requests exactly this permission through the generic action runner.
     */
    constructor(context: Context, permission: String) :
        this(context, permission, NotificationActionGenericAction(context, GenericActionActivityRequestPermission(permission)))

    /**
     * The title is the generic missing-permissions text and the body is the permission's label;
     * the notice goes to the default channel.
     */
    fun show(): Single<Boolean> = NotificationInfo.createWith(
        context, permission, R.string.dt_missing_permissions.toResString(context), PermissionRequests.permissionLabel(permission, context)
    ) {
        subText = R.string.dc_click_to_grant_permissions.toResString(context)
        // This is qualified because inside the setup block a bare action names the
        // NotificationInfo property; the line copies the outer action into it.
        action = this@PermissionNotification.action
    }
}

/**
 * These subclasses differ only in the permission name, which is both what gets requested and the
 * notification id.
 */
class WriteSettingsNotification(context: Context) : PermissionNotification(context, "android.permission.WRITE_SETTINGS")
class DefaultPermissionNotification(context: Context) : PermissionNotification(context, "android.permission.SYSTEM_ALERT_WINDOW")
class DeviceAdminNotification(context: Context) : PermissionNotification(context, "android.permission.BIND_DEVICE_ADMIN")
class NotificationPolicyNotification(context: Context) : PermissionNotification(context, "android.permission.ACCESS_NOTIFICATION_POLICY")
class SecureSettingsNotification(context: Context) : PermissionNotification(context, "android.permission.WRITE_SECURE_SETTINGS")
class VolumeKeyNotification(context: Context) : PermissionNotification(context, "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER")
class DumpNotification(context: Context) : PermissionNotification(context, "android.permission.DUMP")
class ReadLogsNotification(context: Context) : PermissionNotification(context, "android.permission.READ_LOGS")
class NotificationAccessNotification(context: Context) : PermissionNotification(context, "android.permission.NOTIFICATION_ACCESS")
class UsageStatsNotification(context: Context) : PermissionNotification(context, "android.permission.PACKAGE_USAGE_STATS")
class RootNotification(context: Context) : PermissionNotification(context, "android.permission.ACCESS_SUPERUSER")
class MediaKeyNotification(context: Context) : PermissionNotification(context, "android.permission.SET_MEDIA_KEY_LISTENER")
class AdbWifiNotification(context: Context) : PermissionNotification(context, "android.permission.ADB_WIFI")
class AccessibilityNotification(context: Context) : PermissionNotification(context, "android.permission.BIND_ACCESSIBILITY_SERVICE")

/** For permissions without a notification of their own; tapping asks for all of them. */
class MissingPermissionNotification(context: Context, permissions: PermissionArgs) :
    PermissionNotification(context, permissions.permissions.joinToString(), NotificationActionGrantPermissions(context, permissions))
