/*
 * Turns fixes from LocationFacade into LocationMetrics for the Sender, on the collector's own
 * timer thread. Each tick asks the facade for a fix and, when one arrives, queues its latitude,
 * longitude and accuracy. quit cancels the timer, so no further ticks run.
 */
package com.solberia.flex.tracker.collectors.location;

import android.util.Log;

import com.solberia.flex.tracker.collectors.Collector;
import com.solberia.flex.tracker.location.LocationFacade;
import com.solberia.flex.tracker.sender.Sender;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks in every interval ms with the current fix; a failed fix skips that check-in.
 */
public class LocationCollector implements Collector {
    private final LocationFacade locationFacade;
    private final Sender sender;
    private final int checkInInterval;
    private final Timer timer = new Timer("LocationCheckIn");

    public LocationCollector(LocationFacade locationFacade, Sender sender, int checkInInterval) {
        this.locationFacade = locationFacade;
        this.sender = sender;
        this.checkInInterval = checkInInterval;
    }

    @Override
    public void start() {
        // Delay 0 with period checkInInterval makes the first check-in run at once. For example,
        // with 10000 the ticks fall at 0, 10000 and 20000 ms. Fixed-rate scheduling catches up on
        // late ticks instead of drifting.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                locationFacade.getCurrentLocation()
                        .thenAccept(location -> sender.send(new LocationMetric(
                                location.getLatitude(), location.getLongitude(), location.getAccuracy())))
                        .exceptionally(e -> {
                            Log.e("LocationCollector", "Check-in skipped", e);
                            return null;
                        });
            }
        }, 0, checkInInterval);
    }

    @Override
    public void quit() {
        // A cancelled Timer cannot be scheduled again. The service builds new collectors on each
        // start command.
        timer.cancel();
    }
}
