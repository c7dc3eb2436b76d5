package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.provider.Settings;

import kotlin.jvm.functions.Function1;

/**
 * Works out the sysui_nav_bar value to write: "start;center;end" groups of buttons, where a group
 * left empty keeps the one the navigation bar has now.
 */
public final class NavigationBarTasks {
    private static final String KEY = "sysui_nav_bar";
    private static final String[] DEFAULT_GROUPS = {"left[.5W],back[1WC]", "home", "recent[1WC],right[.5W]"};
    private final Context context;

    public NavigationBarTasks(Context context) {
        this.context = context;
    }

    /**
     * Null (back to the system's own bar) for a null value; replaceVariables fills in variables.
     */
    public final String resolveValue(String value, Function1<String, String> replaceVariables) {
        if (value == null) {
            return null;
        }
        String[] wanted = replaceVariables.invoke(value).split(";", -1);
        String current = Settings.Secure.getString(this.context.getContentResolver(), KEY);
        String[] now = current != null && current.split(";", -1).length == 3 ? current.split(";", -1) : DEFAULT_GROUPS;
        StringBuilder resolved = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String group = i < wanted.length ? wanted[i].trim() : "";
            resolved.append(i > 0 ? ";" : "").append(group.length() > 0 ? group : now[i]);
        }
        return resolved.toString();
    }
}
