package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.widget.EditText;

/**
 * Small jobs the editors hand off: input types, help dialogs, and the editing of a plugin item
 * whose plugin is gone.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void setInputType(EditText edit, int inputType) {
        edit.setInputType(inputType);
    }

    public static void showDialog(Activity activity, int titleRes, int textRes) {
        HelpDialog.show(activity, titleRes, textRes);
    }

    /**
     * A plugin item cannot be edited without its plugin: tells the user which plugin (the name
     * or else the package the item holds in those arguments, else its code) is missing.
     */
    public static void runEditorTask(Activity activity, HasArgs item, DataSource.DataCategory category,
                                     int packageArg, int nameArg) {
        String plugin = String.valueOf(item.getCode());
        if (item.getArgCount() > nameArg && item.getStringArg(nameArg).isSet())
            plugin = item.getStringArg(nameArg).getValue();
        else if (item.getArgCount() > packageArg && item.getStringArg(packageArg).isSet())
            plugin = item.getStringArg(packageArg).getValue();
        Storage.showError(activity, R.string.plugin_not_installed, category.name(), plugin);
    }
}
