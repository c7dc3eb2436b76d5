package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * The location context of a profile: a circle given by its centre and radius in metres.
 */
public class LocationContext extends ProfileContext {

    public static final String TYPE_NAME = "Loc";

    private double latitude;
    private double longitude;
    private int radius = 30;

    public LocationContext() {
        super(LOCATION);
    }

    public LocationContext(SceneBundle b) {
        super(LOCATION, b);
        b.expect(TYPE_NAME, 1);
        latitude = Double.parseDouble(b.getString("lat", "0"));
        longitude = Double.parseDouble(b.getString("lon", "0"));
        radius = b.getInt("rad", 30);
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        b.put("lat", Double.toString(latitude));
        b.put("lon", Double.toString(longitude));
        b.put("rad", radius);
        return b;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean contains(double lat, double lon) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, lat, lon, distance);
        return distance[0] <= radius;
    }

    @Override
    public String describe(Context context) {
        return super.describe(context) + String.format(Locale.US, " %.5f,%.5f %dm", latitude, longitude, radius);
    }
}
