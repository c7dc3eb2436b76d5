package com.fenvolia.taskerm.util

import selvevio.yamus.autoplay.clone.RootChecker

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings

import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.notification.NotificationAction

import io.reactivex.Single

/**
 * A set of permissions an action, an event or a screen needs, checked against what the app has.
 * Besides runtime permissions the set may hold special accesses (write settings, overlays,
 * notification access, usage stats, accessibility, device admin) and the pseudo permissions
 * ACCESS_SUPERUSER (root) and ADB_WIFI.
 */
class PermissionArgs @JvmOverloads constructor(val context: Context, val requestCode: Int = 0, vararg val permissions: String) {

    fun isGranted(): Boolean = getMissing().isEmpty()

    fun getMissing(): List<String> = permissions.filter { !isGranted(context, it) }

    fun getMissingNames(): List<String> = getMissing().map { PermissionRequests.permissionLabel(it, context) }

    /**
     * The outcome of a runtime request, when it was this one's; empty for another request code.
     */
    fun handleResult(requestCode: Int, requested: Array<String>, results: IntArray): List<PermissionResult> =
            if (requestCode != this.requestCode) emptyList()
            else requested.indices.map { PermissionResult(requested[it], results[it] == PackageManager.PERMISSION_GRANTED) }

    /**
     * Asks the user for the missing permissions in an activity of the app.
     */
    fun request(): Single<ActionResult> = GenericActionActivityRequestMissingPermissions(getMissing().toTypedArray()).run(context)

    object NetworkTypes {
        @JvmStatic
        fun getNames(): Array<String> = arrayOf(Manifest.permission.READ_PHONE_STATE, WRITE_SECURE_SETTINGS)
    }

