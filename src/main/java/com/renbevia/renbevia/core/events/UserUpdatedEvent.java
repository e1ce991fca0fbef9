package com.renbevia.renbevia.core.events;

import com.renbevia.renbevia.core.models.User;

/**
 * Event message for when a user has been updated
 */
public class UserUpdatedEvent {
	/**
	 * Carries the live user object, so later changes to its fields show through.
	 */
	public final User user;

	public UserUpdatedEvent(User user) {
		this.user = user;
	}
}
