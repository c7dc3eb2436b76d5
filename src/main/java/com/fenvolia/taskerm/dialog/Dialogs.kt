package com.fenvolia.taskerm.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.InputType
import android.widget.EditText
import com.fenvolia.taskerm.genericaction.GenericActionActivityForResultForIntent
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectApp
import com.fenvolia.taskerm.util.ActionResult
import com.fenvolia.taskerm.util.DeviceInfo
import com.fenvolia.taskerm.util.Result
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import selvevio.yamus.autoplay.clone.R
import selvevio.yamus.autoplay.clone.ServiceGate
import selvevio.yamus.autoplay.clone.Storage

/** Message flag: the message is HTML. */
const val FLAG_HTML = 4

/** Input flag: the default text starts selected. */
const val FLAG_SELECT_ALL = 16384

val dialogTag get() = "Dialogs"

fun toIntFlag(value: Boolean) = if (value) 1 else 0

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Builds and shows a dialog on the main thread. The returned Single is hot: the dialog shows whether
 * or not anyone subscribes, and every subscriber gets the same answer.
 */
private fun <T : Any> onMain(show: (SingleSubject<T>) -> Unit): Single<T> {
    val subject = SingleSubject.create<T>()
    mainHandler.post {
        try {
            show(subject)
        } catch (e: Exception) {
            subject.onError(e)
        }
    }
    return subject
}

/**
 * A button id of -1 (or 0) leaves that button out. With an input type an edit field is shown, and
 * its text comes back with any button.
 */
private fun showAlert(
    activity: Activity, title: CharSequence?, message: CharSequence?, positiveId: Int, negativeId: Int = -1, neutralId: Int = -1,
    cancelable: Boolean = true, html: Boolean = false, inputType: Int? = null, defaultText: String? = null, selectAll: Boolean = false
): Single<DialogResult> = onMain { subject ->
    val input = inputType?.let {
        EditText(activity).apply {
            this.inputType = it
            setText(defaultText)
            if (selectAll) selectAll()
        }
    }
    val answer = { button: Int? -> subject.onSuccess(DialogResult(button, if (button == null) null else input?.text?.toString())) }
    val builder = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(if (html && message != null) Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_LEGACY) else message)
        .setCancelable(cancelable)
        .setView(input)
        .setOnDismissListener { answer(null) }
    if (positiveId > 0) builder.setPositiveButton(positiveId) { _, _ -> answer(DialogResult.POSITIVE) }
    if (negativeId > 0) builder.setNegativeButton(negativeId) { _, _ -> answer(DialogResult.NEGATIVE) }
    if (neutralId > 0) builder.setNeutralButton(neutralId) { _, _ -> answer(DialogResult.NEUTRAL) }
    builder.show()
}

fun showDialog(dialog: MessageDialog): Single<DialogResult> = showAlert(
    dialog.activity, dialog.title, dialog.message, dialog.positiveLabelId, dialog.negativeLabelId, dialog.neutralLabelId,
    dialog.isCancelable, dialog.inputType and FLAG_HTML != 0,
    if (dialog.defaultText != null) InputType.TYPE_CLASS_TEXT else null, dialog.defaultText
)

/** Shows a help page of the app (a Confirm page asks to accept); success when it was closed with OK. */
fun showDialog(dialog: HtmlDialogConfig): Single<ActionResult> = ActionDialogHTML(dialog.docName, dialog.style).run(dialog.context)

fun showOkDialogById(activity: Activity, titleId: Int, message: String): Single<DialogResult> =
    showAlert(activity, activity.getString(titleId), message, R.string.button_label_ok)

fun showOkDialogById(activity: Activity, titleId: Int, messageId: Int): Single<DialogResult> =
    showOkDialogById(activity, titleId, activity.getString(messageId))

fun showWarningDialog(activity: Activity, messageId: Int) = showOkDialogById(activity, R.string.warning_dialog_title, messageId)

/** Tells that something needs at least the given Android API level. */
fun showWarningWithCode(activity: Activity, apiLevel: Int) =
    showOkDialogById(activity, R.string.warning_dialog_title, activity.getString(R.string.dc_needs_api_level, apiLevel))

/** OK, a third choice, or cancel. */
fun showChoice(activity: Activity, titleId: Int, messageId: Int, neutralId: Int): Single<DialogResult> =
    showAlert(activity, activity.getString(titleId), activity.getString(messageId), R.string.button_label_ok, neutralId = neutralId)

