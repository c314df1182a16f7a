/*
 * Runs a foreground service that polls one URL on a fixed interval. Each response becomes updates
 * to the shared offer store, events for JavaScript and, when the app is not in front, an alert.
 * start packs interval, url and headers into an intent; onCreate posts the ongoing notification,
 * and onStartCommand reads the extras into fields and schedules a Timer whose thread runs
 * syncData. Each tick sends an asynchronous OkHttp request, and its callback feeds the body to the
 * three OnDemandOfferList merges before calling the static senders of OnDemandModule. Stopping the
 * service cancels the timer.
 */
package com.solberia.flex.onDemand;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solberia.flex.MainActivity;
import com.solberia.flex.MainApplication;
import com.solberia.flex.R;
import com.facebook.react.bridge.ReactContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandService extends Service {

    private static final String URL_KEY = "URL_KEY";
    private static final String HEADERS_KEY = "HEADERS_KEY";
    private static final String INTERVAL_KEY = "INTERVAL_KEY";

    /**
     * These fields, together with url and headers, are set on the main thread in onStartCommand
     * and read on the timer thread in syncData.
     */
    private Timer timer;
    private TimerTask timerTask;

    private JSONObject headers = null;
    private String url = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O, a service started with startForegroundService must call startForeground
        // shortly after starting. The ongoing notification is therefore posted here, before any
        // command arrives.
        configServiceNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY a restart by the system can pass a null intent, which holds nothing to
        // poll, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Defaults to 15000 ms when no interval was supplied.
        int interval = intent.getIntExtra(INTERVAL_KEY, 15 * 1000);
        // url is taken as given. The headers JSON is parsed here; on failure the previous value,
        // null at first, is kept, and requests go out without headers.
        url = intent.getStringExtra(URL_KEY);
        try {
            headers = new JSONObject(intent.getStringExtra(HEADERS_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTimer(interval);
        // START_STICKY asks the system to recreate the service if it is killed. The null-intent
        // branch above handles that restart.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops only future ticks. A request already enqueued still
        // completes, and its callback still updates the store and emits events.
        stopTimerTask();
    }

    //region start service task
    private void startTimer(long interval) {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initialiseTimerTask();

        //schedule the timer, after the first 0ms the TimerTask will run every interval ms
        timer.schedule(timerTask, 0, interval);
    }

    private void initialiseTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own background thread, while the network call itself is
                // handed to OkHttp's dispatcher.
                syncData();
            }
        };
    }

    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    //endregion

    // region data sync and helpers
    private void syncData() {
        // A new client is built for every tick.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (headers != null) {
            Iterator<String> headersIterator = headers.keys();
            while (headersIterator.hasNext()) {
                String headerKey = headersIterator.next();
                try {
                    // getString turns non-string header values into their text form.
                    String headerValue = headers.getString(headerKey);
                    builder.addHeader(headerKey, headerValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Request request = builder.build();

        // enqueue returns at once, so a slow server does not delay the next tick. Replies may
        // overlap and are applied in the order they arrive.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply is closed and ends the callback by throwing, before the store is
                // touched.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                Log.e("TAG", "onResponse: " + response.toString());
                String data = "";
                try {
                    // If reading the body fails, data stays empty and all three merges fail to
                    // parse it and return false. Only events for the unchanged store follow.
                    data = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "onResponse: " + data);
                OnDemandOfferList offerList = OnDemandOfferList.getInstance(OnDemandService.this);
                // The same body feeds all three merges, in this order. addInformCapacity may clear
                // both lists right after addData has filled them.
                boolean newOfferAdded = offerList.addData(data);
                offerList.addDataCancelation(data);
                boolean newInformReceived = offerList.addInformCapacity(data);
                // The alert is raised only when addData reported a new offer or a removal while
                // the app is not in the foreground. The JavaScript events below are sent either
                // way.
                if (!checkAppIsForeground(OnDemandService.this.getApplicationContext())) {
                    if (newOfferAdded) showNotification();
                }
                // getCurrentReactContext is null until React has started. In that case the three
                // senders return without emitting.
                ReactContext context = ((MainApplication) OnDemandService.this.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                OnDemandModule.sendOfferListUpdateEvent(context);
                OnDemandModule.sendCanceledListUpdateEvent(context);
                if (newInformReceived) OnDemandModule.sendInformCapacity(context);
            }
        });
    }

    public static void start(Context context, int interval, String url, String headers) {
        // Returns early when the service already runs, so the extras of a second start are never
        // delivered.
        if (checkServiceRunning(context)) return;

        //intent to start service
        Intent intent = new Intent(context, OnDemandService.class);
        intent.putExtra(INTERVAL_KEY, interval);
        intent.putExtra(HEADERS_KEY, headers);
        intent.putExtra(URL_KEY, url);

        // From Android O, the start must go through startForegroundService; onCreate then meets
        // its requirement by calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent myService = new Intent(context, OnDemandService.class);
        // Stopping triggers onDestroy, which cancels the timer. It does not clear the store.
        context.stopService(myService);
    }

    public static boolean checkServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android O, getRunningServices lists only the caller's own services, which is enough
        // to find this one by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OnDemandService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkAppIsForeground(Context context) {
        boolean isInBackground;
        // Before Lollipop, the top task's package is compared with this app's. From Lollipop on,
        // this process counts as in front when its importance is foreground or visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            isInBackground = !componentInfo.getPackageName().toLowerCase().equals(context.getPackageName().toLowerCase());
        } else {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(runningAppProcessInfo);
            isInBackground = !(runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
        }
        return !isInBackground;
    }

    private void showNotification() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        // Points at the raw sound resource by package name and resource id.
        Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.flex_message_notification_sound);

        String chanelId = "onDemandNotificationChannel";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Once a channel exists, recreating it does not change its sound or vibration, so edits
        // here reach only fresh installs or a channel with a new id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence chanelTitle = "On Demand Channel";
            NotificationChannel chanel = new NotificationChannel(chanelId, chanelTitle, NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            chanel.enableVibration(true);
            chanel.setSound(uri, audioAttributes);
            notificationManager.createNotificationChannel(chanel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, chanelId)
                .setContentTitle("پیشنهاد جدید")
                .setContentText("شما یک پیشنهاد تحویل فوری جدید دارید")
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setSound(uri);

        // A fixed id means each alert replaces the previous one rather than stacking. It differs
        // from the ongoing notification's id, so it never replaces that one.
        notificationManager.notify(4568, notificationBuilder.build());
    }

    private void configServiceNotification() {
        String chanelId = "onDemandStickyNotificationChannel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence chanelTitle = "On Demand Sticky Channel";
            NotificationChannel chanel = new NotificationChannel(chanelId, chanelTitle, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chanel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the ongoing notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, chanelId)
                .setContentTitle("تحویل فوری")
                .setContentText("سرویس تحویل فوری فعال است")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .build();

        // Makes the service foreground, with the low-importance ongoing notification built above.
        startForeground(4567, notification);
    }
    // endregion
}
