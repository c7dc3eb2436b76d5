package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The run log: what profiles, tasks and actions did, newest first. Entries are kept in memory by
 * add() and written to runlog.txt by flush(). A tap on an entry answers its kind ("name") and id
 * ("ID") so the caller can show that item.
 */
public class RunLog extends Activity {

    public enum LogKind {
        Profile,
        Task,
        Action
    }

    private static final String FILE = "runlog.txt";
    private static final List<String> pending = new ArrayList<>();

    /** Records one entry, e.g. a task that started. */
    public static synchronized void add(LogKind kind, int id, String text) {
        pending.add(System.currentTimeMillis() + "\t" + kind + "\t" + id + "\t" + text.replace('\n', ' '));
    }

    public static synchronized void flush(Context context) {
        if (pending.isEmpty())
            return;
        StringBuilder sb = new StringBuilder();
        for (String line : pending)
            sb.append(line).append('\n');
        if (Storage.writeFile(sb.toString(), new File(context.getFilesDir(), FILE), true))
            pending.clear();
    }

    private final List<String[]> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        flush(this);
        String text = Storage.readFile(new File(getFilesDir(), FILE));
        List<String> labels = new ArrayList<>();
        if (text != null) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            for (String line : text.split("\n")) {
                String[] parts = line.split("\t", 4);
                if (parts.length < 4)
                    continue;
                entries.add(parts);
                labels.add(format.format(new Date(Long.parseLong(parts[0]))) + "  " + parts[1] + ": " + parts[3]);
            }
        }
        Collections.reverse(entries);
        Collections.reverse(labels);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] entry = entries.get(position);
            setResult(RESULT_OK, new Intent().putExtra("name", entry[1]).putExtra("ID", Integer.parseInt(entry[2])));
            finish();
        });
        setContentView(list);
    }
}
