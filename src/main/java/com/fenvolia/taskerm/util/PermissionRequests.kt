/*
 * Maps a permission name to three things: a readable label, a notification explaining it, and an
 * interactive flow that asks the user for it from an Activity. All three branch on the same plain
 * string names, so a permission has to be added to the label map, the notification when and the
 * request flow for it to be handled alike everywhere. Requests come back as an RxJava
 * Single<ActionResult>. Some names open a dedicated dialog, and the rest go through a reminder
 * dialog and then launch a GenericActionActivity for that kind of access. Unknown names fall back
 * to a generic missing-permission path.
 */
package com.fenvolia.taskerm.util

import selvevio.yamus.autoplay.clone.R
import android.Manifest
import android.app.Activity
import android.content.Context
import com.fenvolia.taskerm.dialog.*
import com.fenvolia.taskerm.genericaction.GenericActionActivity
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestAccessibilityAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestAppUsageStatsAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDeviceAdmin
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDoNotDisturbAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNotificationAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestRoot
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestSystemPermissions
import com.fenvolia.taskerm.notification.AccessibilityNotification
import com.fenvolia.taskerm.notification.AdbWifiNotification
import com.fenvolia.taskerm.notification.DefaultPermissionNotification
import com.fenvolia.taskerm.notification.DeviceAdminNotification
import com.fenvolia.taskerm.notification.DumpNotification
import com.fenvolia.taskerm.notification.MediaKeyNotification
import com.fenvolia.taskerm.notification.MissingPermissionNotification
import com.fenvolia.taskerm.notification.NotificationAccessNotification
import com.fenvolia.taskerm.notification.NotificationPolicyNotification
import com.fenvolia.taskerm.notification.PermissionNotification
import com.fenvolia.taskerm.notification.ReadLogsNotification
import com.fenvolia.taskerm.notification.RootNotification
import com.fenvolia.taskerm.notification.SecureSettingsNotification
import com.fenvolia.taskerm.notification.UsageStatsNotification
import com.fenvolia.taskerm.notification.VolumeKeyNotification
import com.fenvolia.taskerm.notification.WriteSettingsNotification
import io.reactivex.Single
import java.util.Locale

object PermissionRequests {
    /**
     * Static entry point for Java callers; text is the label shown to the user, and it is also
     * used in the error message when the user cancels.
     */
    @JvmStatic
    fun requestPermission(permission: String, activity: Activity, text: String): Single<ActionResult> =
            showPermissionDialog(permission, activity, text)

    /**
     * Known names resolve to a string resource. SYSTEM_ALERT_WINDOW and DRAW_OVERLAYS share one
     * label, as do the read and write external storage permissions. The map is built anew on every
     * call.
     */
    @JvmStatic
    fun permissionLabel(permission: String, context: Context): String =
            mapOf(
                    "android.permission.WRITE_SETTINGS" to R.string.permission_WRITE_SETTINGS,
                    "android.permission.DRAW_OVERLAYS" to R.string.permission_DRAW_OVERLAYS,
                    "android.permission.SYSTEM_ALERT_WINDOW" to R.string.permission_DRAW_OVERLAYS,
                    "android.permission.WRITE_SECURE_SETTINGS" to R.string.permission_WRITE_SECURE_SETTINGS,
                    "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" to R.string.SET_VOLUME_KEY_LONG_PRESS_LISTENER,
                    "android.permission.SET_MEDIA_KEY_LISTENER" to R.string.SET_MEDIA_KEY_LISTENER,
                    "android.permission.DUMP" to R.string.DUMP,
                    "android.permission.READ_LOGS" to R.string.READ_LOGS,
                    "android.permission.NOTIFICATION_ACCESS" to R.string.permission_NOTIFICATION_ACCESS,
                    "android.permission.ACCESS_NOTIFICATION_POLICY" to R.string.permission_ACCESS_NOTIFICATION_POLICY,
                    "android.permission.BIND_DEVICE_ADMIN" to R.string.permission_DEVICE_ADMIN,
                    "android.permission.ACCESS_SUPERUSER" to R.string.permission_ROOT,
                    "android.permission.ADB_WIFI" to R.string.permission_ADB_WIFI,
                    "android.permission.PACKAGE_USAGE_STATS" to R.string.permission_PACKAGE_USAGE_STATS,
                    "android.permission.BIND_ACCESSIBILITY_SERVICE" to R.string.permission_ACCESSIBILITY_BIND_PERMISSION,
                    Manifest.permission.READ_EXTERNAL_STORAGE to R.string.access_storage,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.access_storage,
                    Manifest.permission.CALL_PHONE to R.string.start_phone_call
            ).run {
                get(permission)?.let {
                    // For an unknown name the fallback works like this:
                    // android.permission.READ_CONTACTS loses its prefix, its underscores become
                    // spaces, and it is lower-cased and then capitalised, giving Read contacts. A
                    // name without the prefix is kept whole before the same steps. Case changes
                    // use the device locale, so the result can differ by language.
                    context.getString(it)
                } // Unknown permissions get a readable form of their own name
                        ?: permission.removePrefix("android.permission.").replace("_", " ").lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
            }

    /**
     * Static wrapper for Java callers; the notification type is chosen by exact name match.
     */
    @JvmStatic
    fun createPermissionNotification(permission: String, context: Context): PermissionNotification =
            selectPermissionNotification(permission, context)

