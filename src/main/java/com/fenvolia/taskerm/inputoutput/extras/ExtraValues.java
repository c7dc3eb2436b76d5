package com.fenvolia.taskerm.inputoutput.extras;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.inputoutput.OutputsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Variables that go with an event besides those of its output object.
 */
public final class ExtraValues {
    public static final Companion Companion = new Companion();

    private final Map<String, String> values = new LinkedHashMap<>();

    public final ExtraValues put(String name, String value) {
        this.values.put(name, value);
        return this;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The output object's variables and the extra values as name -> value strings, added to
         * into (a new bundle by default), each name with prefix in front of it after the '%'.
         */
        public final Bundle toBundle(Context context, Object output, ExtraValues extraValues, Bundle into, String prefix) {
            Map<String, String> variables = OutputsHelper.getVariables(output);
            if (extraValues != null) {
                variables.putAll(extraValues.values);
            }
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                String name = variable.getKey();
                into.putString(prefix.length() == 0 ? name : "%" + prefix + name.substring(1), variable.getValue());
            }
            return into;
        }

        // Default-arguments bridge: bit 8 gives a new bundle, bit 16 no prefix.
        public static Bundle toBundle$default(Companion companion, Context context, Object output, ExtraValues extraValues, Bundle into, String prefix, int mask, Object marker) {
            if ((mask & 8) != 0) {
                into = new Bundle();
            }
            if ((mask & 16) != 0) {
                prefix = "";
            }
            return companion.toBundle(context, output, extraValues, into, prefix);
        }
    }
}
