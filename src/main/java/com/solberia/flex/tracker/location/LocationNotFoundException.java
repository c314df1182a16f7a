/*
 * Checked exception whose message is always the fixed MESSAGE text.
 */
package com.solberia.flex.tracker.location;

public class LocationNotFoundException extends Exception {
    public static final String MESSAGE = "Location not found";

    public LocationNotFoundException() {
        super(MESSAGE);
    }
}
