/*
 * Holds the output values for one fingerprint gesture: the raw gesture code and a readable name.
 * The name is resolved once, from the given context, when the object is built. The annotations
 * expose both getters as output variables under the "fp" prefix. The code needs API 26 because it
 * switches on FingerprintGestureController constants.
 */
package com.fenvolia.taskerm.event.hardware;

import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT;
import static android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP;

import selvevio.yamus.autoplay.clone.R;

import android.annotation.TargetApi;
import android.content.Context;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import selvevio.yamus.autoplay.clone.ResourceUtils;

@TargetApi(26)
@TaskerOutputObject(varPrefix = "fp")
public final class OutputFingerprintGesture {
    private final int code;
    private final String codeName;

    public OutputFingerprintGesture(Context context, int code) {
        this.code = code;
        // The name is resolved in the constructor, so it stays in the language of the context that
        // was passed in, even if the locale changes later.
        codeName = ResourceUtils.getString(context, getGestureCodeResId(this.code), new Object[0]);
    }

    @TaskerOutputVariable(name = "code",
            labelResId = 2131166857, htmlLabelResId = 2131168126)
    public final int getCode() {
        return code;
    }

    @TaskerOutputVariable(name = "name",
            labelResId = 2131167041, htmlLabelResId = 2131168127)
    public final String getCodeName() {
        return codeName;
    }

    /**
     * Maps each of the four swipe constants to its direction string. Any other code, including a
     * combination of directions, falls back to the "unknown" string.
     */
    private static int getGestureCodeResId(int code) {
        switch (code) {
            case FINGERPRINT_GESTURE_SWIPE_LEFT:
                return R.string.pl_left;
            case FINGERPRINT_GESTURE_SWIPE_RIGHT:
                return R.string.pl_right;
            case FINGERPRINT_GESTURE_SWIPE_UP:
                return R.string.word_up;
            case FINGERPRINT_GESTURE_SWIPE_DOWN:
                return R.string.word_down;
        }
        return R.string.word_unknown;
    }
}
