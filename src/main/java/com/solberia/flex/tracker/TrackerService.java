/*
 * Runs the tracker as a foreground service. The static start method packs the interval, url and
 * headers into an intent, and onStartCommand unpacks them. It then opens the Room database,
 * registers the connectivity receiver, starts the Sender, and finally starts the network and
 * location collectors that feed it. onCreate raises the sticky notification before any command
 * arrives. onDestroy quits the collectors first, then the sender, receiver and database, which
 * exist only after a start command has run. start checks the system's running-services list
 * through checkServiceRunning and skips a second launch.
 */
package com.solberia.flex.tracker;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.room.Room;

import com.solberia.flex.MainActivity;
import com.solberia.flex.R;
import com.solberia.flex.tracker.collectors.Collector;
import com.solberia.flex.tracker.collectors.location.LocationCollector;
import com.solberia.flex.tracker.collectors.network.NetworkCollector;
import com.solberia.flex.tracker.location.LocationFacade;
import com.solberia.flex.tracker.network.NetworkChangeDetector;
import com.solberia.flex.tracker.sender.Sender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Foreground service that collects the tracker's metrics and hands them to a Sender, which posts
 * them to url with headers, or stores them while the device is offline.
 */
public class TrackerService extends Service {

    /**
     * These extra names are shared by start, which writes them into the intent, and
     * onStartCommand, which reads them back out.
     */
    private static final String URL_KEY = "URL_KEY";
    private static final String HEADERS_KEY = "HEADERS_KEY";
    private static final String CHECK_IN_INTERVAL_KEY = "CHECK_IN_INTERVAL_KEY";

    private TrackerDatabase database;
    private NetworkChangeDetector networkChangeDetector;
    private Sender sender;
    private final List<Collector> collectors = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configServiceNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system passes a null intent, which holds no url, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // With no interval set, this falls back to 60 * 1000 = 60000 ms, so check-ins come once a
        // minute.
        int checkInInterval = intent.getIntExtra(CHECK_IN_INTERVAL_KEY, 60 * 1000);
        // A missing url extra leaves url null, and it is handed to the Sender as it is.
        String url = intent.getStringExtra(URL_KEY);
        Map<String, String> headers = new HashMap<>();
        try {
            // A missing or empty headers string throws here and the metrics go without headers.
            JSONObject headersJson = new JSONObject(intent.getStringExtra(HEADERS_KEY));
            Iterator<String> headersIterator = headersJson.keys();
            while (headersIterator.hasNext()) {
                String headerKey = headersIterator.next();
                headers.put(headerKey, headersJson.getString(headerKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is named "tracker"; the Sender gets only its offline metric DAO.
        database = Room.databaseBuilder(getApplicationContext(), TrackerDatabase.class, "tracker").build();
        networkChangeDetector = new NetworkChangeDetector();
        // The detector hears connectivity changes only once registered here; onDestroy unregisters
        // it.
        registerReceiver(networkChangeDetector, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The Sender and the NetworkCollector share this one detector instance.
        sender = new Sender(database.offlineMetricDao(), networkChangeDetector, url, headers);
        // The sender is started before any collector, so it is already running when the first
        // metric is sent.
        sender.start();

        collectors.add(new NetworkCollector(networkChangeDetector, sender));
        // Both collectors push into the same sender. The location one ticks every checkInInterval
        // ms.
        collectors.add(new LocationCollector(new LocationFacade(this), sender, checkInInterval));
        for (Collector collector : collectors) {
            collector.start();
        }
        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // arrives with a null intent and ends at the check at the top of this method.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Collectors quit before the sender, so no timer tick hands a metric to a sender that has
        // already quit.
        for (Collector collector : collectors) {
            collector.quit();
        }
        collectors.clear();
        // sender is still null when no start command ran, or when the only command stopped on a
        // null intent. In that case there is no receiver to unregister and no database to close.
        if (sender != null) {
            sender.quit();
            unregisterReceiver(networkChangeDetector);
            database.close();
        }
    }

    public static void start(Context context, int checkInInterval, String url, String headers) {
        // Returns early if the service is already listed as running, so a second call leaves the
        // running interval, url and headers unchanged.
        if (checkServiceRunning(context)) return;

        Intent intent = new Intent(context, TrackerService.class);
        intent.putExtra(CHECK_IN_INTERVAL_KEY, checkInInterval);
        intent.putExtra(HEADERS_KEY, headers);
        intent.putExtra(URL_KEY, url);

        // From Android O on, a service started with startForegroundService must call
        // startForeground; onCreate does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TrackerService.class));
    }

    public static boolean checkServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit means every running service is listed. A match is by full
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void configServiceNotification() {
        String chanelId = "trackerStickyNotificationChannel";
        // Notification channels exist only from Android O. On older versions NotificationCompat
        // builds the notification without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence chanelTitle = "Tracker Sticky Channel";
            NotificationChannel chanel = new NotificationChannel(chanelId, chanelTitle, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chanel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, chanelId)
                .setContentTitle("ردیابی")
                .setContentText("سرویس ردیابی فعال است")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .build();

        // Its id differs from the on-demand notifications so none replaces another.
        startForeground(4569, notification);
    }
}
