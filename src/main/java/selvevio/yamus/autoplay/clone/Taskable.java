package selvevio.yamus.autoplay.clone;

/**
 * A user item that saves itself in bundle form: a task, scene, profile or project.
 */
public interface Taskable extends SceneBundle.Packable {
    SceneBundle pack(int flags);
}
