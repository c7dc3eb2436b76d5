package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * The JavaScript of the script actions: JavaScriptlet (129) holds the code, JavaScript (131)
 * names a file.
 */
public class ScriptActions {
    private static final String[] DIALOG_FUNCTIONS = {"alert", "prompt", "confirm"};

    public static String getScriptFromAction(Context context, Action action, Bundle localVars) {
        String arg = action.getStringArg(0).getValue();
        if (action.getCode() != 131)
            return arg;
        String text = Storage.readFile(new File(VariableExpander.expand(context, arg, localVars)));
        return text == null ? "" : text;
    }

    public static boolean scriptHasDialogs(String script) {
        for (String f : DIALOG_FUNCTIONS) {
            if (ScriptUtil.scriptHasFunction(script, f))
                return true;
        }
        return false;
    }
}
