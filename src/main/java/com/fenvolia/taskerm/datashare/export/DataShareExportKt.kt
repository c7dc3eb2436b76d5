/*
 * Imports and exports shareable tasks, profiles and projects. On import, a URI from an intent or a
 * resolved share link becomes an Importable through unwrapImportResult. importWith then takes the
 * user through terms, confirmation, overwrite, permissions and run-now prompts, and finally saves
 * the store. On export, the item is either turned into a data URL and offered for text sharing, or
 * packed and handed to ShareDataConfig. shareData uploads that data URL through DataShareClient
 * and stores the returned public link under fullShareLinkKey, and exportData later writes that
 * link onto project 0. Each dialog answer is awaited with blockingGet, so every flow runs step by
 * step inside singleFrom or runAsync.
 */
@file:JvmName("DataShareExportKt")

package com.fenvolia.taskerm.datashare.export

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fenvolia.taskerm.dialog.MessageDialog
import com.fenvolia.taskerm.dialog.ProgressDialogHelper
import com.fenvolia.taskerm.dialog.showOkCancelDialog
import com.fenvolia.taskerm.dialog.showDialog
import com.fenvolia.taskerm.dialog.showOkDialogById
import com.fenvolia.taskerm.dialog.showYesNoDialog
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.rx.RxEventBus
import com.fenvolia.taskerm.rx.runAsync
import com.fenvolia.taskerm.rx.runOnMain
import com.fenvolia.taskerm.rx.singleFrom
import com.fenvolia.taskerm.signin.SignInProvider
import com.fenvolia.taskerm.util.ActionResult
import com.fenvolia.taskerm.util.DeviceInfo
import com.fenvolia.taskerm.util.ErrorResult
import com.fenvolia.taskerm.util.ExceptionError
import com.fenvolia.taskerm.util.ImportSuccess
import selvevio.yamus.autoplay.clone.ResourceUtils
import com.fenvolia.taskerm.util.ResultFactory
import com.fenvolia.taskerm.util.ShareText
import selvevio.yamus.autoplay.clone.BackupFileStore
import selvevio.yamus.autoplay.clone.ExecuteService
import selvevio.yamus.autoplay.clone.ImportResult
import selvevio.yamus.autoplay.clone.Importable
import selvevio.yamus.autoplay.clone.MonitorService
import selvevio.yamus.autoplay.clone.Profile
import selvevio.yamus.autoplay.clone.Project
import selvevio.yamus.autoplay.clone.R
import selvevio.yamus.autoplay.clone.Storage
import selvevio.yamus.autoplay.clone.Task
import io.reactivex.Single

/**
 * Extra key under which exportData puts the packed importable's Bundle for ShareDataConfig.
 */
val dataExtraKey get() = "d"
val typeExtraKey get() = "b"
private val shareConfigClassName get() = "ShareDataConfig"

/**
 * The first URI found wins, checked in this order: the intent's data, then a single EXTRA_STREAM
 * Uri, then the first entry of an EXTRA_STREAM list. With none of them, an error result is
 * returned before any dialog is shown. Otherwise importWith's result is awaited and becomes this
 * Single's value.
 */
fun importFromIntent(context: Activity): Single<ActionResult> = singleFrom {
    val uri = context.intent?.data ?: context.intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
    ?: context.intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.firstOrNull()
    if (uri == null) return@singleFrom ErrorResult("No data to import")
    importWith(context) {
        // 0: unfiled project index
        unwrapImportResult(context) { importFromContentUri(context, uri, 0) }
    }.blockingGet()
}

/**
 * With asDataUri set, the item is encoded as a URL and offered for text sharing after an OK/Cancel
 * prompt. Otherwise ShareDataConfig is started for a result under requestCode, which the calling
 * activity receives.
 */
fun exportData(activity: Activity, importable: Importable, data: BackupFileStore, requestCode: Int, asDataUri: Boolean) {
            val progressDialogHelper = ProgressDialogHelper.createForContext(
                activity,
                R.string.dt_exporting_progress
            )
            runAsync {
                // The last share link is stored on project 0 before export, so the exported data
                // carries it.
                data.getProject(0).setShareLink(Storage.getPrefs(activity).getString(fullShareLinkKey, null))
                // Dismissed before the confirmation dialog or the activity launch, so the progress
                // indicator does not stay over them.
                progressDialogHelper?.dismiss()
                if (asDataUri) {
                    // 2: export flag
                    val shareUrl = data.getAsUrl(activity, importable, 2)
                    val shouldShare =
                        showOkCancelDialog(
                            activity,
                            R.string.ml_export_to_uri,
                            R.string.tip_export_as_data_uri
                        ).blockingGet().isPositive
                    // The URL is only shared on the positive answer; cancelling drops the already
                    // built URL.
                    if (shouldShare) shareTextLink(activity, shareUrl, importable)
                } else {
                    activity.startActivityForResult(
                        Intent(
                            activity,
                            ShareDataConfig::class.java
                        )
                            .putExtra(dataExtraKey, importable.pack(0).toBundle()),
                        requestCode
                    )
                }
            }
}

