/*
 * Drives the HTTP request action's editor: file pickers for args 6 and 7, hiding of args 5 and 6
 * by request method, and output variables that change when the response goes to a file.
 * onArgsSelected opens the file chooser for either supported arg and writes the chosen path back
 * into the same arg through the editor. A change to arg 1 makes the editor recheck args 5 and 6,
 * and isArgHidden decides their visibility from the method in getInput. A text edit on arg 7
 * refreshes arg 0 through the callback map.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import android.text.TextUtils;
import com.fenvolia.taskerm.util.Extensions;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import kotlin.Pair;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;
import com.fenvolia.taskerm.inputoutput.OutputVariables;

import java.util.Map;

public final class HttpRequestHelper extends ConfigurableActionHelper<HttpRequestInput> {
    public HttpRequestHelper(ActionEdit actionEdit, ActionBase<HttpRequestInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public boolean isArgSupported(int argNo) {
        // Args 6 and 7 are exactly the indexes that open a file chooser in onArgsSelected.
        return Extensions.isAnyOf(Integer.valueOf(argNo), Integer.valueOf(6), Integer.valueOf(7));
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HasArgsEditHelper helperActivityActionEdit, HttpRequestInput input) {
        // Stays null for any index other than 6 or 7, and then nothing is subscribed.
        Single lObsMain = null;
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        switch (args.getIndex()) {
            case 6:
            case 7:
                // The action editor is cast to Context for the chooser, and the returned Single
                // emits the chosen path as a String.
                lObsMain = GenericActionActivitySelectFile.selectFile((Context) getActionEdit());
                break;
        }
        if (lObsMain != null) {
            subscribeWithActionEdit(lObsMain, new Consumer() {
                @Override
                public void accept(Object value) {
                    String it = (String) value;
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // Writes the path into whichever of arg 6 or 7 started the selection.
                    getActionEdit().setArgText(args.getIndex(), it);
                }
            });
        }
    }

    @Override
    public boolean isArgHidden(int argNo) {
        HttpRequestInput input = getInput();
        // Only args 5 and 6 depend on the method: any method outside the five listed hides both,
        // and every other arg is always shown.
        switch (argNo) {
            case 5:
            case 6:
                // Body related args only apply to methods that send a body
                return !Extensions.isAnyOf(input.getMethod(), HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH, HttpMethod.DELETE, HttpMethod.OPTIONS);
            default:
                return false;
        }
    }

    @Override
    public Map<Integer, Function1<String, Unit>> createArgCallbacks() {
        // Only arg 7 has a text callback; each edit to it asks the editor to recheck the
        // visibility of arg 0.
        return MapsKt.mapOf(new Pair<>(Integer.valueOf(7), new Function1<String, Unit>() {
            @Override
            public Unit invoke(String text) {
                getActionEdit().updateArgVisibility(new int[]{0});
                return Unit.INSTANCE;
            }
        }));
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        if (argNo == 1) {
            // Keeps args 5 and 6 in step with the method-based rule in isArgHidden.
            getActionEdit().updateArgVisibility(5, 6);
        }
    }

    @Override
    public void addOutputs(Context context, HttpRequestInput input, OutputVariables outputs) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intrinsics.checkParameterIsNotNull(outputs, "outputs");
        super.addOutputs(context, input, outputs);
        // A null or empty file output keeps the plain response outputs; any non-empty value
        // declares the file variant instead.
        OutputsHelper.addFromClass(outputs, context, TextUtils.isEmpty(input.getFileOutput()) ? HTTPRequestOutput.class : HTTPRequestFileOutput.class);
    }
}
