package selvevio.yamus.autoplay.clone;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an action type: first its category, then the action. The chosen code is read with
 * getSelectedCode() once the dialog is dismissed; it stays -1 when nothing was chosen.
 */
public class ActionDialog extends Dialog {
    private final ListView list;
    private int selectedCode = -1;
    private boolean runMode;
    private boolean showingActions;
    private boolean fromCategories;

    public ActionDialog(Context context) {
        super(context);
        list = new ListView(context);
        setContentView(list);
    }

    public void setup(boolean newAction, boolean runMode) {
        setup(newAction, runMode, -1);
    }

    /**
     * Opens on the category list, or on the actions of categoryIndex when it is a category. In
     * run mode the flow control actions (If, For, ...) are left out.
     */
    public void setup(boolean newAction, boolean runMode, int categoryIndex) {
        this.runMode = runMode;
        if (categoryIndex >= 0 && categoryIndex <= ActionSpecs.getLastIndex()) {
            fromCategories = false;
            showActions(categoryIndex);
        } else {
            fromCategories = true;
            showCategories();
        }
    }

    public void setSelectedCode(int code) {
        selectedCode = code;
    }

    public int getSelectedCode() {
        return selectedCode;
    }

    private void showCategories() {
        showingActions = false;
        setTitle(R.string.dt_action_category_select);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i <= ActionSpecs.getLastIndex(); i++)
            labels.add(ActionSpecs.getStringResource(getContext().getResources(), ActionSpecs.getOrderedCode(i)));
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> showActions(position));
    }

    private void showActions(int categoryIndex) {
        showingActions = true;
        setTitle(ActionSpecs.getStringResource(getContext().getResources(), ActionSpecs.getOrderedCode(categoryIndex)));
        final List<Integer> codes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int preselect = -1;
        for (int i = 0; i < ActionSpecs.getChildCount(categoryIndex, 2); i++) {
            int code = ActionSpecs.getChildCode(categoryIndex, i, 2);
            if (ActionSpecs.isKnownCode(code) && ActionSpecs.isSpecHidden(code))
                continue;
            if (runMode && ActionSpecs.getSpecCode(code) != null && ActionSpecs.getSpecCode(code) == 105)
                continue;
            if (code == selectedCode)
                preselect = codes.size();
            codes.add(code);
            labels.add(ActionSpecs.getLabel(code));
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            selectedCode = codes.get(position);
            dismiss();
        });
        if (preselect != -1)
            list.setSelection(preselect);
    }

    /**
     * Back from an action list goes back to the categories it was opened from.
     */
    @Override
    public void onBackPressed() {
        if (showingActions && fromCategories)
            showCategories();
        else
            super.onBackPressed();
    }
}
