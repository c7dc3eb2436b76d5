package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * What a settings activity shows in rows of its own kind, as parallel arrays: check boxes (view id,
 * pref key, default), row labels (view id, text), help buttons (view id, title, text), number
 * fields (view id, int pref key, default) and text fields (view id, string pref key). The number
 * and text fields are loaded and saved here; the activity handles the rest.
 */
public final class SettingsScreen {
    private final Activity activity;

    final int[] checkBoxIds;
    final String[] checkBoxKeys;
    final boolean[] checkBoxDefaults;
    final int[] labelViewIds;
    final int[] labelResIds;
    final int[] helpButtonIds;
    final int[] helpTitleIds;
    final int[] helpTextIds;
    private final int[] numberIds;
    private final String[] numberKeys;
    private final int[] numberDefaults;
    private final int[] textIds;
    private final String[] textKeys;

    SettingsScreen(Activity activity, int[] checkBoxIds, String[] checkBoxKeys, boolean[] checkBoxDefaults,
                   int[] labelViewIds, int[] labelResIds, int[] helpButtonIds, int[] helpTitleIds, int[] helpTextIds,
                   int[] numberIds, String[] numberKeys, int[] numberDefaults, int[] textIds, String[] textKeys) {
        this.activity = activity;
        this.checkBoxIds = checkBoxIds;
        this.checkBoxKeys = checkBoxKeys;
        this.checkBoxDefaults = checkBoxDefaults;
        this.labelViewIds = labelViewIds;
        this.labelResIds = labelResIds;
        this.helpButtonIds = helpButtonIds;
        this.helpTitleIds = helpTitleIds;
        this.helpTextIds = helpTextIds;
        this.numberIds = numberIds;
        this.numberKeys = numberKeys;
        this.numberDefaults = numberDefaults;
        this.textIds = textIds;
        this.textKeys = textKeys;
    }

    /**
     * Shows the stored numbers and texts in the fields that are on screen so far.
     */
    public void load(SharedPreferences prefs) {
        for (int i = 0; i < numberIds.length; i++) {
            EditText edit = (EditText) activity.findViewById(numberIds[i]);

            if (edit != null) edit.setText(Integer.toString(prefs.getInt(numberKeys[i], numberDefaults[i])));
        }

        for (int i = 0; i < textIds.length; i++) {
            EditText edit = (EditText) activity.findViewById(textIds[i]);

            if (edit != null) edit.setText(prefs.getString(textKeys[i], ""));
        }
    }

    /**
     * Puts each text field, and each number field that holds a number; a number field left empty
     * or not a number keeps the stored value.
     */
    public void save(SharedPreferences.Editor editor) {
        for (int i = 0; i < numberIds.length; i++) {
            EditText edit = (EditText) activity.findViewById(numberIds[i]);

            if (edit != null) {
                try {
                    editor.putInt(numberKeys[i], Integer.parseInt(edit.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    // not a number: nothing to store
                }
            }
        }

        for (int i = 0; i < textIds.length; i++) {
            EditText edit = (EditText) activity.findViewById(textIds[i]);

            if (edit != null) editor.putString(textKeys[i], edit.getText().toString().trim());
        }
    }
}
