package selvevio.yamus.autoplay.clone;

import android.content.Context;

import com.fenvolia.taskerm.datashare.export.ShareInfo;

/**
 * An item that can be shared and imported on its own: a task, a profile or a project.
 */
public interface Importable extends Taskable {

    String getName();

    String getTypeName();

    String getDescription(Context context, BackupFileStore data);

    void setConfig(ShareInfo info);
}