/**
 * The import lambda is invoked twice. It first runs on a scratch store with an empty project, to
 * preview the item, show its description and collect permissions. It runs again on the real store
 * at the import step, so it must give the same item on both calls.
 */
fun importWith(context: Activity, `import`: BackupFileStore.() -> Importable?): Single<ActionResult> {
    // Kept as a var so that the finally block dismisses whichever progress dialog is current,
    // including after any early return.
    var progressDialogHelper: ProgressDialogHelper? = null
    return singleFrom {
        try {
            if (!Storage.hasAcceptedTerms(context)) {
                // The dialog's answer is not used: the terms screen is opened and an error is
                // returned either way.
                val result = showOkDialogById(
                    context,
                    R.string.an_import_data,
                    R.string.dc_please_accept_disclaimer_first
                )
                    .blockingGet()
                DeviceInfo.openTermsScreen(context)
                return@singleFrom ErrorResult("User didn't accept Tasker terms yet.")
            }
            progressDialogHelper =
                ProgressDialogHelper.createForContext(context, R.string.an_import_data)
            val dataResult =
                BackupFileStore.getNewWithEmptyProject(context)
            // Null here means unwrapImportResult, or whatever the lambda used, already failed, so
            // only a generic error result follows.
            val importable = dataResult.`import`()
            if (importable != null) {

                val importableName = importable.typeName
                val importName = importable.name
                val sureQuestion = ResourceUtils.getString(context, R.string.dc_sure_import, importableName, importName)
                var showDescription = true
                // The neutral button shows the description and then asks again. Cancel returns an
                // error, and any other answer ends the loop and continues the import.
                while (showDescription) {
                    val result = showYesNoDialog(
                        context,
                        R.string.an_import_data,
                        sureQuestion,
                        R.string.button_label_view_description
                    )
                        .blockingGet()
                    if (result.isCancelled) return@singleFrom ErrorResult("User cancelled")
                    if (result.isNeutral) {
                        val description = importable.getDescription(context, dataResult)
                        val resultDescription = showDialog(
                            MessageDialog(
                                context,
                                R.string.pl_description,
                                description,
                                R.string.button_label_ok,
                                -1,
                                R.string.ml_copy_to_clipboard
                            )
                        )
                            .blockingGet()
                        // The description dialog's neutral button copies the text; its other
                        // buttons just return to the confirmation prompt.
                        if (resultDescription.isNeutral) {
                            DeviceInfo.copyToClipboard(context, description)
                        }

                    } else {
                        showDescription = false
                    }
                }

                val data = BackupFileStore.get(context)
                // Existing items are matched by name within the same type; any other Importable
                // type gets null and skips the overwrite prompt.
                val existingImportable: Importable? = when (importable) {
                    is Task -> data.getTaskByName(importName)
                    is Profile -> data.getProfileByName(importName)
                    is Project -> data.getProjectByName(importName)
                    else -> null
                }
                if (existingImportable != null) {
                    val answer = showYesNoDialog(
                        context,
                        R.string.ml_import,
                        ResourceUtils.getString(
                            context,
                            R.string.dc_import_alread_exists_overwrite,
                            importableName,
                            importName
                        )
                    ).blockingGet()
                    if (answer.isCancelled) return@singleFrom ErrorResult("User didn't want to overwrite")
                    // On yes, an existing profile is deleted by id and a project by its index. An
                    // existing task is not deleted here, and an answer that is neither yes nor
                    // cancel keeps the old item while the import still proceeds.
                    if (answer.isPositive) {
                        if (existingImportable is Profile) {
                            data.deleteProfile(existingImportable.id)
                        } else if (existingImportable is Project) {
                            data.deleteProject(data.getProjectIndex(importName), true)
                        }
                    }
                }
                progressDialogHelper?.dismiss()
                progressDialogHelper =
                    ProgressDialogHelper.createForContext(
                        context,
                        R.string.dc_getting_permissions
                    )
                // Permissions come from the scratch store's preview import, and only the map's
                // keys are requested.
                val requiredPermissions = dataResult.getRequiredPermissions(context, true).keys
                val gotPermissions =
                    GenericActionActivityRequestMissingPermissions(requiredPermissions.toTypedArray()).run(context).blockingGet()
                        .isSuccess
                // If any permission is refused, nothing has been written to the real store yet;
                // the only earlier change is an overwrite deletion.
                if (!gotPermissions) return@singleFrom ErrorResult("Couldn't get all needed permissions")
                progressDialogHelper?.dismiss()
                progressDialogHelper =
                    ProgressDialogHelper.createForContext(context, R.string.dc_importing)
                // Second run of the lambda, this time into the real store from
                // BackupFileStore.get.
                val importedRunning = data.`import`()
                if (importedRunning != null) {
                    runOnMain { Storage.showInfo(context, "Imported $importableName '${importedRunning.name}'") }
                    progressDialogHelper?.dismiss()

                    // Follow-up prompts are gathered first and asked afterwards, one at a time.
                    val dialogsRunNow = ArrayList<DialogAction>()
                    when (importedRunning) {
                        is Task -> {
                            val label = ResourceUtils.getString(context, R.string.dc_import_task_run_right_away, importedRunning.name)
                            dialogsRunNow.add(DialogAction(label, {
                                importedRunning.execute(context)
                            }))
                        }
                        is Profile -> {
                            val label = ResourceUtils.getString(context, R.string.dc_import_profile_run_right_away, importedRunning.name)
                            dialogsRunNow.add(DialogAction(label, {
                                // Yes enables the imported profile, and cancelling the prompt
                                // disables it.
                                importedRunning.enable()
                            }, {
                                importedRunning.disable()
                            }))
                        }
                        is Project -> {
                            val profiles = importedRunning.getProfiles(data)
                            // A project without profiles gets no enable prompt, only the
                            // launch-task prompt when one is set.
                            if (profiles.size > 0) {
                                val label = ResourceUtils.getString(context, R.string.dc_import_project_run_right_away, importedRunning.name)
                                dialogsRunNow.add(DialogAction(label, {
                                    profiles.forEach {
                                        it.enable()
                                    }
                                }, {
                                    profiles.forEach {
                                        it.disable()
                                    }
                                }))
                            }
                            val launchTaskName = importedRunning.shareInfo?.launchTaskName
                            if (launchTaskName != null && launchTaskName.isNotEmpty()) {
                                val label = ResourceUtils.getString(context, R.string.dc_import_project_run_launch_task, launchTaskName)
                                dialogsRunNow.add(DialogAction(label, AfterImport@{
                                    // The launch task is looked up by name when the prompt is
                                    // accepted; if no task has that name, nothing runs.
                                    val task = data.getTaskByName(launchTaskName) ?: return@AfterImport
                                    ExecuteService.runTask(context, task)
                                }))
                            }
                        }
                    }


                    // For example, a project with two profiles and a launch task gives two prompts
                    // in order: enable all profiles, then run the launch task. Positive runs the
                    // action, cancelled runs the alternate if present, and any other answer does
                    // nothing.
                    dialogsRunNow.forEach {
                        val result = showYesNoDialog(
                            context,
                            R.string.ml_import,
                            it.label
                        ).blockingGet()
                        if (result.isPositive) {
                            it.action()
                        } else if (result.isCancelled) {
                            it.alternate?.invoke()
                        }
                    }

                    // The data is saved so that imported and just-enabled profiles take effect
                    // when the monitor reloads it.
                    data.save(context, false, true)
                    // setRunning is only called when the monitor is already running, so an import
                    // does not start a stopped monitor from here.
                    if (MonitorService.isRunning(context))
                        MonitorService.setRunning(context, true)

                    // The second argument is true when no item of the same type and name existed
                    // before the import.
                    RxEventBus.post(ImportCompleteEvent(importedRunning, existingImportable == null))
                    return@singleFrom ImportSuccess()
                }
                // Reached when the preview import worked but the real import returned null.
                return@singleFrom ErrorResult("Couldn't import into runnning config")
            } else
                return@singleFrom ErrorResult("Couldn't try to import")
        } finally {
            progressDialogHelper?.dismiss()
        }
    }
}

