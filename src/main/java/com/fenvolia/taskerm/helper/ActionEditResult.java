package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Storage;

import android.content.Context;

import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.configurable.ConfigurableBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The edit part of one configurable (an action, event or state type) inside its editor. The
 * editor's screen helper makes it for the code being edited and asks it, through the hooks below,
 * which arguments it picks itself, which it hides, and what happens when one changes. Its input is
 * the configurable's typed input, read from the editor's current values.
 */
public abstract class ActionEditResult<THasArgs extends HasArgs, TInput, TEdit extends HasArgsEdit> implements HelperHasArgsEdit {
    private final TEdit edit;
    private final Configurable configurable;
    private THasArgs item;
    private HasArgsEditHelper screenHelper;

    public ActionEditResult(TEdit edit, Configurable configurable) {
        this.edit = edit;
        this.configurable = configurable;
    }

    public final TEdit getEdit() {
        return edit;
    }

    public final Configurable getConfigurable() {
        return configurable;
    }

    public final THasArgs getItem() {
        return item;
    }

    final void setScreenHelper(HasArgsEditHelper helper) {
        screenHelper = helper;
    }

    /**
     * The editor (re)drew item: all of it when shownArg is null, else that argument's row.
     */
    public void setConfigurable(THasArgs item, Integer shownArg) {
        this.item = item;
    }

    /**
     * The edit part was made for its code; the item is about to be shown.
     */
    public void onStart() {
    }

    /**
     * The configurable's input with every argument as the editor currently shows it.
     */
    @SuppressWarnings("unchecked")
    public TInput getInput() {
        ConfigurableBase<TInput, ?, ?, ?, ?> base = (ConfigurableBase<TInput, ?, ?, ?, ?>) configurable;
        if (item == null)
            return base.createDefaultInput();
        return base.toInput((index, type) -> screenHelper.getArgValue(item, index, type));
    }

    /**
     * True when this part picks the value of argument index itself (its pick button shows).
     */
    public boolean isArgSupported(int index) {
        return false;
    }

    /**
     * The pick button of args.getIndex() was pressed.
     */
    public void onArgsSelected(IndexedHasArgs<THasArgs> args, HasArgsEditHelper screenHelper, TInput input) {
    }

    public boolean isArgHidden(int index) {
        return false;
    }

    /**
     * True when argument index must not be left empty.
     */
    public boolean isArgRequired(int index) {
        return false;
    }

    /**
     * A spinner or slider of argument index changed to value.
     */
    public void onArgChanged(int index, int value) {
    }

    /**
     * The check box of argument index changed; false when the change is not accepted.
     */
    public boolean onCheckboxChanged(int index, boolean checked) {
        return true;
    }

    /**
     * Callbacks run with the new text when the text of their argument changes.
     */
    public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
        return Collections.emptyMap();
    }

    /**
     * Adds the output variables running with input gives: those of the output class the input
     * names with a getOutputClass() method, if it has one.
     */
    public void addOutputs(Context context, TInput input, OutputVariables outputs) {
        try {
            Object outputClass = input.getClass().getMethod("getOutputClass").invoke(input);
            if (outputClass instanceof Class)
                OutputsHelper.addFromClass(outputs, context, (Class<?>) outputClass);
        } catch (NoSuchMethodException e) {
            // This input declares no outputs.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The unit shown after the value of a slider argument, null for none.
     */
    public String getUnit(int index) {
        return null;
    }

    /**
     * The arguments that hold file paths the action writes, whose folders must be reachable.
     */
    public Integer[] getArgValues() {
        return null;
    }

    /**
     * True when checking argument index needs root.
     */
    public boolean needsRoot(int index) {
        return false;
    }

    /**
     * Every required argument must have a value; the first empty one is reported. A bundle
     * argument (output variables) has no field to give it one, so it is not asked for.
     */
    public boolean validate() {
        if (item == null)
            return true;
        for (int i = 0; i < item.getArgCount(); i++) {
            if (isArgRequired(i) && !isArgHidden(i) && item.getArgType(i) != 5) {
                Object value = screenHelper.getArgValue(item, i, String.class);
                if (value == null || value.toString().length() == 0)
                    return Storage.showError(edit, R.string.f_need_value, Storage.getText(edit.argLabels[i]));
            }
        }
        return true;
    }

    /**
     * Sets the text of argument index in the editor.
     */
    public void setArgument(int index, String value) {
        edit.setArg(index, value);
    }

    public void setArgValue(int index, String value) {
        setArgument(index, value);
    }

    /**
     * Runs single with the editor's subscriptions; onSuccess may be null.
     */
    public <T> void subscribe(Single<T> single, Consumer<T> onSuccess) {
        if (onSuccess == null)
            screenHelper.subscribe(single);
        else
            screenHelper.subscribe(single, onSuccess);
    }
}
