package com.fenvolia.taskerm.action.input;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The navigation bar last applied: the value written to the setting and the groups it came from.
 */
public final class NavigationBarStore {
    private static final String PREFS = "navigationBar";

    private NavigationBarStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveValue(Context context, String value) {
        prefs(context).edit().putString("value", value).apply();
    }

    public static void saveInput(Context context, NavigationBarArgs input) {
        prefs(context).edit().putString("left", input.getLeft()).putString("center", input.getCenter()).putString("right", input.getRight()).apply();
    }
}
