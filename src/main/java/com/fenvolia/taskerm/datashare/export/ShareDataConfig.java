/*
 * The activity reads the item bundle passed under the data extra and shows the launch-task field
 * only when that bundle's type is a project. On OK it builds a ShareInfo from the form and hands
 * it back as a RESULT_OK bundle under the same extra key.
 */
package com.fenvolia.taskerm.datashare.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import selvevio.yamus.autoplay.clone.Project;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.SceneBundle;

/**
 * Asks how an item is to be shared (link name, public, writable and, for a project, the task to
 * run after import) and returns the answer as a ShareInfo bundle under the data extra.
 */
public final class ShareDataConfig extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_data_config);
        // With no bundle under the extra, item is null, isProject stays false and the launch-task
        // field is hidden.
        Bundle item = getIntent().getBundleExtra(DataShareExportKt.getDataExtraKey());
        boolean isProject = item != null && Project.TYPE_NAME.equals(new SceneBundle(item).getType());
        findViewById(R.id.share_launch_task).setVisibility(isProject ? View.VISIBLE : View.GONE);
        findViewById(R.id.share_ok).setOnClickListener(view -> {
            String link = ((EditText) findViewById(R.id.share_link)).getText().toString().trim();
            // The text is trimmed first, so a link of only spaces counts as empty; returning
            // before setResult keeps the screen open.
            if (link.length() == 0) {
                ((EditText) findViewById(R.id.share_link)).setError(getString(R.string.pl_share_link));
                return;
            }
            String launchTask = ((EditText) findViewById(R.id.share_launch_task)).getText().toString().trim();
            ShareInfo info = new ShareInfo(link, ((CheckBox) findViewById(R.id.share_public)).isChecked(),
                    ((CheckBox) findViewById(R.id.share_writable)).isChecked(), launchTask.length() > 0 ? launchTask : null);
            // The result has to be set before finish so the caller receives it.
            setResult(RESULT_OK, new Intent().putExtra(DataShareExportKt.getDataExtraKey(), info.toSceneBundle().toBundle()));
            finish();
        });
    }
}
