/*
 * Wraps the platform's location callback, or its last known fix, in a CompletableFuture.
 * getCurrentLocation checks permission first and then whether location is on. At the first check
 * that fails, it fails the future with a matching exception. Otherwise it picks a provider and
 * completes the future through one consumer shared by both platform paths.
 */
package com.solberia.flex.tracker.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Gives a current fix from the platform's LocationManager, or fails with why there is none.
 */
public class LocationFacade {
    private final Context context;
    private final LocationManager locationManager;

    public LocationFacade(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public CompletableFuture<Location> getCurrentLocation() {
        CompletableFuture<Location> future = new CompletableFuture<>();
        // Either fine or coarse permission is enough; the future fails only when both are missing.
        if (!isPermitted(Manifest.permission.ACCESS_FINE_LOCATION) && !isPermitted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            future.completeExceptionally(new LocationIsNotPermittedException());
            return future;
        }
        if (!isLocationEnabled()) {
            future.completeExceptionally(new LocationIsDisabledException());
            return future;
        }
        // GPS is used when enabled; otherwise the network provider is asked.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The platform hands null when no fix comes in time.
        Consumer<Location> consumer = location -> {
            if (location == null) future.completeExceptionally(new LocationNotFoundException());
            else future.complete(location);
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The cancellation signal is null and the executor is Runnable::run. So the consumer
            // runs on whichever thread the platform delivers on, and the request cannot be
            // cancelled.
            locationManager.getCurrentLocation(provider, null, Runnable::run, consumer);
        } else {
            // Older platforms have no single current fix: the last known one stands in.
            consumer.accept(locationManager.getLastKnownLocation(provider));
        }
        return future;
    }

    private boolean isPermitted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
