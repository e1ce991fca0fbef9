package com.renbevia.renbevia.core.events;

import com.renbevia.renbevia.core.web.OfflineModeUtility;

/**
 * Event message for when the offline mode setting has changed
 */
public class OfflineModeChanged {
	/**
	 * Both modes are carried so receivers can react to the transition itself, not just the
	 * resulting mode.
	 */
	public final OfflineModeUtility.OfflineMode oldMode;
	public final OfflineModeUtility.OfflineMode newMode;

	public OfflineModeChanged(OfflineModeUtility.OfflineMode oldMode, OfflineModeUtility.OfflineMode newMode) {
		this.oldMode = oldMode;
		this.newMode = newMode;
	}
}
