package com.renbevia.renbevia.core.events;

/**
 * Event message for when a trip download/sync has been updated
 */
public class DownloadingTripUpdateEvent {
	/**
	 * Both values are final and fixed at construction; a new event is needed for each progress
	 * change.
	 */
	public final long tripId;
	public final float progress;

	public DownloadingTripUpdateEvent(long tripId, float progress) {
		this.tripId = tripId;
		this.progress = progress;
	}
}
