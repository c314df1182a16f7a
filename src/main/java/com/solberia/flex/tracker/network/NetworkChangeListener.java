package com.solberia.flex.tracker.network;

import java.util.EventListener;

/**
 * Receives a boolean connectivity state; implementations here keep their own copy of it.
 */
public interface NetworkChangeListener extends EventListener {
    /**
     * Fired when network connectivity changes
     *
     * @param online true if the device is online
     */
    void onNetworkStatusChanged(boolean online);
}
