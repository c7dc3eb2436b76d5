package com.fenvolia.taskerm.action.system;

import java.util.function.Consumer;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.AeSteps;
import selvevio.yamus.autoplay.clone.MacroEdit;
import selvevio.yamus.autoplay.clone.MacroEditView;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Task;

/** The system and device-setting action tests' editing step: a new action as ActionEdit gives it back to the task editor. */
public final class EditSteps {
    private EditSteps() {
    }

    /** Adds an action of code in a new task's editor, changes it in ActionEdit, accepts it (past a tip); the task editor's copy. */
    public static Action edit(int code, Consumer<ActionEdit> change) {
        MacroEdit tasks = AeSteps.openTaskEditor(-1);
        ActionEdit editor = AeSteps.addAction(tasks, code);
        change.accept(editor);
        AeSteps.up(editor);
        if (!editor.isFinishing()) {
            // A tip was shown first (e.g. on a local variable); the second press saves.
            AeSteps.up(editor);
        }
        AeSteps.deliver(tasks, editor);
        Task task = ((MacroEditView) tasks.findViewById(R.id.task_edit_view)).getSelected();
        return task.getAction(task.getActionCount() - 1);
    }
}
