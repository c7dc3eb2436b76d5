/*
 * Static helpers for edit parts: a list dialog that writes the chosen item ids into one argument
 * as comma-separated text, and a one-time tip shown over the editor.
 */
package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.TipUtil;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pickers and tips shared by the edit parts.
 */
public final class EditHelperBase {
    private EditHelperBase() {
    }

    /**
     * Lets the user check entries of items (one when single) and stores their ids, joined by
     * commas, in argument index. current holds the ids checked at the start, comma separated.
     */
    public static void chooseFromList(final ActionEditResult<?, ?, ?> helper, final List<? extends HasId> items, int title,
                                      final int index, String current, boolean single) {
        HasArgsEdit edit = helper.getEdit();
        // Null or empty current checks nothing; ids must match exactly, so "a,b" checks items a
        // and b, while "a, b" would miss b.
        List<String> checkedIds = current == null || current.length() == 0 ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(current.split(",")));
        String[] labels = new String[items.size()];
        final boolean[] checked = new boolean[items.size()];
        // Becomes the preselected row of the single-choice list; -1 preselects none.
        int firstChecked = -1;
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).toString();
            checked[i] = checkedIds.contains(items.get(i).getId());
            if (checked[i] && firstChecked == -1)
                firstChecked = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(edit).setTitle(title);
        if (single) {
            // In single mode a tap stores that item's id at once and closes the dialog, so no OK
            // button is needed.
            builder.setSingleChoiceItems(labels, firstChecked, (dialog, which) -> {
                helper.setArgument(index, items.get(which).getId());
                dialog.dismiss();
            });
        } else {
            // The listener keeps checked in step with the dialog so OK reads the final state;
            // cancel leaves the argument unchanged.
            builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                StringBuilder ids = new StringBuilder();
                // Ids are joined in list order, not click order; with nothing checked the argument
                // becomes empty.
                for (int i = 0; i < items.size(); i++) {
                    if (checked[i]) {
                        if (ids.length() > 0)
                            ids.append(',');
                        ids.append(items.get(i).getId());
                    }
                }
                helper.setArgument(index, ids.toString());
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Shows the tip textRes once.
     */
    public static void showTip(ActionEditResult<?, ?, ?> helper, int textRes) {
        TipUtil.showTip(helper.getEdit(), 1, textRes, 1);
    }
}
