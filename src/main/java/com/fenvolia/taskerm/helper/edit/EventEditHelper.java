package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.Event;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.configurable.Configurable;
import com.fenvolia.taskerm.dialog.DialogResult;
import com.fenvolia.taskerm.dialog.DialogsKt;
import com.fenvolia.taskerm.event.ActionList;
import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.ActivityHelper;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.nfc.NFCTagTasker;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.PermissionArgs;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Edit helper for events. It builds the per-event helper, binds arg views and handles the squeeze
 * assist setup.
 */
public final class EventEditHelper extends HasArgsEditHelper {
    @Override
    public ActionEditResult createHelper(HasArgsEdit edit, Configurable configurable) {
        return createHelper((EventEdit) edit, (EventBase) configurable);
    }

    @Override
    public com.fenvolia.taskerm.configurable.ConfigurableList getConfigurableList() {
        return (com.fenvolia.taskerm.configurable.ConfigurableList) getEventFactory();
    }

    public ActionList getEventFactory() {
        return EventRegistry.getAllEvents();
    }

    public ActionEditResult<Event, ?, EventEdit> createHelper(EventEdit receiver$0, EventBase<?, ?, ?, ?> configurable) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");
        Intrinsics.checkParameterIsNotNull(configurable, "configurable");
        return configurable.createEditHelper((HasArgsEdit) receiver$0);
    }

    public final void bindArgViews(Spinner[] argSpinners, EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argSpinners, "argSpinners");
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // false here, where the action editor passes true. Mask 8 leaves the fourth argument at
        // its default.
        ActivityHelper.initArgViews$default(this, argSpinners, argEditTextViews, false, null, 8, null);
    }

    /**
     * The getter picks which NFCTagTasker text fills the EditText at index i; the work is handed
     * to run.
     */
    private final void bindTexts(EditText[] argEditTextViews, final int i, final Function1<? super NFCTagTasker, String> getter) {
        run((Function0) new EventEditHelper$bindTexts$1(this, getter, argEditTextViews, i));
    }

    public final void bindFirstTexts(EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        // Index 0 takes the first getter and index 1 the second; the two must stay paired this
        // way.
        bindTexts(argEditTextViews, 0, (Function1) EventEditHelper$bindFirstTexts$1.INSTANCE);
    }

    public final void bindSecondTexts(EditText[] argEditTextViews) {
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        bindTexts(argEditTextViews, 1, (Function1) EventEditHelper$bindSecondTexts$1.INSTANCE);
    }

    public final boolean isAssistGestureEnabled() {
        // Only the exact value "1" counts as enabled. A missing setting reads as null and gives
        // false.
        return Intrinsics.areEqual((Object) Settings.Secure.getString(((EventEdit) getActivity()).getContentResolver(),
                "assist_gesture_any_assistant"), (Object) "1");
    }

    /**
     * Does nothing unless the device model matches and the assist gesture is still off.
     */
    public final void enablePixelSqueezeAssist() {
        String MODEL = Build.MODEL;
        // Case-sensitive substring match on Build.MODEL. A null MODEL skips everything.
        if (MODEL != null && StringsKt.contains$default((CharSequence) MODEL, (CharSequence) "Pixel", false, 2, (Object) null)) {
            if (!isAssistGestureEnabled()) {
                // With write-secure-settings granted, the setting is written directly. Otherwise
                // the user is asked and, on confirm, sent to an explanatory web page.
                if (PermissionArgs.Companion.writeSecureSettings$default(PermissionArgs.Companion, getContext(), 0, 2, null).isGranted()) {
                    Settings.Secure.putString(((EventEdit) getActivity()).getContentResolver(), "assist_gesture_any_assistant", "1");
                    return;
                }
                subscribe(DialogsKt.showOkCancelDialog$default(getActivity(), R.string.en_assist, R.string.dc_pixel_squeeze_assist, null, 8, null),
                        (Consumer) new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onResult((DialogResult) o);
                    }

                    public final void onResult(DialogResult result) {
                        Intrinsics.checkParameterIsNotNull(result, "result");
                        // Cancelling leaves the setting untouched.
                        if (!result.isPositive()) {
                            return;
                        }
                        DeviceInfo.openUrl$default((Context) EventEditHelper.this.getActivity(),
                                "https://www.xda-developers.com/android-q-google-pixel-2-pixel-3-remap-active-edge/", false,
                                false, false, 14, null);
                    }
                });
            }
        }
    }

    public EventEditHelper(EventEdit activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        super(activity);
    }
}
