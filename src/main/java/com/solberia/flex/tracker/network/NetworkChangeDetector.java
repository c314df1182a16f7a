/*
 * Receives connectivity broadcasts and fans out a single online flag to every registered listener.
 * Listeners may be added or removed from other threads at any time, including while a broadcast is
 * being delivered.
 */
package com.solberia.flex.tracker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered for connectivity broadcasts; tells every listener whether the device is now online.
 */
public class NetworkChangeDetector extends BroadcastReceiver {
    /**
     * Copy-on-write lets onReceive iterate while another thread adds or removes a listener,
     * without a ConcurrentModificationException.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, as in airplane mode, reads as offline. So does a network that is
        // still connecting and not yet connected.
        boolean online = network != null && network.isConnected();
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkStatusChanged(online);
        }
    }
}
