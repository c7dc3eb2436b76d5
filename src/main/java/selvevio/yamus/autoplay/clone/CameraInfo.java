package selvevio.yamus.autoplay.clone;

import android.hardware.Camera;

/**
 * The cameras of the device.
 */
public class CameraInfo {
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }
}
