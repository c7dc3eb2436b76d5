package selvevio.yamus.autoplay.clone;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.maps.MapView;

/**
 * The view of a map element: it keeps the map type, centre and zoom and passes the activity's
 * lifecycle on to the map.
 */
public class MyMapView extends MapView {

    public enum MapLifecycleEvent {
        Resume,
        Pause,
        Destroy,
        LowMemory
    }

    private int mapType;
    private String centre = "";
    private int zoom;

    public MyMapView(Context context) {
        super(context);
    }

    /**
     * Maps draw with OpenGL ES 2; a device whose system reports an older version cannot show them
     * (one that reports no version is not held back).
     */
    public static boolean hasRomBug(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int version = am == null ? 0 : am.getDeviceConfigurationInfo().reqGlEsVersion;
        return version != 0 && version < 0x20000;
    }

    public void dispatch(MapLifecycleEvent event) {
        switch (event) {
            case Resume:
                onResume();
                break;
            case Pause:
                onPause();
                break;
            case Destroy:
                onDestroy();
                break;
            default:
                onLowMemory();
                break;
        }
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public void setCentre(String latLong) {
        centre = latLong;
        invalidate();
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    @Override
    protected String getPlaceholderText() {
        String[] types = getResources().getStringArray(R.array.scene_map_types);
        return super.getPlaceholderText() + " " + types[mapType] + (centre.length() > 0 ? " " + centre : "") + " z" + zoom;
    }
}
