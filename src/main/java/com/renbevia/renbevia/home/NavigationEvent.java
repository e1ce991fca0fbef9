package com.renbevia.renbevia.home;

import com.renbevia.renbevia.home.navigation.enums.Navigation;

/**
 * Carries the chosen Navigation value, assigned once in the constructor.
 */
public class NavigationEvent {
	public final Navigation navigation;

	public NavigationEvent(final Navigation navigation) {
		this.navigation = navigation;
	}
}
