package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;

/**
 * The built-in scenes that the scene actions show (menus, popups, lock, queries). The user may
 * edit one; applying it checks that it still holds the elements its action fills in and puts it
 * in place of a copy on show.
 */
public final class SceneHelper {

    private SceneHelper() {
    }

    public static boolean isSpecial(String name) {
        return Layouts.isBuiltinSceneName(name);
    }

    /**
     * With report, tells the user what the scene lacks for its action.
     */
    public static void applyScene(Context context, String name, boolean report) {
        Scene scene = BackupFileStore.get(context).getScene(name);
        if (scene == null)
            return;
        SceneContent problem = check(context.getResources(), scene);
        if (problem != null && report)
            problem.show(context);
        ActiveScenes.updateScene(context, scene);
    }

    private static SceneContent check(Resources res, Scene scene) {
        String name = scene.getName();
        if (name.equals(Layouts.standardMenuSceneName()) || name.equals(Layouts.iconGridMenuSceneName()))
            return Layouts.checkSceneForAction551(res, scene);
        if (name.equals(Layouts.sceneNameForAction550()))
            return Layouts.checkSceneForAction550(res, scene);
        if (name.equals(Layouts.sceneNameForAction941()))
            return Layouts.checkSceneForAction941(res, scene);
        if (name.equals(Layouts.sceneNameForAction552()))
            return Layouts.checkSceneForAction552(res, scene);
        if (name.equals(Layouts.sceneNameForAction15()))
            return Layouts.checkSceneForAction15(res, scene);
        if (name.equals(Layouts.sceneNameForAction595()))
            return Layouts.checkSceneForAction595(res, scene);
        if (name.equals(Layouts.sceneNameForAction436()))
            return Layouts.checkSceneForAction436(res, scene);
        return null;
    }
}
