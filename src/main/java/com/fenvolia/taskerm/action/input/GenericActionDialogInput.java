/*
 * Shows a text-input dialog for an action and turns the user's answer into an ActionResult. The
 * instance keeps its settings in final fields and is Parcelable, so writeToParcel and
 * DialogInputCreator.createFromParcel must write and read the fields in the same order. onCreate
 * prepares the host window. execute then shows the dialog and blocks until it closes or times out.
 * The shared DialogState flag is set to showing only for the span of execute.
 */
package com.fenvolia.taskerm.action.input;

import io.reactivex.Single;

import selvevio.yamus.autoplay.clone.R;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.view.WindowManager;

import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DialogState;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.concurrent.TimeUnit;

public final class GenericActionDialogInput extends GenericActionActivity {
    private final boolean preSelectText;
    private final String text;
    private final String title;
    private final String defaultInput;
    private final Integer inputType;
    private final boolean useHtml;
    private final long timeoutSeconds;

    @Override
    public void onCreate(ActivityGenericAction activityGenericAction) {
        super.onCreate(activityGenericAction);
        // Pan mode shifts the window so the focused input stays visible when the soft keyboard
        // opens, instead of resizing the layout.
        activityGenericAction.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        activityGenericAction.setTheme(R.style.InvisibleNoTranslucentStatusAndNavigation);
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction context) {
        Context contextAppCompat = (Context) context;
        // The flag is raised before any step that can fail, and the finally block clears it on
        // every exit path, including a timeout or error rethrown by blockingGet.
        DialogState.setShowing(contextAppCompat, true);
        try {
            // A null inputType falls back to TYPE_NULL instead of failing when it is unboxed.
            int inputTypeInt = inputType != null ? (int) inputType : InputType.TYPE_NULL;
            // The two booleans are folded into one flags int for showTextInput. For example,
            // preSelectText true and useHtml false gives TYPE_TEXT_FLAG_CAP_SENTENCES alone, while
            // both false gives 0.
            int flags = (preSelectText ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0);
            if (useHtml) flags |= 4;
            // blockingGet holds the calling thread until the dialog's Single emits. If no answer
            // arrives within timeoutSeconds, timeout makes it fail with a TimeoutException.
            // blockingGet rethrows that as an unchecked exception, so execute throws rather than
            // returning an error result.
            DialogResult okCancelDialogResult = (DialogResult) DialogsKt.showTextInput((Activity) context,
                    title, defaultInput,
                    true,
                    text, flags, inputTypeInt)
                    .timeout(timeoutSeconds, TimeUnit.SECONDS)
                    .blockingGet();
            // Any non-positive answer becomes an error result with the text Cancelled, and the
            // entered text is never read.
            if (!okCancelDialogResult.isPositive()) {
                ActionResult stringErrorResult = ResultFactory.stringErrorResult("Cancelled");
                Single<ActionResult> cancelReturn = Single.just(stringErrorResult);
                return cancelReturn;
            }
            final String enteredText = okCancelDialogResult.getText();
            // A positive answer with null text is still reported as the No Input error. An empty
            // string is non-null, so it counts as success.
            if (enteredText != null) {
                ActionResult successResult = ResultFactory.successResult(enteredText);
                Single<ActionResult> validReturn = Single.just(successResult);
                return validReturn;
            } else {
                ActionResult stringErrorResult = ResultFactory.stringErrorResult("No Input");
                Single<ActionResult> noInputReturn = Single.just(stringErrorResult);
                return noInputReturn;
            }
        } finally {
            DialogState.setShowing(contextAppCompat, false);
        }
    }




    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel: title, text, defaultInput, a presence
     * flag, the inputType value only when it is non-null, the two booleans as 0/1 ints, then
     * timeoutSeconds. For example, a null inputType writes a single 0 and no value after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(defaultInput);
        if (inputType != null) {
            parcel.writeInt(1);
            parcel.writeInt(inputType);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(useHtml ? 1 : 0);
        parcel.writeInt(preSelectText ? 1 : 0);
        parcel.writeLong(timeoutSeconds);
    }

    public GenericActionDialogInput(String title,
                                    String text,
                                    String defaultInput,
                                    Integer inputType,
                                    boolean useHtml,
                                    boolean preSelectText,
                                    long timeoutSeconds) {
        super("ActionDialogInput");
        this.title = title;
        this.text = text;
        this.defaultInput = defaultInput;
        this.inputType = inputType;
        this.useHtml = useHtml;
        this.preSelectText = preSelectText;
        this.timeoutSeconds = timeoutSeconds;
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final String getDefaultInput() {
        return defaultInput;
    }

    public final Integer getInputType() {
        return inputType;
    }

    public final boolean getUseHtml() {
        return useHtml;
    }

    public final boolean getPreSelectText() {
        return preSelectText;
    }

    public final long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Parcelable looks up this static field to rebuild instances; it creates them through
     * DialogInputCreator.
     */
    public static final Parcelable.Creator CREATOR = new DialogInputCreator();


    public static final class DialogInputCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the reads follow the written order. The
            // second readInt runs only when the presence flag is non-zero, so a null inputType
            // consumes one int, not two.
            return new GenericActionDialogInput(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? parcel.readInt() : null, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readLong());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionDialogInput[size];
        }
    }

}
