package com.renbevia.renbevia.core.events;

import com.renbevia.renbevia.core.models.Trip;

/**
 * Event message for when the new trip has changed
 */
public class TripChangedEvent {
	/**
	 * Holds the trip reference exactly as passed to the constructor.
	 */
	public final Trip trip;

	public TripChangedEvent(Trip newTrip) {
		trip = newTrip;
	}
}
