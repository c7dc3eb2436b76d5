package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds projects' profiles, contexts, tasks and scenes by name. The chosen hit is kept for the
 * caller (getLastResult) and the screen answers RESULT_OK.
 */
public class Search extends Activity {

    private static SearchResult lastResult = null;

    public static SearchResult getLastResult() {
        return lastResult;
    }

    public static void clear(Context context) {
        lastResult = null;
    }

    private final List<List<Object>> hits = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        ListView results = (ListView) findViewById(R.id.results);
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> {
            lastResult = new SearchResult(hits.get(position));
            setResult(RESULT_OK);
            finish();
        });
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                find(s.toString().trim().toLowerCase());
            }
        });
    }

    private void find(String text) {
        hits.clear();
        labels.clear();
        if (text.length() > 0) {
            BackupFileStore data = BackupFileStore.get(this);
            for (int p = 0; p < data.getProjectCount(); p++) {
                Project project = data.getProject(p);
                for (Profile profile : data.getProfilesInProject(p)) {
                    if (matches(profile, text))
                        add(profile.getName(), project, profile);
                    for (int slot = 0; slot < ProfileContext.SLOT_COUNT; slot++) {
                        ProfileContext context = profile.getContext(slot);
                        if (context != null && context.hasName() && context.getName().toLowerCase().contains(text))
                            add(context.getName(), project, profile, context);
                    }
                }
                for (Task task : data.getTasks(p, Task.SortOrder.Alpha))
                    if (matches(task, text))
                        add(task.getName(), project, task);
                for (Scene scene : data.getScenes(p, Scene.SortOrder.Alpha))
                    if (matches(scene, text))
                        add(scene.getName(), project, scene);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(ListItem item, String text) {
        return item.hasName() && item.getName().toLowerCase().contains(text);
    }

    private void add(String label, Object... path) {
        hits.add(new ArrayList<>(Arrays.asList(path)));
        labels.add(label);
    }
}
