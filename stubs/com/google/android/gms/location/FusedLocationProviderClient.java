package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play services' fused location provider: it fuses the device's own location
 * providers (GPS and network for high accuracy, network for the others), passing on each fix that
 * is not older and less accurate than the last one passed on.
 */
public final class FusedLocationProviderClient {
    private static final Map<LocationCallback, LocationListener> listeners = Collections.synchronizedMap(new WeakHashMap<>());
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.manager = context.getSystemService(LocationManager.class);
    }

    private List<String> providersFor(int priority) {
        List<String> providers = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.retainAll(this.manager.getProviders(true));
        return providers;
    }

    /**
     * Throws SecurityException without the location permission.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private Location last;

            @Override
            public void onLocationChanged(Location location) {
                if (last != null && location.getTime() < last.getTime() && location.getAccuracy() > last.getAccuracy()) {
                    return;
                }
                last = location;
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, listener);
        for (String provider : providersFor(request.getPriority())) {
            this.manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, looper);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            this.manager.removeUpdates(listener);
        }
    }

    /**
     * The newest last known fix of the device's providers, or null, in a Task that is complete.
     */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : this.manager.getProviders(true)) {
            Location location = this.manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }
}
