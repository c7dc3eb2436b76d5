/*
 * Reads "lat,long" text with range checks, and wraps the provider query so that a failing one
 * counts as disabled.
 */
package selvevio.yamus.autoplay.clone;

import android.location.LocationManager;

/**
 * Latitude,longitude texts and location provider state.
 */
public final class LatLongUtil {
    private LatLongUtil() {
    }

    /**
     * {latitude, longitude} from "lat,long", or null when the text is not a valid position.
     */
    public static double[] parse(String text) {
        if (text == null)
            return null;
        // Exactly one comma is required: "1,2,3" and "1" both give null.
        String[] parts = text.split(",");
        if (parts.length != 2)
            return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            // The bounds are inclusive, so "90,180" is accepted and "90.1,0" is rejected.
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180)
                return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isProviderEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
