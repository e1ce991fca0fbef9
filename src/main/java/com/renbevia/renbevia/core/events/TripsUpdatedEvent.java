package com.renbevia.renbevia.core.events;

import com.renbevia.renbevia.core.models.Trip;

import java.util.List;

/**
 * Event message for when a list of trips has been updated
 */
public class TripsUpdatedEvent {
	/**
	 * Stored as passed; updateTrips posts the list already sorted.
	 */
	public final List<Trip> trips;

	public TripsUpdatedEvent(List<Trip> trips) {
		this.trips = trips;
	}
}
