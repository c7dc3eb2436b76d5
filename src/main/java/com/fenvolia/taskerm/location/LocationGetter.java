package com.fenvolia.taskerm.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/**
 * Gets one location fix from the fused location provider: the first that meets every condition
 * of the Args, within their timeout.
 */
public final class LocationGetter {
    private final Context context;

    public LocationGetter(Context context) {
        this.context = context;
    }

    /**
     * Fails when no fix meets the conditions in time, unless lastIfTimeout: then the last fix
     * seen (or the provider's last known location) is the answer.
     */
    public final Single<Location> getLocation(Args args) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this.context);
        Location[] lastSeen = new Location[1];
        Single<Location> matching = Single.create(emitter -> {
            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    for (Location location : result.getLocations()) {
                        lastSeen[0] = location;
                        if (args.matches(location)) {
                            emitter.onSuccess(location);
                            return;
                        }
                    }
                }
            };
            client.requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000), callback, Looper.getMainLooper());
            emitter.setCancellable(() -> client.removeLocationUpdates(callback));
        });
        return matching.timeout(args.getTimeout(), TimeUnit.SECONDS, Single.defer(() -> {
            Location last = lastSeen[0] != null ? lastSeen[0] : Tasks.await(client.getLastLocation());
            if (Boolean.TRUE.equals(args.getLastIfTimeout()) && last != null) {
                return Single.just(last);
            }
            return Single.error(new IllegalStateException(lastSeen[0] == null ? "No location in " + args.getTimeout() + " seconds"
                    : "No location that meets the conditions in " + args.getTimeout() + " seconds"));
        }));
    }

    /**
     * The conditions a fix must meet; a null condition is not checked.
     */
    public static final class Args {
        private final Integer minAccuracy;
        private final ComparisonValue speed;
        private final ComparisonValue altitude;
        private final Near near;
        private final long timeout;
        private final Boolean lastIfTimeout;
        private final Integer minAccuracySpeed;

        public Args(Integer minAccuracy, ComparisonValue speed, ComparisonValue altitude, Near near, long timeout, Boolean lastIfTimeout, Integer minAccuracySpeed) {
            this.minAccuracy = minAccuracy;
            this.speed = speed;
            this.altitude = altitude;
            this.near = near;
            this.timeout = timeout;
            this.lastIfTimeout = lastIfTimeout;
            this.minAccuracySpeed = minAccuracySpeed;
        }

        public final long getTimeout() {
            return this.timeout;
        }

        public final Boolean getLastIfTimeout() {
            return this.lastIfTimeout;
        }

        /**
         * Accuracies are radii in metres (m/s for the speed): a fix is good enough when its radius is
         * at most the minimum asked. A fix without the value a condition needs does not meet it.
         */
        public final boolean matches(Location location) {
            if (this.minAccuracy != null && (!location.hasAccuracy() || location.getAccuracy() > this.minAccuracy)) {
                return false;
            }
            if (this.minAccuracySpeed != null && (!location.hasSpeedAccuracy() || location.getSpeedAccuracyMetersPerSecond() > this.minAccuracySpeed)) {
                return false;
            }
            if (this.speed != null && (!location.hasSpeed() || !this.speed.matches(location.getSpeed()))) {
                return false;
            }
            if (this.altitude != null && (!location.hasAltitude() || !this.altitude.matches(location.getAltitude()))) {
                return false;
            }
            return this.near == null || this.near.contains(location);
        }

        /**
         * A circle the fix must be in: "latitude,longitude,radius" (radius in metres).
         */
        public static final class Near {
            public static final Companion companion = new Companion();
            private static final float DEFAULT_RADIUS = 100;
            private final double latitude;
            private final double longitude;
            private final float radius;

            public Near(double latitude, double longitude, float radius) {
                this.latitude = latitude;
                this.longitude = longitude;
                this.radius = radius;
            }

            public final boolean contains(Location location) {
                float[] distance = new float[1];
                Location.distanceBetween(this.latitude, this.longitude, location.getLatitude(), location.getLongitude(), distance);
                return distance[0] <= this.radius;
            }

            public static final class Companion {
                private Companion() {
                }

                /**
                 * Null for a missing text or one without a latitude and longitude; no radius is 100 m.
                 */
                public final Near parse(String text) {
                    LocationInfo info = LocationInfo.Companion.fromString(text);
                    if (info == null) {
                        return null;
                    }
                    return new Near(info.getLocation().getLatitude(), info.getLocation().getLongitude(), info.getAccuracy() > 0 ? info.getAccuracy() : DEFAULT_RADIUS);
                }
            }
        }
    }
}
