/*
 * Defines the fingerprint swipe gesture event, which is configured with four direction flags. Each
 * event lazily creates its own FingerprintGestureMonitor and hands it to the framework through
 * getMonitorFactory. The event is marked as always running. When a gesture occurs, matchesInputs
 * compares the flags of the gesture that happened with the flags the user configured.
 */
package com.fenvolia.taskerm.event.hardware;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.helper.EditHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.util.PermissionArgs;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FingerprintGestureEvent extends EventBase {

    // Created on first use
    private final Lazy<FingerprintGestureMonitor> monitor;

    public FingerprintGestureEvent() {
        super(
                new EventSpec(2087, R.string.en_fingerprint_gesture, 40, "fingerprint_gesture",
                        null, null, false, false, 5, R.string.pl_output_variables, "", 1, 3,
                        R.string.pl_left, "", 0, 3,
                        R.string.pl_right, "", 0, 3,
                        R.string.word_up, "", 0, 3,
                        R.string.word_down, "", 0));
        // The lambda captures this, but the monitor is only built once getMonitor is called, which
        // happens after construction has finished.
        monitor = LazyKt.lazy(() -> new FingerprintGestureMonitor(this));
    }

    @Override
    public Integer getActionCode() {
        return 5218;
    }

    @Override
    public Integer getLabelId() {
        return 26;
    }

    /**
     * Returning true marks this event as always running, so the framework does not treat it as one
     * it starts and stops only on demand.
     */
    @Override
    public boolean isAlwaysRunning() {
        return true;
    }

    @Override
    protected boolean matchesInputs(Object configured, Object occurred) {
        return matches((FingerprintGestureInput) configured, (FingerprintGestureInput) occurred);
    }

    /**
     * The first argument holds the configured flags and the second the gesture that occurred. The
     * occurred flags are checked in the order left, right, up, down, and the first one that is
     * true decides which configured flag is returned. For example, if up occurred and the
     * configured up flag is null, the result is false. If no occurred flag is true, nothing
     * matches.
     */
    protected boolean matches(FingerprintGestureInput fingerprintGestureInput, FingerprintGestureInput fingerprintGestureInput2) {
        // Configured flags that are null count as false, so a direction the user never set never
        // matches.
        boolean eventLeft = fingerprintGestureInput.getLeft() != null ? fingerprintGestureInput.getLeft() : false;
        boolean eventRight = fingerprintGestureInput.getRight() != null ? fingerprintGestureInput.getRight() : false;
        boolean eventUp = fingerprintGestureInput.getUp() != null ? fingerprintGestureInput.getUp() : false;
        boolean eventDown = fingerprintGestureInput.getDown() != null ? fingerprintGestureInput.getDown() : false;

        if (Boolean.TRUE.equals(fingerprintGestureInput2.getLeft())) {
            return eventLeft;
        } else if (Boolean.TRUE.equals(fingerprintGestureInput2.getRight())) {
            return eventRight;
        } else if (Boolean.TRUE.equals(fingerprintGestureInput2.getUp())) {
            return eventUp;
        } else if (Boolean.TRUE.equals(fingerprintGestureInput2.getDown())) {
            return eventDown;
        } else
            return false;
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        return getOutputNames(context, (FingerprintGestureInput) input);
    }

    /**
     * Ignores both the context and the input and always returns the permission set for fingerprint
     * gestures. getRequiredPermissions uses this as its result.
     */
    public String[] getOutputNames(Context context, FingerprintGestureInput fingerprintGestureOutput) {
        return PermissionArgs.Companion.forFingerprintGesture();
    }

    @Override
    public Object createDefaultInput() {
        return createArgs();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        return createState();
    }

    public FingerprintGestureTriggerHelper createState() {
        return new FingerprintGestureTriggerHelper(this);
    }

    public FingerprintGestureInput createArgs() {
        return new FingerprintGestureInput(null, null, null, null, null, 31, null);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return createEditHelper((EventEdit) edit);
    }

    public FingerprintGestureEventEdit createEditHelper(EventEdit hasArgsEdit) {
        return new FingerprintGestureEventEdit(hasArgsEdit, this);
    }

    public FingerprintGestureMonitor getMonitor() {
        return monitor.getValue();
    }

    /**
     * Returns the same lazily created monitor that getMonitor returns.
     */
    @Override
    public ItemMonitor getMonitorFactory() {
        return getMonitor();
    }
}