fun showOkCancelDialog(activity: Activity, titleId: Int, message: String): Single<DialogResult> =
    showAlert(activity, activity.getString(titleId), message, R.string.button_label_ok, R.string.button_label_cancel)

fun showOkCancelDialog(activity: Activity, titleId: Int, messageId: Int) = showOkCancelDialog(activity, titleId, activity.getString(messageId))

@JvmOverloads
fun showYesNoDialog(activity: Activity, titleId: Int, message: String, neutralId: Int = -1): Single<DialogResult> =
    showAlert(activity, activity.getString(titleId), message, R.string.button_label_yes, R.string.button_label_no, neutralId)

fun showYesNoDialog(activity: Activity, titleId: Int, messageId: Int) = showYesNoDialog(activity, titleId, activity.getString(messageId))

/**
 * Once the user picked "stop reminding" for this message, it is not shown again and the answer is
 * the neutral one at once.
 */
fun showStopRemindingDialog(activity: Activity, titleId: Int, message: String): Single<DialogResult> {
    val prefs = Storage.getPrefs(activity)
    val key = "stopRemind" + message.hashCode()
    if (prefs.getBoolean(key, false)) return Single.just(DialogResult(DialogResult.NEUTRAL))
    return showAlert(activity, activity.getString(titleId), message, R.string.button_label_ok, neutralId = R.string.button_label_stop_reminding)
        .doOnSuccess { if (it.isNeutral) prefs.edit().putBoolean(key, true).apply() }
}

fun showStopRemindingDialog(activity: Activity, titleId: Int, messageId: Int) = showStopRemindingDialog(activity, titleId, activity.getString(messageId))

/**
 * Asks for one line of text. flags may hold FLAG_HTML (for the message) and FLAG_SELECT_ALL.
 */
@JvmOverloads
fun showTextInput(
    activity: Activity, title: String?, defaultText: String?, cancelable: Boolean = true, message: String? = null,
    flags: Int = 0, inputType: Int = InputType.TYPE_CLASS_TEXT
): Single<DialogResult> = showAlert(
    activity, title, message, R.string.button_label_ok, R.string.button_label_cancel, -1, cancelable, flags and FLAG_HTML != 0,
    if (inputType == InputType.TYPE_NULL) InputType.TYPE_CLASS_TEXT else inputType, defaultText, flags and FLAG_SELECT_ALL != 0
)

@JvmOverloads
fun showTextInput(activity: Activity, titleId: Int, defaultText: String?, cancelable: Boolean = true, message: String? = null) =
    showTextInput(activity, activity.getString(titleId), defaultText, cancelable, message)

fun <T> showSelectionDialog(args: SelectionDialogArgs<T>): Single<SelectionDialogResult<T>> = onMain { subject ->
    val items = args.items
    AlertDialog.Builder(args.activity)
        .setTitle(args.title)
        .setCancelable(args.isCancelable)
        .setItems(items.map { args.getLabel(it) }.toTypedArray()) { _, which -> subject.onSuccess(SelectionDialogResult(items[which])) }
        .setOnDismissListener { subject.onSuccess(SelectionDialogResult<T>(null)) }
        .show()
}

private fun <T : InputTypeOption> pickInputTypeOption(activity: Activity, titleId: Int, options: Array<T>): Single<Int> =
    showSelectionDialog(SelectionDialogArgs(activity, titleId, options.toList(), false, { activity.getString(it.labelResId) }, true))
        .map { it.selected?.flags ?: 0 }

/**
 * Builds an android.text.InputType value step by step: the class, then the options of that class
 * (a cancelled later step adds nothing). Cancelling the first step ends in an error.
 */
fun pickInputType(activity: Activity): Single<Int> =
    showSelectionDialog(SelectionDialogArgs(activity, R.string.pl_input_type, TextInputType.values().toList(), false, { activity.getString(it.labelResId) }, true))
        .flatMap { selection ->
            val type = selection.selected ?: return@flatMap Single.error<Int>(RuntimeException("No input type chosen"))
            val more: List<Pair<Int, Array<out InputTypeOption>>> = when (type) {
                TextInputType.Text -> listOf(R.string.pl_input_type to TextVariation.values(), R.string.pl_input_type to TextEditFlags.values())
                TextInputType.Number -> listOf(R.string.pl_input_type to NumberInputType.values(), R.string.pl_input_type to PasswordInputType.values())
                TextInputType.DateTime -> listOf(R.string.pl_input_type to DateTimeFormat.values())
                TextInputType.PhoneNumber -> listOf()
            }
            more.fold(Single.just(type.flags)) { value, (titleId, options) ->
                value.flatMap { flags -> pickInputTypeOption(activity, titleId, options).map { flags or it } }
            }
        }