    /**
     * SYSTEM_ALERT_WINDOW and DRAW_OVERLAYS both get DefaultPermissionNotification. Only the
     * fallback receives the permission name itself, wrapped in PermissionArgs with 0 as its second
     * argument, so every unlisted name shares MissingPermissionNotification.
     */
    private fun selectPermissionNotification(permission: String, context: Context): PermissionNotification =
            when (permission) {
                "android.permission.WRITE_SETTINGS" -> WriteSettingsNotification(
                        context
                )
                "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.DRAW_OVERLAYS" -> DefaultPermissionNotification(
                        context
                )
                "android.permission.BIND_DEVICE_ADMIN" -> DeviceAdminNotification(
                        context
                )
                "android.permission.ACCESS_NOTIFICATION_POLICY" -> NotificationPolicyNotification(
                        context
                )
                "android.permission.WRITE_SECURE_SETTINGS" -> SecureSettingsNotification(
                        context
                )
                "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" -> VolumeKeyNotification(
                        context
                )
                "android.permission.DUMP" -> DumpNotification(
                        context
                )
                "android.permission.READ_LOGS" -> ReadLogsNotification(
                        context
                )
                "android.permission.NOTIFICATION_ACCESS" -> NotificationAccessNotification(
                        context
                )
                "android.permission.PACKAGE_USAGE_STATS" -> UsageStatsNotification(
                        context
                )
                "android.permission.ACCESS_SUPERUSER" -> RootNotification(
                        context
                )
                "android.permission.SET_MEDIA_KEY_LISTENER" -> MediaKeyNotification(
                        context
                )
                "android.permission.ADB_WIFI" -> AdbWifiNotification(
                        context
                )
                "android.permission.BIND_ACCESSIBILITY_SERVICE" -> AccessibilityNotification(
                        context
                )
                else -> MissingPermissionNotification(
                        context,
                        PermissionArgs(context, 0, permission)
                )
            }

    /**
     * The six names in the first `when` show their own dialog and always map to ImportSuccess,
     * whatever the user chose there, so success on that path does not mean the permission was
     * granted. Errors from those dialogs still reach the caller as Single errors.
     */
    private fun showPermissionDialog(permission: String, activity: Activity, text: String): Single<ActionResult> {
        // A match returns at once, so these names never reach the stop-reminding dialog or the
        // activity launch below.
        when (permission) {
            "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" -> return showVolumeLongPressDialog(activity).map<ActionResult> { ImportSuccess() }
            "android.permission.WRITE_SECURE_SETTINGS" -> return showSecureSettingsDialog(activity).map<ActionResult> { ImportSuccess() }
            "android.permission.READ_LOGS" -> return showReadLogsDialog(activity).map<ActionResult> { ImportSuccess() }
            "android.permission.SET_MEDIA_KEY_LISTENER" -> return showMediaKeyDialog(activity).map<ActionResult> { ImportSuccess() }
            "android.permission.ADB_WIFI" -> return showAdbWifiDialog(activity).map<ActionResult> { ImportSuccess() }
            "android.permission.DUMP" -> return showDumpDialog(activity).map<ActionResult> { ImportSuccess() }
        }

        // Every other name first shows the stop-reminding dialog, whose message combines the
        // device summary with the caller's text. The user's choice there decides whether anything
        // is launched.
        return showStopRemindingDialog(
                activity,
                R.string.dt_missing_permissions,
                activity.getString(R.string.dc_missing_permissions, DeviceInfo.getSummary(activity), text)
        ).flatMap<ActionResult> { dialogResult ->
            if (dialogResult.isCancelled) {
                // Cancelling ends the flow with an ErrorResult value rather than a Single error,
                // so subscribers receive it on the success path. For example, text Write settings
                // yields the message Missing permission: Write settings.
                Single.just<ActionResult>(ErrorResult("Missing permission: $text"))
            } else {
                // Each special-access kind gets its own request activity. Unlisted names, such as
                // CALL_PHONE or the storage permissions, go to
                // GenericActionActivityRequestMissingPermissions with a one-element array holding
                // just that name.
                val activityToRun: GenericActionActivity = when (permission) {
                    "android.permission.WRITE_SETTINGS" -> GenericActionActivityRequestSystemPermissions()
                    "android.permission.BIND_DEVICE_ADMIN" -> GenericActionActivityRequestDeviceAdmin()
                    "android.permission.ACCESS_NOTIFICATION_POLICY" -> GenericActionActivityRequestDoNotDisturbAccess()
                    "android.permission.ACCESS_SUPERUSER" -> GenericActionActivityRequestRoot()
                    "android.permission.PACKAGE_USAGE_STATS" -> GenericActionActivityRequestAppUsageStatsAccess()
                    "android.permission.BIND_ACCESSIBILITY_SERVICE" -> GenericActionActivityRequestAccessibilityAccess()
                    "android.permission.NOTIFICATION_ACCESS" -> GenericActionActivityRequestNotificationAccess()
                    "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.DRAW_OVERLAYS" -> GenericActionActivityRequestDrawOverlayPermissions()
                    else -> GenericActionActivityRequestMissingPermissions(arrayOf(permission))
                }
                // Failures from the launched activity are turned into an ErrorResult built from
                // the throwable, so this branch emits a result instead of an error. Errors from
                // the reminder dialog itself are not caught here and still reach the caller.
                activityToRun.run(activity).onErrorResumeNext { Single.just<ActionResult>(ErrorResult(it)) }
            }
        }
    }
}
