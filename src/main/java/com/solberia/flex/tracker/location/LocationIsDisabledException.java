/*
 * Checked exception whose message is always the fixed MESSAGE text.
 */
package com.solberia.flex.tracker.location;

public class LocationIsDisabledException extends Exception {
    public static final String MESSAGE = "Location is disabled";

    public LocationIsDisabledException() {
        super(MESSAGE);
    }
}
