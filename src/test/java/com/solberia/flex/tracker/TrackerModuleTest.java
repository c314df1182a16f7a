/*
 * Drives TrackerModule through AndroidSystem, which supplies the Robolectric app and the module,
 * and through a BackEnd whose MockWebServer receives the metric posts. The location tests grant or
 * deny fine location and feed fixes with giveFix. The service tests start the tracker with a
 * metrics URL, switch connectivity with setOnline, and read either the server's recorded requests
 * or the Room table of offline metrics. Each service test ends in stopService, which also checks
 * that the sender and check-in threads have ended, so no thread carries over into the next test.
 */
package com.solberia.flex.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.room.Room;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.solberia.flex.AndroidSystem;
import com.solberia.flex.BackEnd;
import com.solberia.flex.tracker.sender.OfflineMetricDao;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackerModuleTest {
    private AndroidSystem system;
    private TrackerModule tracker;
    private LocationManager locationManager;
    private BackEnd backEnd;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        system = new AndroidSystem();
        tracker = system.module(TrackerModule.class);
        // Kept so that a test can switch location off through its shadow.
        locationManager = (LocationManager) system.app.getSystemService(Context.LOCATION_SERVICE);
        backEnd = new BackEnd();
        server = backEnd.server;
    }

    @After
    public void tearDown() throws Exception {
        // Each test builds a new BackEnd in setUp, so each server is shut down here after its one
        // test.
        server.shutdown();
    }

    /**
     * The tests compare this with the error-code constants, so AndroidSystem.await must throw with
     * the reject code as the message. It returns null when the promise resolves.
     */
    private String rejection() {
        try {
            AndroidSystem.await(tracker::getCurrentLocation);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void getCurrentLocationResolvesTheFixThatComes() throws Exception {
        shadowOf(system.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A one-element array lets the anonymous Promise hand its value out, since it can capture
        // only effectively final locals.
        JavaOnlyMap[] result = new JavaOnlyMap[1];
        tracker.getCurrentLocation(new com.facebook.react.bridge.Promise() {
            @Override
            public void resolve(Object value) {
                result[0] = (JavaOnlyMap) value;
            }

            @Override
            public void reject(String code, Throwable throwable) {
                fail(code);
            }
        });
        // The resolve must have run by the time giveFix returns; if it has not, result[0] is null
        // and the asserts below throw.
        system.giveFix(35.7, 51.4);
        assertEquals(35.7, result[0].getDouble("latitude"), 0);
        assertEquals(51.4, result[0].getDouble("longitude"), 0);
        assertEquals(5, result[0].getDouble("accuracy"), 0);
    }

    @Test
    public void getCurrentLocationRejectsWhenLocationIsOffOrNoFixComes() throws Exception {
        shadowOf(system.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is on at this point, so the first rejection comes from no fix arriving, not
        // from location being off.
        assertEquals(true, AndroidSystem.await(tracker::isLocationEnabled));

        // no fix within the platform's time
        tracker.getCurrentLocation(new com.facebook.react.bridge.Promise() {
            @Override
            public void resolve(Object value) {
                fail("resolved " + value);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                assertEquals(TrackerModule.LOCATION_NOT_FOUND_ERROR, code);
                // Location is switched off only from inside reject. The assert after the idle sees
                // it off only if this rejection really ran.
                shadowOf(locationManager).setLocationEnabled(false);
            }
        });
        // The idle must outlast the time the platform waits for a fix; if it does not, reject
        // never runs and location stays on.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(false, AndroidSystem.await(tracker::isLocationEnabled));
        assertEquals(TrackerModule.LOCATION_DISABLED_ERROR, rejection());

        shadowOf(system.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is still off from the reject above, yet the code is UNKNOWN_ERROR, so the
        // missing permission wins over the disabled check.
        assertEquals(TrackerModule.UNKNOWN_ERROR, rejection());
    }

    @Test
    public void openSettingsOpensThisAppsDetailsPage() {
        tracker.openSettings();
        Intent intent = shadowOf(system.app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.solberia.flex", intent.getDataString());
    }

    /**
     * runServices is what makes the started service actually run, so isServiceRunning would not be
     * true without it.
     */
    private void startService(ReadableMap headers) throws Exception {
        tracker.startService(1000, backEnd.url("/metrics"), headers);
        system.runServices();
        assertEquals(true, AndroidSystem.await(tracker::isServiceRunning));
    }

    private void stopService() throws Exception {
        tracker.stopService();
        system.runServices();
        assertEquals(false, AndroidSystem.await(tracker::isServiceRunning));
        // Gives the threads half a second to end before the check. Any thread whose name ends in
        // MetricSender or equals LocationCheckIn fails the test.
        Thread.sleep(500);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().endsWith("MetricSender") || thread.getName().equals("LocationCheckIn"));
        }
    }

    @Test
    public void startServicePostsNetworkAndLocationMetricsWithTheHeaders() throws Exception {
        shadowOf(system.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The header given here must appear on every post the sender makes.
        startService(JavaOnlyMap.of("Authorization", "Bearer courier-7"));
        system.setOnline(true);
        system.giveFix(35.7, 51.4);

        // Waits up to 40 seconds for the first batch; null means nothing was posted.
        RecordedRequest request = server.takeRequest(40, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("Bearer courier-7", request.getHeader("Authorization"));
        JSONArray items = new JSONArray(request.getBody().readUtf8());
        Set<String> types = new HashSet<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            types.add(item.getString("type"));
            assertFalse(item.getBoolean("offline"));
            if (item.getString("type").equals("location")) {
                assertEquals(35.7, item.getJSONObject("values").getDouble("latitude"), 0);
            } else {
                assertTrue(item.getJSONObject("values").getBoolean("online"));
            }
        }
        // Set equality means the batch has at least one network item and one location item, and no
        // item of any other type.
        assertEquals(Set.of("network", "location"), types);

        stopService();
    }

    @Test
    public void aRestartWithoutItsIntentStopsTheService() {
        // onStartCommand gets a null intent, as on a restart by the system. The service must
        // answer START_NOT_STICKY and stop itself.
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void metricsTakenOfflineAreStoredThenPostedAndDeletedOnceOnline() throws Exception {
        // Null headers are accepted, and posts are then sent without extra headers.
        startService(null);
        system.setOnline(false);
        // Opens the same database name, tracker, that the service writes to.
        // allowMainThreadQueries is needed because the test reads from Robolectric's main thread.
        OfflineMetricDao dao = Room.databaseBuilder(system.app, TrackerDatabase.class, "tracker")
                .allowMainThreadQueries().build().offlineMetricDao();
        // Waits until a metric taken while offline has been written to the table.
        AndroidSystem.waitUntil(40000, () -> !dao.getTop(40).isEmpty());
        JSONObject stored = new JSONObject(dao.getTop(40).get(0).data);
        assertTrue(stored.getBoolean("offline"));
        assertFalse(stored.getJSONObject("values").getBoolean("online"));
        // While offline, metrics go only to the table, never to the server.
        assertEquals(0, server.getRequestCount());

        system.setOnline(true);
        RecordedRequest request = server.takeRequest(40, TimeUnit.SECONDS);
        assertNotNull(request);
        JSONObject posted = new JSONArray(request.getBody().readUtf8()).getJSONObject(0);
        assertTrue(posted.getBoolean("offline"));
        assertEquals("network", posted.getString("type"));
        // The stored row must be deleted only after its post reached the server.
        AndroidSystem.waitUntil(40000, () -> dao.getTop(40).isEmpty());
        // each answer is closed, so the next post goes over the same connection
        assertEquals(1, server.takeRequest(40, TimeUnit.SECONDS).getSequenceNumber());

        stopService();
    }
}
