package selvevio.yamus.autoplay.clone;

/**
 * The modes of the map element control action (code 64), in the order of R.array.map_control_modes.
 */
public final class CameraActions {
    public enum CameraAction {MoveToMarker, MoveToMarkerAnimated, MoveToPoint, MoveToPointAnimated, SetZoom}

    private CameraActions() {
    }
}
