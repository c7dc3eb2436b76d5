/*
 * An immutable value naming one requirement of an item. Each factory fills only the field that
 * matters for its kind: taskId stays -1, or name stays null. equals and hashCode compare all three
 * fields, so two requirements for the same permission, app or task collapse into one entry of a
 * Set, as TaskIcon.addPermissions relies on.
 */
package selvevio.yamus.autoplay.clone;

import java.util.Objects;

/**
 * Something an item needs in order to run: an Android permission, an installed app (plugins,
 * icons of other apps) or another task.
 */
public class TaskPermission {
    public enum Kind {
        Permission,
        App,
        Task
    }

    private final Kind kind;
    private final String name;
    private final int taskId;

    private TaskPermission(Kind kind, String name, int taskId) {
        this.kind = kind;
        this.name = name;
        this.taskId = taskId;
    }

    public static TaskPermission forPermission(String permission) {
        // -1 marks that this requirement names no task.
        return new TaskPermission(Kind.Permission, permission, -1);
    }

    public static TaskPermission forApp(String packageName) {
        return new TaskPermission(Kind.App, packageName, -1);
    }

    public static TaskPermission forTask(int taskId) {
        // A task requirement carries no name, so name is null here.
        return new TaskPermission(Kind.Task, null, taskId);
    }

    public Kind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public int getTaskId() {
        return taskId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskPermission))
            return false;
        TaskPermission p = (TaskPermission) o;
        // Objects.equals lets the null names of two task requirements match.
        return kind == p.kind && taskId == p.taskId && Objects.equals(name, p.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, name, taskId);
    }
}
