/*
 * Event object carrying the new trips-mode flag after the adapter switches modes.
 */
package com.renbevia.renbevia.home.events;

public class TripsModeChanged {

    public final boolean tripsMode;

    public TripsModeChanged(final boolean tripsMode) {
        this.tripsMode = tripsMode;
    }
}
