package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cameras support, for the Take Photo action: which camera faces which way, its picture
 * sizes and its flash, focus, scene and white balance modes.
 */
@SuppressWarnings("deprecation")
public final class CameraProxy {
    public enum Setting {Flash, Focus, Scene, White}

    private CameraProxy() {
    }

    /**
     * The index of the camera facing facing (0 back, 1 front), -1 when there is none.
     */
    public static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }

    public static int getCameraIndex(int facing) {
        return findCamera(facing);
    }

    public static Camera open(int index, String tag, String where) {
        try {
            return Camera.open(index);
        } catch (RuntimeException e) {
            Log.warn(tag, where + ": " + e);
            return null;
        }
    }

    private static List<String> sizes(List<Camera.Size> sizes) {
        List<String> names = new ArrayList<>();
        if (sizes != null)
            for (Camera.Size size : sizes)
                names.add(size.width + "x" + size.height);
        return names;
    }

    /**
     * The picture sizes as WIDTHxHEIGHT; largestFirst sorts them by area, largest first.
     */
    public static List<String> getPictureSizes(Camera camera, boolean largestFirst) {
        List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
        if (largestFirst && list != null)
            list.sort((a, b) -> b.width * b.height - a.width * a.height);
        return sizes(list);
    }

    /**
     * The picture sizes from smallest to largest; empty without a camera.
     */
    public static String[] getResolutions(Camera camera, boolean largestFirst) {
        if (camera == null)
            return new String[0];
        List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
        if (list != null)
            list.sort((a, b) -> largestFirst ? b.width * b.height - a.width * a.height : a.width * a.height - b.width * b.height);
        return sizes(list).toArray(new String[0]);
    }

    /**
     * The entry of resolutions equal to value (ignoring case and spaces), null when none is.
     */
    public static String matchResolution(String value, String[] resolutions) {
        String wanted = value.replace(" ", "").toLowerCase();
        for (String resolution : resolutions)
            if (resolution.equals(wanted))
                return resolution;
        return null;
    }

    /**
     * The camera's supported values of setting; null without a camera.
     */
    public static List<String> getSupported(Setting setting, Camera camera, boolean withUnknown) {
        if (camera == null)
            return null;
        Camera.Parameters params = camera.getParameters();
        List<String> values;
        switch (setting) {
            case Flash:
                values = params.getSupportedFlashModes();
                break;
            case Focus:
                values = params.getSupportedFocusModes();
                break;
            case Scene:
                values = params.getSupportedSceneModes();
                break;
            default:
                values = params.getSupportedWhiteBalance();
                break;
        }
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /**
     * The labels of items: modes[i] is shown as the string labels[i]; unknown modes as themselves.
     */
    public static List<String> labelsFor(Resources res, List<String> items, String[] modes, int[] labels) {
        List<String> result = new ArrayList<>();
        for (String item : items) {
            int i = java.util.Arrays.asList(modes).indexOf(item);
            result.add(i == -1 ? item : res.getString(labels[i]));
        }
        return result;
    }

    /**
     * The position in labels of the string label, -1 when it is none of them.
     */
    public static int indexOfLabel(Resources res, String label, int[] labels) {
        for (int i = 0; i < labels.length; i++)
            if (res.getString(labels[i]).equals(label))
                return i;
        return -1;
    }
}
