package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import b.j_2;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputHelper;
import com.fenvolia.taskerm.inputoutput.TaskerOutputs;
import com.fenvolia.taskerm.util.PermissionText;
import com.fenvolia.taskerm.util.ValueUtil;

import java.util.Map;

/**
 * Editor for HTTP requests. It offers file pickers for arguments 6 and 7, hides the body arguments
 * depending on the method, and declares outputs based on whether a file output is set.
 */
public final class HttpRequestHelper extends ConfigurableActionHelper<HttpRequestInput> {
    public HttpRequestHelper(ActionEdit actionEdit, ActionBase<HttpRequestInput, ?, ?> actionBase) {
        b.f.b.k.b(actionEdit, "actionEdit");
        b.f.b.k.b(actionBase, "actionBase");
        super(actionEdit, actionBase);
    }

    @Override
    public boolean isArgSupported(int argNo) {
        return ValueUtil.isIn(Integer.valueOf(argNo), Integer.valueOf(6), Integer.valueOf(7));
    }

    @Override
    public void onArgsSelected(IndexedHasArgs<Action> args, HelperActivityActionEdit<?, ?, ?, ?, ?> helperActivityActionEdit, HttpRequestInput input) {
        a.b.l lObsMain = null;
        b.f.b.k.b(args, "args");
        b.f.b.k.b(helperActivityActionEdit, "helperActivityActionEdit");
        b.f.b.k.b(input, "input");
        switch (args.getIndex()) {
            case 6:
            case 7:
                // Arguments 6 and 7 both open a file picker. Any other index leaves the observable
                // null, so nothing is subscribed.
                lObsMain = GenericActionActivitySelectFile.SelectFileCompanion.selectFile(GenericActionActivitySelectFile.Companion, (Context) getActionEdit(), null, true, 2, null);
                break;
        }
        if (lObsMain != null) {
            subscribeWithActionEdit(lObsMain, new a.b.d.e_2() {
                @Override
                public void accept(Object value) {
                    String it = (String) value;
                    b.f.b.k.b(it, "it");
                    // The picked path is written back into the same argument that opened the
                    // picker.
                    getActionEdit().setArgText(args.getIndex(), it);
                }
            });
        }
    }

    @Override
    public boolean isArgHidden(int argNo) {
        HttpRequestInput input = getInput();
        // Only arguments 5 and 6 depend on the method. onArgChanged refreshes exactly these when
        // argument 1 changes.
        switch (argNo) {
            case 5:
            case 6:
                // Body related args only apply to methods that send a body
                return !ValueUtil.isIn(input.getMethod(), HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH, HttpMethod.DELETE, HttpMethod.OPTIONS);
            default:
                return false;
        }
    }

    @Override
    public Map<Integer, b.f.a.b_2<String, b.o>> createArgCallbacks() {
        // Editing the text of argument 7 refreshes the visibility of argument 0.
        return b.a.y.a(new j_2(Integer.valueOf(7), new b.f.a.b_2<String, b.o>() {
            @Override
            public b.o invoke(String text) {
                getActionEdit().updateArgVisibility(new int[]{0});
                return b.o.a;
            }
        }));
    }

    @Override
    public void onArgChanged(int argNo, int value) {
        if (argNo == 1) {
            // These are the only arguments whose visibility isArgHidden ties to the method.
            getActionEdit().updateArgVisibility(5, 6);
        }
    }

    @Override
    public void addOutputs(Context context, HttpRequestInput input, TaskerOutputs outputs) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(input, "input");
        b.f.b.k.b(outputs, "outputs");
        super.addOutputs(context, input, outputs);
        // A null or empty file output declares the plain response outputs. Any other value
        // declares the file variant.
        OutputHelper.addFromClass(outputs, context, PermissionText.isNullOrEmpty(input.getFileOutput()) ? HTTPRequestOutput.class : HTTPRequestFileOutput.class, null, null, false, null, 60, null);
    }
}