/**
 * Runs the importer and returns its Importable, or null after an error dialog. The dialog offers
 * OK, a negative button to check for updates and a neutral button to open the beta page. Both an
 * error result and a thrown exception lead to that dialog, the exception using its message or,
 * without one, its toString.
 */
private fun unwrapImportResult(activity: Activity, importer:()-> ImportResult): Importable? {
    fun showError(error: String) {
        val result = showDialog(
            MessageDialog(
                activity,
                R.string.word_error,
                activity.getString(
                    R.string.dc_import_failed_tasker_version,
                    error
                ),
                R.string.button_label_ok,
                R.string.button_label_check_update,
                R.string.button_label_beta
            )
        ).blockingGet()
        if (result.isNegative) DeviceInfo.checkForUpdates(activity)
        else if (result.isNeutral) DeviceInfo.openBetaPage(activity)
    }
    return try {
        val result = importer()
        if (result.isError) {
            val errorResult = result.getMessage(activity)
            showError(errorResult)
            null
        } else {
            result.importable
        }
    } catch (e: Exception) {
        showError(e.message?:e.toString())
        null
    }
}

/**
 * Wraps the link in share text built from the item's type name and name.
 */
private fun shareTextLink(activity: Activity, link:String, importable: Importable) {
    DeviceInfo.share(activity, ShareText(link, "Check out my Tasker ${importable.typeName} \"${importable.name}!\""))
}

