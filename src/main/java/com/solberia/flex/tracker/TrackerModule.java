/*
 * React Native module named TrackerModule that answers location queries and starts or stops the
 * tracking service. getCurrentLocation waits up to 15 seconds on the location facade's future and
 * either resolves the JS promise with a map of location fields or rejects it with one of three
 * error codes. The service methods pass interval, URL and headers, serialized to JSON text, to
 * TrackerService, and openSettings opens this app's system details screen.
 */
package com.solberia.flex.tracker;

import android.content.Intent;
import android.net.Uri;

import com.solberia.flex.ServiceUtils;
import com.solberia.flex.tracker.location.LocationFacade;
import com.solberia.flex.tracker.location.LocationIsDisabledException;
import com.solberia.flex.tracker.location.LocationNotFoundException;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public class TrackerModule extends ReactContextBaseJavaModule {
    /**
     * Rejection codes seen by JavaScript; callers compare against these exact strings.
     */
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
    public static final String LOCATION_DISABLED_ERROR = "LOCATION_DISABLED_ERROR";
    public static final String LOCATION_NOT_FOUND_ERROR = "LOCATION_NOT_FOUND_ERROR";
    private final ReactContext context;
    private final LocationFacade locationFacade;

    public TrackerModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
        this.locationFacade = new LocationFacade(context);
    }


    @Override
    public String getName() {
        return "TrackerModule";
    }

    @ReactMethod
    public void getCurrentLocation(Promise promise) {
        // orTimeout fails the chain with TimeoutException when no location arrives within 15
        // seconds, which the handler below reports as location not found.
        locationFacade.getCurrentLocation()
                .orTimeout(15, TimeUnit.SECONDS)
                .thenAccept(location -> {
                    WritableMap result = Arguments.createMap();
                    result.putDouble("latitude", location.getLatitude());
                    result.putDouble("longitude", location.getLongitude());
                    result.putDouble("altitude", location.getAltitude());
                    result.putDouble("accuracy", location.getAccuracy());
                    result.putDouble("bearing", location.getBearing());
                    result.putDouble("speed", location.getSpeed());
                    // Long values go over as decimal strings so every digit survives; as doubles,
                    // values past 2^53 would be rounded.
                    result.putString("time", location.getTime() + "");
                    result.putString("elapsedRealtimeNanos", location.getElapsedRealtimeNanos() + "");
                    result.putBoolean("mock", location.isFromMockProvider());
                    result.putString("lapsedRealtimeUncertaintyNanos", location.getElapsedRealtimeUncertaintyNanos() + "");
                    // Bearing accuracy is a float but is sent as text like the fields above.
                    result.putString("bearingAccuracy", location.getBearingAccuracyDegrees() + "");

                    promise.resolve(result);
                }).exceptionally(e -> {
                    // failures of the source future arrive wrapped in a CompletionException
                    if (e instanceof TimeoutException || e.getCause() instanceof TimeoutException
                            || (e.getCause() != null && e.getCause() instanceof LocationNotFoundException)) {
                        promise.reject(LOCATION_NOT_FOUND_ERROR, e);
                    } else if (e.getCause() instanceof LocationIsDisabledException) {
                        promise.reject(LOCATION_DISABLED_ERROR, e);
                    } else {
                        promise.reject(UNKNOWN_ERROR, e);
                    }

                    // Returning null completes the exceptionally stage normally; the promise has
                    // already been rejected.
                    return null;
                });
    }

    @ReactMethod
    public void isLocationEnabled(Promise promise) {
        promise.resolve(locationFacade.isLocationEnabled());
    }

    @ReactMethod
    public void startService(Integer checkInInterval, String url, ReadableMap headers) {
        // The service gets this empty string when headers are null or their conversion throws.
        String jsonString = "";
        try {
            if (headers != null) {
                jsonString = ServiceUtils.convertMapToJson(headers).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackerService.start(context, checkInInterval, url, jsonString);
    }

    @ReactMethod
    public void stopService() {
        TrackerService.stop(context);
    }

    @ReactMethod
    public void isServiceRunning(Promise promise) {
        promise.resolve(TrackerService.checkServiceRunning(context));
    }

    @ReactMethod
    public void openSettings() {
        // Opens the system app-details screen for this package.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the screen start from this module's context, which is not an activity;
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // recent tasks.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
