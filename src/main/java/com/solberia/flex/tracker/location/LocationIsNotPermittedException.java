/*
 * Checked exception declaring no message, fields or constructors of its own.
 */
package com.solberia.flex.tracker.location;

public class LocationIsNotPermittedException extends Exception {
}
