package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * Why a scene cannot serve an action (e.g. a dialog action's layout lacks an element it needs):
 * a message with its arguments, shown to the user.
 */
public class SceneContent {
    private final int messageRes;
    private final Object[] args;
    private String actionName;

    public SceneContent(int messageRes, Object[] args) {
        this.messageRes = messageRes;
        this.args = args;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getMessage(Context context) {
        String message = ResourceUtils.getString(context, messageRes, args);
        return actionName == null ? message : actionName + ": " + message;
    }

    public void show(Context context) {
        Storage.showError(context, getMessage(context));
    }
}
