package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rows of the variable list: the global variables with their values, narrowed by the tool
 * bar's toggles (prefs "tsIndexed", "tsEmpty", "tsRef") and its filter text.
 */
public class VariableAdapter extends MultiChoiceAdapter {

    /** The tool bar toggles, in the order of their buttons. */
    public enum Toggle {
        Indexed,
        Empty,
        Referenced
    }

    private static final String[] toggleKeys = {"tsIndexed", "tsEmpty", "tsRef"};

    private Context context;
    private LayoutInflater inflater;
    private int project = 0;
    private String filter = "";
    private boolean autoRefresh = true;
    private List<Variable> variables = new ArrayList<>();

    public VariableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Lists the project's variables, also while automatic refreshes are off. */
    public void setData(BackupFileStore data, int project) {
        this.project = project;
        load();
    }

    public void setFilter(String filter) {
        this.filter = filter.toLowerCase();
    }

    /** While off, refresh() keeps the rows as they are. */
    public void setAutoRefresh(boolean on) {
        autoRefresh = on;
    }

    private boolean isOn(Toggle toggle) {
        SharedPreferences prefs = Storage.getPrefs(context);
        return prefs.getBoolean(toggleKeys[toggle.ordinal()], true);
    }

    /**
     * Lists the variables again. Indexed (array element), empty and referenced variables are
     * shown only while their toggle is on; on projects other than the first only referenced ones
     * are ever listed.
     */
    public void refresh() {
        if (autoRefresh)
            load();
    }

    private void load() {
        boolean indexed = isOn(Toggle.Indexed), empty = isOn(Toggle.Empty), referenced = isOn(Toggle.Referenced);
        List<Variable> list = new ArrayList<>();
        for (Map.Entry<String, String> e : new TreeMap<>(VarNameUtil.getGlobalVariables(context)).entrySet()) {
            String name = e.getKey(), value = e.getValue();
            if (!indexed && name.matches(".*[^0-9][0-9]+"))
                continue;
            if (!empty && (value == null || value.length() == 0))
                continue;
            boolean isReferenced = VarNameUtil.isReferenced(context, name);
            if (isReferenced ? !referenced : project != 0)
                continue;
            if (filter.length() > 0 && !name.toLowerCase().contains(filter)
                    && (value == null || !value.toLowerCase().contains(filter)))
                continue;
            list.add(new Variable(name, value));
        }
        variables = list;
        notifyDataSetChanged();
    }

    /** Drops the row of the named variable; true if there was one. */
    public boolean removeVariable(String name) {
        for (int i = 0; i < variables.size(); i++) {
            if (variables.get(i).getName().equals(name)) {
                variables.remove(i);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void release() {
        variables.clear();
        context = null;
        inflater = null;
    }

    @Override
    public int getCount() {
        return variables.size();
    }

    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < variables.size()) ? variables.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.entity_row, parent, false);
        Variable variable = variables.get(position);
        ((TextView) row.findViewById(R.id.name)).setText(VarNameUtil.toDisplayText(context, variable.getName()));
        ((TextView) row.findViewById(R.id.value)).setText(variable.getValue());
        row.findViewById(R.id.icon).setVisibility(View.GONE);
        return row;
    }
}