    companion object {
        private const val WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS"
        private const val WRITE_SETTINGS = "android.permission.WRITE_SETTINGS"
        private const val DRAW_OVERLAYS = "android.permission.SYSTEM_ALERT_WINDOW"
        private const val NOTIFICATION_ACCESS = "android.permission.NOTIFICATION_ACCESS"
        private const val NOTIFICATION_POLICY = "android.permission.ACCESS_NOTIFICATION_POLICY"
        private const val USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS"
        private const val ACCESSIBILITY = "android.permission.BIND_ACCESSIBILITY_SERVICE"
        private const val DEVICE_ADMIN = "android.permission.BIND_DEVICE_ADMIN"
        private const val ROOT = "android.permission.ACCESS_SUPERUSER"
        private const val ADB_WIFI = "android.permission.ADB_WIFI"

        private fun enabledIn(context: Context, secureKey: String): Boolean =
                Settings.Secure.getString(context.contentResolver, secureKey)?.contains(context.packageName) == true

        /**
         * Whether the app has one permission, special access or pseudo permission.
         */
        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean = when (permission) {
            WRITE_SETTINGS -> Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context)
            DRAW_OVERLAYS, "android.permission.DRAW_OVERLAYS" -> Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)
            NOTIFICATION_ACCESS -> enabledIn(context, "enabled_notification_listeners")
            NOTIFICATION_POLICY -> (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).isNotificationPolicyAccessGranted
            ACCESSIBILITY -> enabledIn(context, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            DEVICE_ADMIN -> (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).activeAdmins
                    ?.any { it.packageName == context.packageName } == true
            USAGE_STATS -> (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                    .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
            ROOT -> RootChecker.isRooted()
            ADB_WIFI -> Settings.Global.getInt(context.contentResolver, "adb_wifi_enabled", 0) == 1
            else -> context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * The permission whose lack ADB over Wi-Fi can make up for; see ActionBase.runWithDefaults.
         */
        @JvmStatic
        fun getDefault(): Array<String> = arrayOf(ADB_WIFI)

        @JvmStatic
        @JvmOverloads
        fun writeSecureSettings(context: Context, requestCode: Int = 0) = PermissionArgs(context, requestCode, WRITE_SECURE_SETTINGS)

        @JvmStatic
        @JvmOverloads
        fun writeSettings(context: Context, requestCode: Int = 0) = PermissionArgs(context, requestCode, WRITE_SETTINGS)

        @JvmStatic
        @JvmOverloads
        fun drawOverlay(context: Context, requestCode: Int = 0) = PermissionArgs(context, requestCode, DRAW_OVERLAYS)

        /**
         * The accessibility service, which locking the screen goes through.
         */
        @JvmStatic
        @JvmOverloads
        fun checkPermission(context: Context, requestCode: Int = 0) = PermissionArgs(context, requestCode, ACCESSIBILITY)

        /**
         * The permission named by a string resource.
         */
        @JvmStatic
        fun fromResource(context: Context, resId: Int) = PermissionArgs(context, 0, context.getString(resId))

        @JvmStatic
        fun secureSettingsKey() = WRITE_SECURE_SETTINGS

        /**
         * The pseudo permissions no request can grant: root and ADB over Wi-Fi.
         */
        @JvmStatic
        fun getIgnoredPermissions() = arrayOf(ROOT, ADB_WIFI)

        /**
         * The notification action that lets the user grant the permission; null for none.
         */
        @JvmStatic
        fun getNotificationAction(context: Context, permission: String?): NotificationAction? =
                permission?.let { PermissionRequests.createPermissionNotification(it, context).action }

        /**
         * Accent colour of the missing-permission notifications.
         */
        @JvmStatic
        fun getNotificationColor(): Int = 0xFFF44336.toInt()

        /**
         * Every special access and pseudo permission this class knows how to check.
         */
        @JvmStatic
        fun getAllPermissions(): Collection<String> = listOf(WRITE_SECURE_SETTINGS, WRITE_SETTINGS, DRAW_OVERLAYS, NOTIFICATION_ACCESS,
                NOTIFICATION_POLICY, USAGE_STATS, ACCESSIBILITY, DEVICE_ADMIN, ROOT, ADB_WIFI,
                "android.permission.READ_LOGS", "android.permission.DUMP", "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER",
                "android.permission.SET_MEDIA_KEY_LISTENER")

        @JvmStatic
        fun getSecureSettingsPermissions() = arrayOf(WRITE_SECURE_SETTINGS)

        @JvmStatic
        fun getRootPermissions() = arrayOf(ROOT)

        @JvmStatic
        fun getInternetPermissions() = arrayOf(Manifest.permission.INTERNET)

        /**
         * None from Android 13 on, where these two are never granted any more.
         */
        @JvmStatic
        fun getStoragePermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 33) emptyArray()
                else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        @JvmStatic
        fun getNfcPermissions() = arrayOf(Manifest.permission.NFC)

        @JvmStatic
        fun getLocationPermissions() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        @JvmStatic
        fun getHiddenVoiceInputPermissions() = arrayOf(Manifest.permission.RECORD_AUDIO)

        @JvmStatic
        fun getInputMethodSelectPermissions() = arrayOf(WRITE_SECURE_SETTINGS)

        @JvmStatic
        fun getNavigationBarPermissions() = arrayOf(WRITE_SETTINGS)

        /**
         * Switching debugging on, and off, is a secure setting.
         */
        @JvmStatic
        fun getPermissionsOn() = arrayOf(WRITE_SECURE_SETTINGS)

        /**
         * Without switching, a command only needs ADB over Wi-Fi to be on.
         */
        @JvmStatic
        fun getPermissionsOff() = arrayOf(ADB_WIFI)

        @JvmStatic
        fun getPackageNames() = arrayOf(USAGE_STATS)

        @JvmStatic
        fun forLoadLastAppAction() = arrayOf(USAGE_STATS)

        @JvmStatic
        fun getAppOutputVariables() = arrayOf(USAGE_STATS)

        @JvmStatic
        fun getModeOptions() = arrayOf(NOTIFICATION_POLICY)

        @JvmStatic
        fun getAllOptions() = arrayOf(WRITE_SETTINGS)

        @JvmStatic
        fun getAlternativeOptions() = arrayOf(WRITE_SETTINGS, DRAW_OVERLAYS)

        @JvmStatic
        fun getOffOptions() = arrayOf(ACCESSIBILITY)

        @JvmStatic
        fun forCameraAction() = arrayOf(Manifest.permission.CAMERA)

        @JvmStatic
        fun getBtPermissions() = if (Build.VERSION.SDK_INT >= 31) arrayOf(Manifest.permission.BLUETOOTH_CONNECT) else arrayOf(Manifest.permission.BLUETOOTH)

        /**
         * None: the players' track broadcast needs no access.
         */
        @JvmStatic
        fun forMusicTrackChanged() = emptyArray<String>()

        @JvmStatic
        fun forFingerprintGesture() = arrayOf(ACCESSIBILITY)

        @JvmStatic
        fun getLogcatPermissions() = arrayOf("android.permission.READ_LOGS")
    }
}