/**
 * Uploads only when info, its link and importable are all present; otherwise an error dialog says
 * there is no data to share. Any exception is shown as a toast posted to the main thread.
 */
fun shareData(activity: Activity, taskerData: BackupFileStore, importable: Importable?, info: ShareInfo?) {
    runAsync{
        var progressDialogHelper:ProgressDialogHelper? = null
        try {
            val link = info?.link
            if (info != null && importable != null && link != null) {
                progressDialogHelper =
                    ProgressDialogHelper.createForContext(
                        activity,
                        R.string.dt_exporting_progress
                    )
                // 2: export flag
                val importString = taskerData.getAsUrl(activity, importable, 2)
                val name = importable.name
                // The request carries the chosen link, the encoded data URL and the public and
                // writable flags from info; the response's url is the public link used below.
                val responseAddDataShares = DataShareClient.create(activity).addDataShare(
                    DataShareClient.createRequest(
                        name,
                        link,
                        importString,
                        info.isPublic,
                        info.isWritable
                    )
                ).blockingGet()
                progressDialogHelper?.dismiss()
                val typeName = importable.typeName
                val dialog = showDialog(
                    MessageDialog(
                        activity,
                        R.string.button_label_done,
                        ResourceUtils.getString(activity, R.string.dc_data_successfully_shared, typeName, name),
                        R.string.plugin_open,
                        R.string.ml_copy,
                        R.string.word_share
                    )
                ).blockingGet()
                val newPublicLink = responseAddDataShares.url
                // The new link is saved before the button is handled, so it is kept even if the
                // dialog is closed; exportData later writes it onto project 0.
                Storage.getPrefs(activity).edit().putString(fullShareLinkKey, newPublicLink).apply()
                // Closing the dialog (done) takes no further action.
                if (dialog.isCancelled) return@runAsync
                // Positive opens the link, negative copies it and neutral shares it as text.
                if (dialog.isPositive)
                    DeviceInfo.openUrl(activity, newPublicLink)
                else if (dialog.isNegative)
                    DeviceInfo.copyToClipboard(activity, newPublicLink)
                else if (dialog.isNeutral) {
                    shareTextLink(activity, newPublicLink, importable)
                }
            }
            else {
                showDialog(
                    MessageDialog(
                        activity,
                        R.string.word_error,
                        "No data to share",
                        R.string.button_label_ok
                    )
                ).blockingGet()
            }
        } catch (e: Exception) {
            runOnMain {
                Storage.showToast(activity, e.message)
            }
        } finally {
            progressDialogHelper?.dismiss()
        }
        }
}

/**
 * Preference key for the last public share link written by shareData and read by exportData.
 */
val fullShareLinkKey get() = "fulldatasharelink"
/**
 * Resolves an incoming link through DataShareClient and imports from the resolved URL. A null from
 * fetchLink falls back to the original link, and an exception from it becomes an error result.
 */
fun importFromUrlIntent(context: Activity): Single<ActionResult> = singleFrom {
    val progressDialogHelper =
        ProgressDialogHelper.createForContext(context, R.string.dc_checking_tasker_link)
    val link = context.intent?.data?.toString() ?: run {
        progressDialogHelper?.dismiss()
        return@singleFrom ErrorResult("No data to import")
    }
    var url = link
    val dataShareClient = DataShareClient.create(context)
    // Sign-in is attempted when signed out, but its outcome is not checked before the link is
    // fetched.
    if (!SignInProvider.isSignedIn(context)) {
        SignInProvider.signIn(context, false).blockingGet()
    }

    val shareLinkData = try {
        DataShareClient.fetchLink(context, url, false, dataShareClient)
    } catch (e: Exception) {
        progressDialogHelper?.dismiss()
        return@singleFrom ResultFactory.errorResult(ExceptionError(e))
    }
    if (shareLinkData != null) {
        url = shareLinkData.url
    }
    progressDialogHelper?.dismiss()
    val result = importWith(context) {
        // 0: unfiled project index
        unwrapImportResult(context) { importFromUrl(context, url, 0) }
    }.blockingGet()
    // Stats are updated only for a successful import of a link that fetchLink resolved.
    if (result.isSuccess && shareLinkData != null) {
        dataShareClient.updateStats(shareLinkData.key, shareLinkData.id, false, true).blockingGet()
    }
    result
}

/**
 * A follow-up prompt after import: label is the question, action runs on yes and the optional
 * alternate runs when the prompt is cancelled.
 */
class DialogAction(val label: String, val action: () -> Unit, val alternate: (() -> Unit)? = null)
