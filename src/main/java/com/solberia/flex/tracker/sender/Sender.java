/*
 * Buffers metrics in memory and delivers them as JSON array POSTs to one endpoint on two timers.
 * Every 30 seconds the online timer swaps out the queue and posts it. It stores the queue in the
 * offline table instead when the device is marked offline or the post fails. The offline timer,
 * offset by 15 seconds, posts up to BATCH_SIZE stored rows and deletes them after a successful
 * response. Connectivity comes from the listener registered in start, and quit cancels both
 * timers.
 */
package com.solberia.flex.tracker.sender;

import android.text.TextUtils;
import android.util.Log;

import com.solberia.flex.tracker.collectors.Metric;
import com.solberia.flex.tracker.network.NetworkChangeDetector;
import com.solberia.flex.tracker.network.NetworkChangeListener;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Sender {
    public static final String TAG = "Sender";
    /**
     * Caps the stored rows sent per offline flush, so a backlog of 100 drains in three ticks (40,
     * 40, 20).
     */
    public static final int BATCH_SIZE = 40;

    /**
     * Guarded by this. It is replaced rather than cleared when flushed, so send can keep adding
     * while a batch is posted.
     */
    private List<QueueItem> queue = new LinkedList<>();
    private final Timer onlineSenderTimer = new Timer("OnlineMetricSender");
    private final Timer offlineSenderTimer = new Timer("OfflineMetricSender");
    private final String endpoint;
    private final Map<String, String> headers;
    private final NetworkChangeDetector broadcastReceiver;
    private final NetworkChangeListener networkChangeListener;
    private final OkHttpClient httpClient;
    private final OfflineMetricDao dao;
    private boolean started = false;
    /**
     * Starts true, so metrics are posted until the detector reports otherwise.
     */
    private volatile boolean online = true;

    public Sender(OfflineMetricDao dao,
                  NetworkChangeDetector broadcastReceiver,
                  String endpoint,
                  Map<String, String> headers) {
        this.dao = dao;
        this.headers = headers;
        this.endpoint = endpoint;
        this.broadcastReceiver = broadcastReceiver;
        this.httpClient = new OkHttpClient.Builder()
                .callTimeout(20, TimeUnit.SECONDS)
                .build();
        // Written by the broadcast thread and read by timer threads; the field is volatile, so no
        // lock is needed.
        this.networkChangeListener = online -> this.online = online;
    }

    public void send(Metric metric) {
        synchronized (this) {
            queue.add(QueueItem.of(metric));
        }
    }

    public void start() {
        // A second call is ignored, so the listener is added and the tasks are scheduled only
        // once.
        if (started) return;
        started = true;
        broadcastReceiver.addListener(networkChangeListener);

        TimerTask onlineTask = new TimerTask() {
            @Override
            public void run() {
                flushOnlineQueue();
            }
        };

        TimerTask offlineTask = new TimerTask() {
            @Override
            public void run() {
                flushOfflineQueue();
            }
        };

        onlineSenderTimer.scheduleAtFixedRate(onlineTask, 0, 30000);
        // The 15 second delay staggers the two flushes, so they alternate rather than start
        // together.
        offlineSenderTimer.scheduleAtFixedRate(offlineTask, 15000, 30000);
    }

    public void quit() {
        started = false;
        broadcastReceiver.removeListener(networkChangeListener);
        onlineSenderTimer.cancel();
        offlineSenderTimer.cancel();
    }

    private void flushOnlineQueue() {
        List<QueueItem> queueToFlush;
        synchronized (this) {
            queueToFlush = this.queue;
            // Swapping in a new list under the lock lets the old one be read outside the lock
            // without racing send.
            this.queue = new LinkedList<>();
        }

        // While offline, items go straight to the table with no network attempt.
        if (!online) {
            saveToOfflineQueue(queueToFlush);
            return;
        }

        try {
            sendOnlineQueue(queueToFlush);
        } catch (IOException e) {
            Log.e(TAG, "Could not send metrics", e);
            // On any IOException, including a non-2xx reply, the whole batch is stored for the
            // offline timer.
            saveToOfflineQueue(queueToFlush);
        }
    }

    private void sendOnlineQueue(List<QueueItem> queueToFlush) throws IOException {
        // An empty tick makes no request.
        if (queueToFlush.size() < 1) return;

        List<String> bodies = new LinkedList<>();
        for (QueueItem item : queueToFlush) {
            bodies.add(item.toJson());
        }

        // Joins the objects into one array, e.g. two items give [{...},{...}].
        var body = MessageFormat.format("[{0}]", TextUtils.join(",", bodies));
        sendQueueItems(body);
    }

    private void saveToOfflineQueue(List<QueueItem> queueToFlush) {
        List<OfflineMetricEntity> entities = new LinkedList<>();
        for (QueueItem item : queueToFlush) {
            entities.add(new OfflineMetricEntity(item.toJson(true)));
        }
        dao.insert(entities);
    }

    private void flushOfflineQueue() {
        if (!online) return;

        // Takes the rows with the highest uids first.
        List<OfflineMetricEntity> list = dao.getTop(BATCH_SIZE);
        if (list.size() < 1) return;

        List<String> bodies = new LinkedList<>();
        for (OfflineMetricEntity e : list) {
            // Stored rows already hold complete JSON objects, so they are joined without
            // serializing again.
            bodies.add(e.data);
        }
        var body = MessageFormat.format("[{0}]", TextUtils.join(",", bodies));

        try {
            sendQueueItems(body);
            List<Integer> ids = new LinkedList<>();
            for (OfflineMetricEntity e : list) {
                ids.add(e.uid);
            }
            // Rows are deleted only after the post succeeds; on failure they stay and are retried
            // on the next tick.
            dao.delete(ids);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendQueueItems(String body) throws IOException {
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(endpoint)
                .headers(Headers.of(headers))
                .post(RequestBody.create(mediaType, body))
                .build();
        Response response = httpClient.newCall(request).execute();
        // The body is not read, so closing it at once hands the connection back to the pool.
        response.close();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
    }
}
