/*
 * Turns connectivity callbacks from a NetworkChangeDetector into NetworkMetric values sent through
 * a Sender, and forwards only changes of state. start registers the listener and quit removes it.
 * Between those calls, the lambda keeps the last reported state in isOnline.
 */
package com.solberia.flex.tracker.collectors.network;

import com.solberia.flex.tracker.collectors.Collector;
import com.solberia.flex.tracker.network.NetworkChangeDetector;
import com.solberia.flex.tracker.network.NetworkChangeListener;
import com.solberia.flex.tracker.sender.Sender;

public class NetworkCollector implements Collector {
    private final NetworkChangeDetector networkChangeDetector;
    private final Sender sender;
    private final NetworkChangeListener listener;
    /**
     * Stays null until the first callback, so the first status is always sent.
     */
    private Boolean isOnline = null;

    public NetworkCollector(NetworkChangeDetector networkChangeDetector, Sender sender) {
        this.networkChangeDetector = networkChangeDetector;
        this.sender = sender;
        this.listener = isOnline -> {
            if (this.isOnline != null && isOnline == this.isOnline) return;

            this.isOnline = isOnline;
            sender.send(new NetworkMetric(isOnline));
        };
    }

    @Override
    public void start() {
        networkChangeDetector.addListener(listener);
    }

    @Override
    public void quit() {
        networkChangeDetector.removeListener(listener);
    }
}
