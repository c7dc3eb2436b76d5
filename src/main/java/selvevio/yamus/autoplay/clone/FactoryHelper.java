package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.FileUtil;

import java.io.File;

/**
 * Exports a task or project as a stand-alone app through the separate app-factory app. That app
 * is asked by intent (ACTION_BUILD) and answers with its own result; it gets the exported data as
 * a file and the keystore to sign the app with.
 */
public final class FactoryHelper {

    public static final String ACTION_BUILD = "selvevio.yamus.autoplay.clone.action.BUILD_APP";
    private static final String EXPORT_FILE = "factory_export.xml";

    private FactoryHelper() {
    }

    public static boolean isInstalled(Context context) {
        return new Intent(ACTION_BUILD).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isAvailable(Context context) {
        return isInstalled(context);
    }

    /** Drops the data file of an earlier export. */
    public static void prepare(Context context) {
        FileUtil.getTempFile(context, EXPORT_FILE).delete();
    }

    /**
     * The data of one project, or of one task in a project of its own (named after the task, with
     * its icon), without anything else.
     */
    public static BackupFileStore createExportData(Context context, BackupFileStore data, Project project, Task task) {
        if (project != null)
            return data.extractProject(project);
        BackupFileStore export = data.extractTask(task);
        Project holder = new Project(task.getName());
        holder.setIcon(task.getIcon());
        holder.addTask(task.getId());
        export.addProject(holder);
        return export;
    }

    /**
     * The build request: the data file, the keystore file (in the app's files folder) with its
     * password, and the certificate alias with its password.
     */
    public static Intent createIntent(Context context, BackupFileStore exportData, String keystoreFile,
            String keystorePassword, String certAlias, String certPassword) {
        File file = FileUtil.getTempFile(context, EXPORT_FILE);
        if (!Storage.writeFile(exportData.toXml(context, 0), file, false))
            return null;
        Intent intent = new Intent(ACTION_BUILD)
                .putExtra("keystore", new File(context.getFilesDir(), keystoreFile).getPath())
                .putExtra("storepass", keystorePassword)
                .putExtra("alias", certAlias)
                .putExtra("keypass", certPassword);
        intent.setData(FileUtil.getUri(file, context, intent));
        return intent;
    }
}
