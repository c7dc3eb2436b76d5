package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.Storage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.configurable.ConfigurableList;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;

import io.reactivex.functions.Consumer;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The screen helper of an argument editor. For the code being edited it makes the item's own edit
 * part (an ActionEditResult) from the configurable registered under that code, and passes the
 * editor's events to it: a pressed pick button, a changed spinner or text, which rows it hides.
 */
public abstract class HasArgsEditHelper extends ActivityHelper<HasArgsEdit> implements HelperActivityActionEdit<Object, Object, Object, Object, Object>, ActivityActionEdit {
    private ActionEditResult helper;
    private Spinner[] argSpinners;
    private EditText[] argEdits;

    public HasArgsEditHelper(HasArgsEdit activity) {
        super(activity);
    }

    public abstract ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable);

    public abstract ConfigurableList getConfigurableList();

    /**
     * The edit part of the item being edited; null when its code has no registered configurable.
     */
    public final ActionEditResult getHelper() {
        return helper;
    }

    /**
     * Makes the edit part for code, or drops it when no configurable is registered under code.
     */
    @SuppressWarnings("unchecked")
    public void setCode(int code) {
        ConfigurableList list = getConfigurableList();
        if (helper != null && helper.getConfigurable().getCode() == code)
            return;
        helper = list != null && list.hasCode(code) ? createHelper(getActivity(), list.getByCode(code)) : null;
        if (helper != null) {
            helper.setScreenHelper(this);
            onPrepare();
        }
    }

    /**
     * Called once the edit part is made, before the item is shown.
     */
    public Unit onPrepare() {
        helper.onStart();
        return Unit.INSTANCE;
    }

    /**
     * The pick button of argument index was pressed: the edit part picks its value.
     */
    @SuppressWarnings("unchecked")
    public void handleArgSelected(int index) {
        if (helper != null && helper.isArgSupported(index) && helper.getItem() != null)
            helper.onArgsSelected(new IndexedHasArgs(index, helper.getItem()), this, helper.getInput());
    }

    public boolean checkArgEnabled(int index) {
        return helper != null && helper.isArgSupported(index);
    }

    public boolean checkArgVisible(int index) {
        return helper == null || !helper.isArgHidden(index);
    }

    /**
     * Binds the editor's argument spinners and edit fields. A text change runs the edit part's
     * callback for that argument (only for changes the user makes, when userEditsOnly) and then
     * onEdited with the argument index.
     */
    @SuppressWarnings("unchecked")
    public void initArgViews(Spinner[] spinners, EditText[] edits, boolean userEditsOnly, Consumer<Integer> onEdited) {
        argSpinners = spinners;
        argEdits = edits;
        for (int i = 0; i < edits.length; i++) {
            final int index = i;
            edits[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (userEditsOnly && !edits[index].hasFocus())
                        return;
                    if (helper != null) {
                        Map<Integer, Function1<String, Unit>> callbacks = helper.createArgCallbacks();
                        Function1<String, Unit> callback = callbacks == null ? null : callbacks.get(index);
                        if (callback != null)
                            callback.invoke(s.toString());
                    }
                    if (onEdited != null) {
                        try {
                            onEdited.accept(index);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The current value of argument index as the edit part's input wants it: a spinner choice,
     * the text of a shown edit field, or else the item's stored value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getArgValue(HasArgs item, int index, Class<?> type) {
        boolean spinnerShown = argSpinners != null && index < argSpinners.length
                && argSpinners[index].getVisibility() == View.VISIBLE && argSpinners[index].getAdapter() != null;
        boolean editShown = argEdits != null && index < argEdits.length && argEdits[index].getVisibility() == View.VISIBLE;
        String text = editShown ? Storage.getText(argEdits[index]) : null;
        if (type == Integer.class || type == int.class) {
            if (spinnerShown)
                return argSpinners[index].getSelectedItemPosition();
            Integer value = text == null ? null : Storage.parseInteger(text);
            if (value != null)
                return value;
            return index < item.getArgCount() && item.getArgType(index) == 0 && item.getIntArg(index).isSet()
                    ? item.getIntArg(index).getValue() : null;
        }
        if (type == Boolean.class || type == boolean.class)
            return index < item.getArgCount() && item.getArgType(index) == 3 ? item.getBoolArg(index).getValue() : null;
        if (type == String.class) {
            if (text != null)
                return text;
            if (index >= item.getArgCount())
                return null;
            switch (item.getArgType(index)) {
                case 1:
                    return item.getStringArg(index).getValue();
                case 2:
                    return item.getAppArg(index).getPackageName();
                default:
                    return null;
            }
        }
        if (type.isEnum() && spinnerShown) {
            Object[] constants = type.getEnumConstants();
            int position = argSpinners[index].getSelectedItemPosition();
            return position >= 0 && position < constants.length ? constants[position] : null;
        }
        return null;
    }

    /**
     * Runs block in the background.
     */
    public void run(Function0<?> block) {
        runInBackground(block::invoke);
    }

    public void release() {
        helper = null;
        onDestroy();
    }
}
