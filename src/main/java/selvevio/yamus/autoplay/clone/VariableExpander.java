package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces %variables in a text: local ones (all lower case) from the task's variables, the
 * others from the global store. Variables without a value are left as written.
 */
public class VariableExpander {
    private static final Pattern VAR = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*");

    public static String expand(Context context, String text, Bundle localVars) {
        if (text == null || text.indexOf('%') == -1)
            return text;
        Matcher m = VAR.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group();
            String value;
            if (VarNameUtil.isLocal(name))
                value = localVars == null ? null : localVars.getString(name);
            else
                value = VarNameUtil.getValue(context, name);
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? name : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