/** The app picker; its Result holds the package name. */
fun pickApp(context: Context): Single<ActionResult> = GenericActionActivitySelectApp().run(context)

/** This app's notification channels; other apps' channels can't be read. */
fun pickNotificationChannel(activity: Activity): Single<SelectionDialogResult<NotificationChannel>> {
    val channels = activity.getSystemService(NotificationManager::class.java)!!.notificationChannels
    return showSelectionDialog(SelectionDialogArgs(activity, R.string.pl_channel, channels, true, { it.name }, true))
}

/**
 * Lets the user pick an app that makes shortcuts, runs its shortcut screen and gives the shortcut
 * intent as a URI. Cancelling either step ends in an error.
 */
fun pickShortcutDialog(context: Context): Single<String> {
    val activity = context as Activity
    val makers = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_CREATE_SHORTCUT), 0)
    return showSelectionDialog(SelectionDialogArgs<ResolveInfo>(activity, R.string.an_shortcut, makers, true, { it.loadLabel(context.packageManager) }, true))
        .flatMap { selection ->
            val info = selection.selected?.activityInfo ?: return@flatMap Single.error<ActionResult>(RuntimeException("No shortcut app selected"))
            GenericActionActivityForResultForIntent(Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(info.packageName, info.name)).run(context)
        }
        .map { result ->
            val data = (result as Result<*, *>).value as Intent? ?: throw RuntimeException("No shortcut created")
            val shortcut = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT) ?: throw RuntimeException("No shortcut created")
            shortcut.toUri(0)
        }
}

/** The lock code dialog; positive when the right code was given. */
fun showHandlerDialog(activity: Activity): Single<DialogResult> = onMain { subject ->
    ServiceGate.createDialog(activity, object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            subject.onSuccess(if (msg.what == 0) DialogResult(DialogResult.POSITIVE) else DialogResult())
        }
    }).show(activity)
}

fun showNotificationListenerDialog(activity: Activity) =
    showOkCancelDialog(activity, R.string.permission_NOTIFICATION_ACCESS, R.string.dc_notification_access_needed)

/**
 * Explains how to grant a permission that only ADB can give; the neutral button copies the command.
 */
private fun showAdbGrantDialog(activity: Activity, titleId: Int, command: String): Single<DialogResult> =
    showAlert(activity, activity.getString(titleId), activity.getString(R.string.dc_adb_grant, command), R.string.button_label_ok, neutralId = R.string.ml_copy)
        .doOnSuccess { if (it.isNeutral) DeviceInfo.copyToClipboard(activity, command) }

private fun showAdbPermissionDialog(activity: Activity, titleId: Int, permission: String) =
    showAdbGrantDialog(activity, titleId, "adb shell pm grant ${activity.packageName} android.permission.$permission")

fun showSecureSettingsDialog(activity: Activity) = showAdbPermissionDialog(activity, R.string.permission_WRITE_SECURE_SETTINGS, "WRITE_SECURE_SETTINGS")

fun showVolumeLongPressDialog(activity: Activity) = showAdbPermissionDialog(activity, R.string.SET_VOLUME_KEY_LONG_PRESS_LISTENER, "SET_VOLUME_KEY_LONG_PRESS_LISTENER")

fun showReadLogsDialog(activity: Activity) = showAdbPermissionDialog(activity, R.string.READ_LOGS, "READ_LOGS")

fun showMediaKeyDialog(activity: Activity) = showAdbPermissionDialog(activity, R.string.SET_MEDIA_KEY_LISTENER, "SET_MEDIA_KEY_LISTENER")

fun showDumpDialog(activity: Activity) = showAdbPermissionDialog(activity, R.string.DUMP, "DUMP")

fun showAdbWifiDialog(activity: Activity) = showAdbGrantDialog(activity, R.string.permission_ADB_WIFI, "adb tcpip 5555")

/**
 * Shows how to open ADB over Wi-Fi on the given port and gives back the host:port to connect to.
 */
fun showAdbCommandDialog(activity: Activity, port: Int, host: String, isDefault: Boolean): String {
    val address = "$host:$port"
    showAdbGrantDialog(activity, R.string.permission_ADB_WIFI, if (isDefault) "adb tcpip $port" else "adb tcpip $port && adb connect $address")
    return address
}
