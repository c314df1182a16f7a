package com.solberia.flex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.os.Process;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays what the app does not hold itself, for the tests and the example: the Android system (it
 * launches MainActivity, runs the services that the app starts and keeps their running list) and
 * the JS side (it listens to the events and calls the modules through the React context).
 */
public class AndroidSystem {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Each event that the app emitted to JS: its name and the "body" of its map. */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());
    public final ReactContext react;
    /**
     * Keyed by class name, so starting the same service again replaces its controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    public AndroidSystem() {
        // Launching the activity makes the React host build its context, which is read just below.
        Robolectric.buildActivity(MainActivity.class).setup();
        react = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Stands in for the JS event emitter, recording each event's name and its map's "body"
        // string.
        react.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, body) -> events.add(new String[]{name, ((ReadableMap) body).getString("body")}));
    }

    public <T extends NativeModule> T module(Class<T> moduleClass) {
        return react.getNativeModule(moduleClass);
    }

    /** Calls a promise-taking method as JS would; a rejection is thrown with its code as message. */
    public static Object await(Consumer<Promise> method) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        method.accept(new Promise() {
            @Override
            public void resolve(Object value) {
                result.complete(value);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                result.completeExceptionally(new Exception(code, throwable));
            }
        });
        try {
            // Gives up after 20 s with a TimeoutException rather than hanging the test.
            return result.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the Exception built in reject, so the caller sees the rejection code as its
            // message.
            throw (Exception) e.getCause();
        }
    }

    /** Waits until the condition holds, failing after timeoutMillis. */
    public static void waitUntil(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Checked before the deadline, so a condition already true returns at once; otherwise it
        // is polled every 50 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Creates and starts each service that the app started, destroys each one it stopped. */
    @SuppressWarnings("unchecked")
    public void runServices() throws ClassNotFoundException {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Starts are handled before stops, so a service started and stopped between two calls is
        // created, then destroyed.
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each service gets create, then one start command with flags 0 and startId 1, as the
            // system would.
            services.put(type.getName(), Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        // The running list is rebuilt from what is live, so checkServiceRunning drops a destroyed
        // service.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
    }

    public List<String> bodies(String eventName) {
        List<String> bodies = new ArrayList<>();
        // Other threads add events, so iterating must hold the list's lock.
        synchronized (events) {
            for (String[] event : events) {
                if (event[0].equals(eventName)) bodies.add(event[1]);
            }
        }
        return bodies;
    }

    /** Sets whether the device is online and sends the connectivity broadcast. */
    public void setOnline(boolean online) {
        // A null active network is what NetworkChangeDetector reads as offline.
        NetworkInfo network = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued receivers so listeners have heard the change before this returns.
        ShadowLooper.idleMainLooper();
    }

    /** Gives a GPS fix, to whoever waits for one and as the last known location. */
    public void giveFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Sets this app's process importance, as the system does when it goes to the background. */
    public void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = importance;
        // Replaces the whole process list with this one process.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }
}
