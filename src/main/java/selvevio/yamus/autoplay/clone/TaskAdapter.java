/*
 * Feeds a list view with the tasks of one project. setData fetches the tasks from the
 * BackupFileStore in the given sort order and refreshes the list, and getView fills a recycled or
 * newly inflated entity row with each task's name and icon. release empties the list and drops the
 * context and inflater, so the adapter then reports no rows.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the task list: the named tasks of a project, with their icons.
 */
public class TaskAdapter extends MultiChoiceAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Task> tasks = new ArrayList<>();

    public TaskAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(BackupFileStore data, int project, Task.SortOrder sort) {
        tasks = data.getTasks(project, sort);
        // Only tells the list to redraw after the list reference has been swapped.
        notifyDataSetChanged();
    }

    public void release() {
        tasks.clear();
        context = null;
        inflater = null;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null rather than an exception.
        return (position >= 0 && position < tasks.size()) ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return tasks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.entity_row, parent, false);
        Task task = tasks.get(position);
        ((TextView) row.findViewById(R.id.name)).setText(task.getName());
        // The shared entity row has a value field that task rows never show.
        row.findViewById(R.id.value).setVisibility(View.GONE);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // A null drawable clears a recycled row's icon when this task has none.
        icon.setImageDrawable(task.hasIcon() ? task.getIcon().loadDrawable(context) : null);
        return row;
    }
}
