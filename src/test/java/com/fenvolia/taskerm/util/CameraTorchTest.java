/*
 * Checks that running action 511 with argument 0 set to 2 flips the torch of camera "0" on each
 * run. The TorchStateOnRegister shadow is installed for the whole class, so registering a torch
 * callback also posts the torch's current state to it; the action needs that state before it can
 * choose the opposite one. The test adds one camera with a flash and turns its torch off. It then
 * runs the task twice through GenRobot.runTask and reads the shadow's torch mode after each run.
 */
package com.fenvolia.taskerm.util;

import static com.fenvolia.taskerm.util.GenRobot.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import selvevio.yamus.autoplay.clone.Action;

/** The Torch action's toggle: the torch state is read, then the other one is set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTorchTest.TorchStateOnRegister.class)
public class CameraTorchTest {

    /** As the camera service does, a torch callback is told each torch's state when it is registered. */
    @Implements(CameraManager.class)
    public static class TorchStateOnRegister extends ShadowCameraManager {
        @Implementation
        protected void registerTorchCallback(CameraManager.TorchCallback callback, Handler handler) {
            // The shadow's own registration runs first so the callback stays stored. The state is
            // then posted on the caller's handler rather than called in place, so it arrives on
            // that handler's looper.
            super.registerTorchCallback(callback, handler);
            handler.post(() -> callback.onTorchModeChanged("0", getTorchMode("0")));
        }
    }

    @Test
    public void toggleTurnsTheTorchOnThenOff() throws Exception {
        CameraManager cameras = app().getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ((ShadowCameraManager) Shadow.extract(cameras)).addCamera("0", flash);
        // Starting from a known off state means the first toggle must turn the torch on.
        cameras.setTorchMode("0", false);
        Action toggle = new Action(511);
        toggle.setArg(0, 2);
        assertEquals(Action.ActionStatus.Done, runTask(() -> { }, toggle).getAction(0).getStatus());
        assertTrue(((ShadowCameraManager) Shadow.extract(cameras)).getTorchMode("0"));
        // The same Action object is run again; this time it reads the torch as on and switches it
        // off.
        runTask(() -> { }, toggle);
        assertFalse(((ShadowCameraManager) Shadow.extract(cameras)).getTorchMode("0"));
    }
}
