/*
 * Drives OnDemandModule against the local BackEnd through AndroidSystem. Each test starts the
 * service with a 100 ms interval and changes the back end's answer. It then waits for polls by
 * counting recorded requests and checks the lists, events and notifications. setUp clears the
 * shared offer list before each test. tearDown stops the service, runs the stop and shuts the
 * server down. The helpers build the back end's JSON and read offer ids back in list order.
 */
package com.solberia.flex.onDemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.facebook.react.bridge.JavaOnlyMap;
import com.solberia.flex.AndroidSystem;
import com.solberia.flex.BackEnd;
import com.solberia.flex.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class OnDemandModuleTest {
    private AndroidSystem system;
    private OnDemandModule onDemand;
    private BackEnd backEnd;

    @Before
    public void setUp() throws Exception {
        system = new AndroidSystem();
        onDemand = system.module(OnDemandModule.class);
        // the list is a process-wide singleton that outlives each test's application
        OnDemandOfferList.getInstance(system.app).clear();
        backEnd = new BackEnd();
    }

    @After
    public void tearDown() throws Exception {
        // This runs even after a failed assertion, so the service is destroyed before the next
        // test builds its own back end.
        onDemand.stopService();
        system.runServices();
        backEnd.server.shutdown();
    }

    private static String entry(int id, String type, String time) {
        // Each entry is an active on_demand_ride on the same fixed day, so only id, type and time
        // vary. For example, entry(1, "new", "10:00") gives offer 1 at 10:00 that day.
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"time\":\"2026-12-12T" + time
                + "\",\"category\":\"on_demand_ride\",\"payload\":{\"is_active\":true}}";
    }

    private static String answer(String... entries) {
        return "{\"data\":[" + String.join(",", entries) + "]}";
    }

    private void startService() throws Exception {
        onDemand.startService(100, backEnd.url("/offers"), JavaOnlyMap.of("Authorization", "Bearer courier-7"));
        system.runServices();
        // Confirms runServices listed the service as running before the test goes on.
        assertEquals(true, AndroidSystem.await(onDemand::isServiceRunning));
    }

    private String call(java.util.function.Consumer<com.facebook.react.bridge.Promise> method) throws Exception {
        // The module resolves with a map whose "body" string holds the JSON.
        return ((JavaOnlyMap) AndroidSystem.await(method)).getString("body");
    }

    private void waitForPolls(int polls) throws InterruptedException {
        // Counts from the current total and includes requests on any path. So waitForPolls(2)
        // returns after two more requests, and the 300 ms sleep lets the last answer be handled.
        int until = backEnd.server.getRequestCount() + polls;
        AndroidSystem.waitUntil(10000, () -> backEnd.server.getRequestCount() >= until);
        Thread.sleep(300);
    }

    private static String ids(String list) throws Exception {
        // Joins the ids in array order. For example, [{id:2},{id:1}] gives "2,1", and an empty
        // array gives "".
        JSONArray array = new JSONArray(list);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getInt("id"));
        }
        return ids.toString();
    }

    @Test
    public void startServicePollsWithTheHeadersAndEmitsEachChange() throws Exception {
        backEnd.offers = Map.entry(200, answer(entry(1, "new", "10:00"), entry(2, "new", "10:05")));
        startService();
        RecordedRequest request = backEnd.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("Bearer courier-7", request.getHeader("Authorization"));
        waitForPolls(2);

        // The two offers served in the order 1, 2 are held and emitted with the later one first.
        assertEquals("2,1", ids(call(onDemand::getLatestData)));
        List<String> updates = system.bodies("OnDemand-DataUpdate");
        assertEquals("2,1", ids(updates.get(updates.size() - 1)));
        int canceledUpdates = system.bodies("OnDemand-CanceledUpdate").size();
        // Three more polls with the same answer must emit no new DataUpdate, while CanceledUpdate
        // keeps coming at least twice.
        waitForPolls(3);
        assertEquals("the list did not change", updates.size(), system.bodies("OnDemand-DataUpdate").size());
        assertTrue(system.bodies("OnDemand-CanceledUpdate").size() >= canceledUpdates + 2);
        NotificationManager manager = (NotificationManager) system.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // 4568 is the offer notification id; no offer notification is raised while the process
        // keeps its default importance.
        assertNull("in the foreground JS is told, not the courier", notifications.getNotification(4568));

        // A 500 answer leaves the list unchanged, even though its body carries a new offer.
        backEnd.offers = Map.entry(500, answer(entry(3, "new", "10:10")));
        waitForPolls(2);
        assertEquals("2,1", ids(call(onDemand::getLatestData)));

        // IMPORTANCE_CACHED plays the app going to the background, so offer 3 now also raises
        // notification 4568.
        system.setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        backEnd.offers = Map.entry(200, answer(entry(3, "new", "10:10")));
        waitForPolls(2);
        assertEquals("3,2,1", ids(call(onDemand::getLatestData)));
        Notification offer = notifications.getNotification(4568);
        assertNotNull(offer);
        // The offer notification uses its own small icon, and its channel plays the app's raw
        // notification sound.
        assertEquals(R.drawable.ic_stat_notif, offer.getSmallIcon().getResId());
        assertEquals("android.resource://com.solberia.flex/" + R.raw.flex_message_notification_sound,
                manager.getNotificationChannel(offer.getChannelId()).getSound().toString());
        // 4567 is the service's own foreground notification, distinct from offer notification 4568
        // and the tracker's 4569.
        assertNotNull("the service keeps its sticky notification", notifications.getNotification(4567));

        // a poll answered after the stop would fill the list again: let none be in flight
        backEnd.offers = Map.entry(500, answer());
        waitForPolls(1);
        onDemand.stopService();
        system.runServices();
        assertEquals(false, AndroidSystem.await(onDemand::isServiceRunning));
        // Stopping the service also empties the offer list.
        assertEquals("[]", call(onDemand::getLatestData));
        int requests = backEnd.server.getRequestCount();
        // Nothing new is recorded over 400 ms, four times the 100 ms interval, so polling ended
        // with the service.
        Thread.sleep(400);
        assertEquals(requests, backEnd.server.getRequestCount());
    }

    @Test
    public void offersAreCanceledByTheCourierOrTheServerAndAnInactiveInformEmptiesBothLists() throws Exception {
        backEnd.offers = Map.entry(200, answer(entry(4, "new", "11:00"), entry(5, "new", "11:05")));
        startService();
        AndroidSystem.waitUntil(10000, () -> !system.bodies("OnDemand-DataUpdate").isEmpty());

        // polls that change nothing while the courier cancels
        backEnd.offers = Map.entry(500, answer());
        waitForPolls(1);
        // The courier's cancel removes offer 5 at once and emits an update without waiting for a
        // poll; the 500 answers keep polls from undoing it.
        onDemand.cancelOffer(5);
        assertEquals("4", ids(call(onDemand::getLatestData)));
        List<String> updates = system.bodies("OnDemand-DataUpdate");
        assertEquals("4", ids(updates.get(updates.size() - 1)));

        // The server's cancel entry for offer 4 moves it from the offers list to the canceled
        // list.
        backEnd.offers = Map.entry(200, answer(entry(4, "cancel", "11:10")));
        waitForPolls(2);
        assertEquals("", ids(call(onDemand::getLatestData)));
        assertEquals("4", ids(call(onDemand::getLatestCanceled)));

        String inform = "{\"id\":6,\"type\":\"inform\",\"time\":\"2026-12-12T11:20\",\"payload\":{\"is_active\":false}}";
        // An inform with is_active false is stored and emitted, and it also empties both offer
        // lists.
        backEnd.offers = Map.entry(200, answer(inform));
        AndroidSystem.waitUntil(10000, () -> !system.bodies("OnDemand-InformUpdate").isEmpty());
        // Both sides go through JSONObject.toString, so the comparison does not depend on the
        // spacing of the literal.
        assertEquals(new JSONObject(inform).toString(), call(onDemand::getInform));
        assertEquals("[]", call(onDemand::getLatestData));
        assertEquals("[]", call(onDemand::getLatestCanceled));
    }

    @Test
    public void aRestartWithoutItsIntentStopsTheService() {
        // The service is created but never given a start command, so onStartCommand can be called
        // directly with the null intent of a system restart.
        OnDemandService service = Robolectric.buildService(OnDemandService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
