/*
 * Builds and posts the app's notifications. A NotificationInfo holds the content, its
 * ChannelConfig and an optional NotificationAction, and show posts it through a Single that does
 * nothing until subscribed. NotificationActionIntent and its subclasses turn an Intent into the
 * tap target's PendingIntent; the permission actions route through GenericActionRunner. The id
 * string is hashed into the integer notification id, so two notifications with equal id strings
 * replace one another.
 */
package com.fenvolia.taskerm.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.fenvolia.taskerm.genericaction.GenericActionActivity
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestPermission
import com.fenvolia.taskerm.genericaction.GenericActionRunner
import com.fenvolia.taskerm.util.PermissionArgs
import io.reactivex.Single

/**
 * The notification channel; notifications of one channel form a group, and summary marks the one
 * that stands for the group. name and description default to the id.
 */
class ChannelConfig @JvmOverloads constructor(
    val id: String, val summary: Boolean, val importance: Int, val name: String = id, val description: String? = null
)

class IconResource(val resId: Int)

/** What tapping a notification does. */
abstract class NotificationAction {
    abstract fun getPendingIntent(context: Context): PendingIntent
}

/**
 * requestCode defaults to the intent's filterHashCode, which ignores extras. Two intents that
 * differ only in extras then share one PendingIntent, and FLAG_UPDATE_CURRENT makes the later
 * extras replace the earlier ones.
 */
open class NotificationActionIntent(private val context: Context, private val intent: Intent, private val requestCode: Int = intent.filterHashCode()) : NotificationAction() {
    /**
     * The copy keeps addFlags from changing the stored intent, so each call starts from the same
     * flags.
     */
    override fun getPendingIntent(context: Context): PendingIntent = PendingIntent.getActivity(
        this.context, requestCode, Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}

/** Runs a generic action (a permission request) when tapped. */
open class NotificationActionGenericAction(context: Context, action: GenericActionActivity) :
    NotificationActionIntent(context, GenericActionRunner.createIntent(context, action))

/**
 * getMissing is evaluated once, at construction, so the request holds the permissions that were
 * missing at that moment.
 */
class NotificationActionGrantPermissions(context: Context, permissions: PermissionArgs) :
    NotificationActionGenericAction(context, GenericActionActivityRequestMissingPermissions(permissions.getMissing().toTypedArray()))

class NotificationActionOverlays(context: Context) :
    NotificationActionGenericAction(context, GenericActionActivityRequestPermission("android.permission.SYSTEM_ALERT_WINDOW"))

class GrantSecureSettingsAction(context: Context) :
    NotificationActionGenericAction(context, GenericActionActivityRequestPermission("android.permission.WRITE_SECURE_SETTINGS"))

/** Opens the mail app with an error report. */
class ErrorReportAction(context: Context, subject: String, body: String) : NotificationActionIntent(
    context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body),
    (subject + "\n" + body).hashCode()
)

/**
 * One notification of the app. show posts it (creating its channel first on Android 8+); posting
 * again with the same id replaces it. A group summary has an id of its own.
 */
class NotificationInfo @JvmOverloads constructor(
    val context: Context,
    val title: String,
    val text: String? = null,
    val icon: IconResource = IconResource(context.applicationInfo.icon),
    val channel: ChannelConfig = ChannelConfig("default", false, NotificationManager.IMPORTANCE_DEFAULT),
    val ticker: String? = null,
    val priority: Int = 0,
    val accentColor: Int? = null,
    val id: String = channel.id + title + if (channel.summary) ":summary" else ""
) {
    // Both are set after construction, as createWith's setup block does; show reads them only when
    // its Single runs.
    var subText: String? = null
    var action: NotificationAction? = null

    fun show(): Single<Boolean> = Single.fromCallable {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists refreshes its name and description rather
            // than adding a second one, so this runs on every show.
            manager.createNotificationChannel(NotificationChannel(channel.id, channel.name, channel.importance).apply { description = channel.description })
            Notification.Builder(context, channel.id)
        } else {
            // Before Android 8 there are no channels, so the per-notification priority stands in
            // for the channel importance.
            @Suppress("DEPRECATION")
            Notification.Builder(context).setPriority(priority)
        }
        // setGroup uses the channel id, so one channel's notifications are bundled, and the one
        // whose channel has summary set heads the group. Auto-cancel removes the notification once
        // it is tapped.
        builder.setSmallIcon(icon.resId).setContentTitle(title).setContentText(text).setSubText(subText).setTicker(ticker)
            .setAutoCancel(true).setGroup(channel.id).setGroupSummary(channel.summary)
        accentColor?.let { builder.setColor(it) }
        action?.let { builder.setContentIntent(it.getPendingIntent(context)) }
        // For the default id, channel "default" and title "Error" give "defaultError"; a summary
        // channel gives "defaultError:summary", so the summary doesn't replace a member with the
        // same title.
        manager.notify(id.hashCode(), builder.build())
        true
    }

    companion object {
        @JvmStatic
        fun create(context: Context, id: String, title: String, text: String): Single<Boolean> = createWith(context, id, title, text) {}

        /**
         * createWith passes id explicitly in place of the derived default, and runs setup on the
         * new object before show, so whatever setup assigns is posted.
         */
        @JvmStatic
        fun createWith(context: Context, id: String, title: String, text: String, setup: NotificationInfo.() -> Unit): Single<Boolean> =
            NotificationInfo(context, title, text, id = id).apply(setup).show()
    }
}
