package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one task: its name and its list of actions. A tap on an action opens it in ActionEdit,
 * the add button opens ActionEdit on a new action, and a long press offers moving or deleting.
 * The host activity passes its results on with handleActivityResult.
 */
public class MacroEditView extends LinearLayout {

    /**
     * Told when the task or its actions change, when another task is shown, and when none is.
     */
    public interface Listener {
        void onTaskChanged();

        void onTaskReplaced();

        void onTaskCleared();
    }

    private static int requestCode = -1;

    private Activity activity;
    private Listener listener;
    private Task task;
    private int taskId = -1;
    private ArrayList<String> relevantVariables;
    private String sceneName;
    private ArrayList<String> sceneEntries;
    private TextView nameLabel;
    private EditText nameEdit;
    private ListView actionList;

    public MacroEditView(Context context) {
        super(context);
        build(context);
    }

    public MacroEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.macroedit_view, this, true);
        nameLabel = (TextView) findViewById(R.id.name_header);
        nameEdit = (EditText) findViewById(R.id.name);
        actionList = (ListView) findViewById(R.id.action_list);
        actionList.setOnItemClickListener((parent, view, position, id) -> editAction(position));
        actionList.setOnItemLongClickListener((parent, view, position, id) -> {
            showActionMenu(position);
            return true;
        });
        findViewById(R.id.button_add_action).setOnClickListener(v -> editAction(-1));
    }

    public static boolean handlesRequestCode(int code) {
        return code == requestCode;
    }

    /**
     * labelRes names the name field; code is the request code the action editor is started
     * with.
     */
    public void init(Activity host, Listener taskListener, int labelRes, int code) {
        activity = host;
        listener = taskListener;
        requestCode = code;
        nameLabel.setText(labelRes);
    }

    /**
     * Variables the actions can use besides the global ones (offered by the variable picker).
     */
    public void setRelevantVariableNames(String[] names) {
        relevantVariables = names == null ? null : new ArrayList<>(java.util.Arrays.asList(names));
    }

    /**
     * The scene being edited and its elements, as ActionEdit takes them ("name::dvd::TYPE").
     */
    public void setEditingSceneData(String scene, List<String> entries) {
        sceneName = scene;
        sceneEntries = entries == null ? null : new ArrayList<>(entries);
    }

    /**
     * Shows task (with id taskId); null clears the editor to a new empty task.
     */
    public void setTask(Task newTask, int newTaskId) {
        boolean replaced = task != null;
        task = newTask;
        taskId = newTaskId;
        if (task == null) {
            // a cleared editor holds a new empty task, which saves as "no task"
            task = BackupFileStore.createTask();
            nameEdit.setText("");
            refresh();
            listener.onTaskCleared();
            return;
        }
        nameEdit.setText(task.hasName() ? task.getName() : "");
        refresh();
        if (replaced)
            listener.onTaskReplaced();
    }

    /**
     * The task as edited, with the name from the name field.
     */
    public Task getSelected() {
        if (task != null) {
            String name = Storage.getText(nameEdit).trim();
            task.setName(name.length() == 0 ? null : name);
        }
        return task;
    }

    public int getSelectedID() {
        return task == null ? taskId : task.getId();
    }

    /**
     * The name must be given unless allowUnnamed, and must not be another task's.
     */
    public boolean validate(boolean allowUnnamed) {
        if (task == null)
            return true;
        String name = Storage.getText(nameEdit).trim();
        if (name.length() == 0)
            return allowUnnamed || Storage.showError(activity, R.string.f_need_value, Storage.getText(nameLabel));
        BackupFileStore data = BackupFileStore.get(activity);
        Task other = data.getTaskByName(name);
        if (other != null && other.getId() != task.getId())
            return Storage.showError(activity, R.string.f_duplicate_name, name);
        return true;
    }

    /**
     * Puts the task into the shared store, filed in project (BackupFileStore.NO_PROJECT for none).
     */
    public void store(int project) {
        BackupFileStore.get(activity).addTask(getSelected(), project);
        taskId = task.getId();
    }

    public int getTopAction() {
        return actionList.getFirstVisiblePosition();
    }

    public void setTopAction(int position) {
        actionList.setSelection(position);
    }

    public void release() {
        activity = null;
        listener = null;
        task = null;
    }

    private void refresh() {
        List<String> rows = new ArrayList<>();
        int count = task == null ? 0 : task.getActionCount();
        for (int i = 0; i < count; i++)
            rows.add((i + 1) + ". " + task.getAction(i).describe(getResources(), true));
        actionList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Opens action index in ActionEdit, or a new action for -1.
     */
    public void editAction(int index) {
        if (task == null)
            return;
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < task.getActionCount(); i++)
            if (task.getAction(i).hasLabel())
                labels.add(task.getAction(i).getLabel());
        Intent intent = new Intent(activity, ActionEdit.class)
                .putExtra("noa", task.getActionCount() + (index == -1 ? 1 : 0))
                .putStringArrayListExtra("lbl", labels);
        if (index != -1)
            intent.putExtra("aci", task.getAction(index).pack(0).toBundle()).putExtra("actionindex", index);
        if (relevantVariables != null)
            intent.putStringArrayListExtra(VarNameUtil.EXTRA_VARIABLES, relevantVariables);
        if (sceneName != null)
            intent.putExtra("sc", sceneName).putStringArrayListExtra("el", sceneEntries);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showActionMenu(final int index) {
        String[] items = {getResources().getString(R.string.ml_move_up), getResources().getString(R.string.ml_move_down),
                getResources().getString(R.string.ml_delete)};
        new AlertDialog.Builder(activity)
                .setTitle(task.getAction(index).getName())
                .setItems(items, (dialog, which) -> {
                    if (which == 0 && index > 0)
                        task.moveAction(index, index - 1);
                    else if (which == 1 && index < task.getActionCount() - 1)
                        task.moveAction(index, index + 1);
                    else if (which == 2)
                        task.removeAction(index);
                    refresh();
                    listener.onTaskChanged();
                })
                .show();
    }

    /**
     * An action back from ActionEdit replaces the one it was opened on, or is added at the end.
     */
    public void handleActivityResult(int code, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || task == null)
            return;
        Bundle packed = data.getBundleExtra("actisss");
        if (packed == null)
            return;
        Action action = new Action(new SceneBundle(packed));
        int index = data.getIntExtra("actionindex", -1);
        if (index >= 0 && index < task.getActionCount())
            task.setAction(index, action);
        else
            task.addAction(action);
        refresh();
        listener.onTaskChanged();
    }
}
