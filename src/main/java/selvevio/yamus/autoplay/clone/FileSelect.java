package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks a file or a folder. The path field can also be typed in, e.g. to name a file that does not
 * exist yet. The chosen path comes back under "path".
 */
public class FileSelect extends Activity {

    public enum Mode {
        File,
        Dir
    }

    /**
     * @param title the screen title, or null
     * @param start the folder to start in, or a file in it to preselect
     * @param mode whether a file or a folder is chosen
     * @param extension only files ending with this are listed, or null for all
     * @param showHidden also files and folders whose names start with a dot
     * @param newestFirst newest entries first instead of by name
     */
    public static Intent createIntent(String title, String start, Mode mode, String extension, boolean showHidden,
            boolean newestFirst) {
        return new Intent().setClassName("selvevio.yamus.autoplay.clone", FileSelect.class.getName())
                .putExtra("title", title).putExtra("start", start).putExtra("mode", mode.toString())
                .putExtra("ext", extension).putExtra("hidden", showHidden).putExtra("newest", newestFirst);
    }

    private File dir;
    private Mode mode;
    private final List<File> entries = new ArrayList<>();
    private EditText pathField;
    private ListView list;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.file_select);
        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitle(title);
        mode = Mode.valueOf(getIntent().getStringExtra("mode"));
        pathField = (EditText) findViewById(R.id.name);
        list = (ListView) findViewById(R.id.list);

        String startPath = getIntent().getStringExtra("start");
        File start = TextUtils.isEmpty(startPath) ? Environment.getExternalStorageDirectory() : new File(startPath);
        if (start.isDirectory()) {
            showDir(start);
        } else {
            File parent = start.getParentFile();
            showDir(parent != null ? parent : Environment.getExternalStorageDirectory());
            if (mode == Mode.File)
                pathField.setText(start.getPath());
        }

        list.setOnItemClickListener((parent, view, position, id) -> {
            File f = entries.get(position);
            if (f.isDirectory())
                showDir(f);
            else
                pathField.setText(f.getPath());
        });
        findViewById(R.id.button_ok).setOnClickListener(v -> {
            String path = pathField.getText().toString().trim();
            if (path.length() == 0 || (mode == Mode.File && new File(path).isDirectory())) {
                Storage.showWarning(this, R.string.f_select_file);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", path));
            finish();
        });
    }

    private void showDir(File folder) {
        dir = folder;
        if (mode == Mode.Dir)
            pathField.setText(dir.getPath());
        String ext = getIntent().getStringExtra("ext");
        boolean hidden = getIntent().getBooleanExtra("hidden", false);
        entries.clear();
        List<String> labels = new ArrayList<>();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            labels.add("..");
        }
        File[] files = dir.listFiles();
        List<File> found = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        if (getIntent().getBooleanExtra("newest", false))
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        else
            Collections.sort(found, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File f : found) {
            if (!hidden && f.getName().startsWith("."))
                continue;
            if (f.isDirectory() || (mode == Mode.File && (ext == null || f.getName().endsWith(ext)))) {
                entries.add(f);
                labels.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
