/*
 * Runs the whole app in Robolectric as one scripted session that asserts nothing. It serves an
 * offers file from the local BackEnd and starts both services from the JS side with a courier
 * token. It then moves the app to the background and waits about half a minute. Finally it prints
 * the events, module answers, notifications and every request the back end recorded. AndroidSystem
 * plays the system between steps: each start or stop call takes effect only at the next
 * runServices.
 */
package com.solberia.flex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;
import com.solberia.flex.onDemand.OnDemandModule;
import com.solberia.flex.tracker.TrackerModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity, serves the offers file (-Doffers=PATH) from a local back end,
 * plays the Android system and the JS side, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexExample {

    @Test
    public void run() throws Exception {
        BackEnd backEnd = new BackEnd();
        // The offers system property picks the file to serve. Without it, the bundled offers.json
        // is served with status 200.
        backEnd.offers = Map.entry(200, new String(Files.readAllBytes(Paths.get(
                System.getProperty("offers", "src/test/java/com/solberia/flex/offers.json"))), StandardCharsets.UTF_8));
        AndroidSystem system = new AndroidSystem();
        // Granting fine permission and giving a fix before the services start lets the tracker's
        // first check-in and getCurrentLocation find a location.
        shadowOf(system.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        system.giveFix(35.6997, 51.3380);

        OnDemandModule onDemand = system.module(OnDemandModule.class);
        TrackerModule tracker = system.module(TrackerModule.class);
        JavaOnlyMap headers = JavaOnlyMap.of("Authorization", "Bearer courier-token");
        System.out.println("JS: OnDemandModule.startService(5000, " + backEnd.url("/offers") + ", " + headers + ")");
        onDemand.startService(5000, backEnd.url("/offers"), headers);
        System.out.println("JS: TrackerModule.startService(10000, " + backEnd.url("/metrics") + ", " + headers + ")");
        tracker.startService(10000, backEnd.url("/metrics"), headers);
        // Only now are the two requested services created and given their start command.
        system.runServices();
        // The tracker's detector is registered by this point, so this broadcast reaches it and
        // reports the device online.
        system.setOnline(true);
        System.out.println("JS: TrackerModule.getCurrentLocation -> " + AndroidSystem.await(tracker::getCurrentLocation));
        // the courier leaves the app: new offers now reach them as notifications
        system.setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        System.out.println("... waiting for a few polls and a tracker flush (31 s)");
        // This is a real sleep, not looper idling, because the tracker's check-in timer runs on
        // its own thread.
        Thread.sleep(31000);

        // The list is locked while printing because other threads may still be adding events to
        // it.
        synchronized (system.events) {
            for (String[] event : system.events) {
                System.out.println("event " + event[0] + ": " + event[1]);
            }
        }
        System.out.println("JS: getLatestData -> " + AndroidSystem.await(onDemand::getLatestData));
        System.out.println("JS: getLatestCanceled -> " + AndroidSystem.await(onDemand::getLatestCanceled));
        System.out.println("JS: getInform -> " + AndroidSystem.await(onDemand::getInform));
        System.out.println("JS: OnDemandModule.isServiceRunning -> " + AndroidSystem.await(onDemand::isServiceRunning));
        System.out.println("JS: TrackerModule.isServiceRunning -> " + AndroidSystem.await(tracker::isServiceRunning));
        NotificationManager notifications = (NotificationManager) system.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        // Stop requests take effect only at the next runServices. That call destroys both services
        // and empties the running list that checkServiceRunning reads.
        onDemand.stopService();
        tracker.stopService();
        system.runServices();
        System.out.println("JS: stopService on both; isServiceRunning -> " + AndroidSystem.await(onDemand::isServiceRunning)
                + ", " + AndroidSystem.await(tracker::isServiceRunning) + "; getLatestData -> " + AndroidSystem.await(onDemand::getLatestData));

        RecordedRequest request;
        // A zero timeout drains only the requests already recorded and returns null at the end
        // instead of waiting.
        while ((request = backEnd.server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)) != null) {
            String body = request.getBody().readUtf8();
            System.out.println("back end got " + request.getMethod() + " " + request.getPath() + " Authorization: "
                    + request.getHeader("Authorization") + (body.isEmpty() ? "" : " body: " + body));
        }
        backEnd.server.shutdown();
    }
}
