/*
 * Carries one ProfileNavigation value as an event object; the field is set once in the constructor
 * and never changes.
 */
package com.renbevia.renbevia.home;

import com.renbevia.renbevia.home.navigation.enums.ProfileNavigation;

public class ProfileNavigationEvent {
	public final ProfileNavigation navigation;

	public ProfileNavigationEvent(final ProfileNavigation navigation) {
		this.navigation = navigation;
	}
}
