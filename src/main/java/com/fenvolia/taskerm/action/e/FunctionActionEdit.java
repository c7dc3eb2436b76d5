/*
 * Edit helper for the function action. Argument 1 holds a call text built here: the user picks a
 * FunctionBase, answers one dialog per declared input, and the answers are joined as
 * ClassName(a,b). Any change to argument 1 refreshes argument 0, which is hidden whenever the
 * parsed functions declare no outputs. addOutputs appends those outputs to the base ones. Every
 * dialog is awaited with blockingGet, which is why the flow runs inside RxHelper.runInBackground.
 */
package com.fenvolia.taskerm.action.e;

import com.fenvolia.taskerm.util.AnnotatedProperty;
import com.fenvolia.taskerm.dialog.SelectionDialogArgs;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.dialog.NamedPayload;
import com.fenvolia.taskerm.dialog.SelectionDialogResult;
import com.fenvolia.taskerm.function.FunctionArgs;
import com.fenvolia.taskerm.function.FunctionBase;
import com.fenvolia.taskerm.function.FunctionBaseKt;
import com.fenvolia.taskerm.function.FunctionInput;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.rx.RxHelper;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ErrorInfo;
import selvevio.yamus.autoplay.clone.ResourceUtils;
import com.fenvolia.taskerm.util.Result;

import java.util.Map;

public final class FunctionActionEdit extends ConfigurableActionHelper<FunctionActionInput> {

    @Override
    public boolean isArgSupported(int target) {
        // Only the function argument gets a picker.
        return target == 1;
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, FunctionActionInput input) {
        // Lets the user pick a function, asks for each of its inputs and writes the resulting call into the function field
        RxHelper.runInBackground(() -> {
            try {
                // Blocks until the selection dialog closes, listing each function by its name.
                // getSelected yields null on cancel.
                FunctionBase base = (FunctionBase) ((SelectionDialogResult) DialogsKt.showSelectionDialog(new SelectionDialogArgs(getActionEdit(),
                        R.string.pl_function, FunctionBase.Companion.getAll(), true,
                        (Function1) item -> new NamedPayload(((FunctionBase<?, ?>) item).getName(getActionEdit()), null, 2, null),
                        true)).blockingGet()).getSelected();
                // A cancelled pick leaves argument 1 unchanged.
                if (base == null) {
                    return Unit.INSTANCE;
                }
                // Inputs are sorted by FunctionInputComparator, so the order is stable, and joined
                // with "," and no prefix, suffix or limit. For example, class Foo with answers x
                // and true yields Foo(x,true).
                StringBuilder builder = new StringBuilder(base.getClass().getSimpleName()).append("(")
                        .append(CollectionsKt.joinToString(CollectionsKt.sortedWith(base.getPropertiesAndAnnotations(),
                        new FunctionInputComparator()), ",", "", "", -1, "...", (Function1) item -> {
                            AnnotatedProperty property = (AnnotatedProperty) item;
                            // The getter's return type picks the dialog, and the annotation's
                            // explanation resource supplies the prompt text.
                            Class<?> type = property.getGetter().getReturnType();
                            String explanation = ResourceUtils.getString(getActionEdit(), ((FunctionInput) property.getAnnotation()).explanationResId());
                            // AppBasic inputs use the app picker. A missing selection throws,
                            // which aborts the join and reaches the catch, so argument 1 is not
                            // set.
                            if (AppBasic.class.equals(type)) {
                                Result<String, ErrorInfo> app = (Result) DialogsKt.pickApp(getActionEdit()).blockingGet();
                                if (app != null) {
                                    String selectedApp = app.getValue();
                                    if (selectedApp != null) {
                                        return selectedApp;
                                    }
                                }
                                throw new RuntimeException("No app selected");
                            }
                            CharSequence sequence;
                            // Both Boolean and boolean inputs become the string true or false from
                            // a yes/no dialog.
                            if (Boolean.class.equals(type) || boolean.class.equals(type)) {
                                sequence = String.valueOf(((DialogResult) DialogsKt.showYesNoDialog(getActionEdit(), R.string.pl_function, explanation).blockingGet()).isPositive());
                            } else {
                                String text = ((DialogResult) DialogsKt.showTextInput(getActionEdit(), explanation, null).blockingGet()).getText();
                                // A null text aborts the whole build like a missing app, while an
                                // empty string is accepted as the value.
                                if (text == null) {
                                    throw new RuntimeException("No text entered");
                                }
                                sequence = text;
                            }
                            return sequence;
                        })).append(")");
                // Reached only after every input has an answer.
                setArgument(1, builder.toString());
            } catch (Throwable e) {
                // Reports any throwable, including the deliberate RuntimeExceptions above.
                RxHelper.handleError(getActionEdit(), e);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
        // Refreshes the output variables when the function changes
        return MapsKt.mapOf(new Pair<Integer, Function1<String, Unit>>(Integer.valueOf(1), text -> {
            getActionEdit().updateArgVisibility(new int[]{0});
            return Unit.INSTANCE;
        }));
    }

    public FunctionActionEdit(ActionEdit actionEdit, FunctionAction actionBase) {
        super(actionEdit, (ActionBase) actionBase);
    }

    @Override
    public void addOutputs(Context context, FunctionActionInput input, OutputVariables outputs) {
        super.addOutputs(context, input, outputs);
        outputs.addAll(getFunctionOutputs(input));
    }

    /**
     * Parses the function text into calls and adds each resolved function's output class. An
     * exception for one call is swallowed, so the other calls still contribute their outputs.
     */
    private final OutputVariables getFunctionOutputs(FunctionActionInput input) {
        OutputVariables outputFromFunctions = new OutputVariables();
        for (FunctionArgs action : FunctionBaseKt.getFunctionArgs(input.getFunction())) {
            try {
                OutputsHelper.addFromClass(outputFromFunctions, getActionEdit(), FunctionBase.Companion.get(action).getOutputClass());
            } catch (Exception e) {
            }
        }
        return outputFromFunctions;
    }

    @Override
    public boolean isArgHidden(int index) {
        // Recomputes the outputs on each call. Index 0 is hidden when the list is empty, and no
        // other index is hidden here.
        return index == 0 ? getFunctionOutputs(getInput()).size() == 0 : false;
    }
}
