/*
 * Keeps one app-wide offline mode that merges the user's saved offline choice with the network
 * state from NetworkListenerUtility, and each change is posted as an OfflineModeChanged event on
 * the default EventBus. The static initializer creates the instance when the class loads, and that
 * registers it as a network listener. The JUST_ADDED callback that follows then sets the initial
 * mode, unless the user chose offline.
 */
package com.renbevia.renbevia.core.web;

import com.pixplicity.easyprefs.library.Prefs;
import com.renbevia.renbevia.core.events.OfflineModeChanged;
import com.renbevia.renbevia.core.utilities.TraveLog;

import de.greenrobot.event.EventBus;

public class OfflineModeUtility implements NetworkListenerUtility.NetworkListener {

	private static final 	String 			PREF_OFFLINE_MODE = "PREF_OFFLINE_MODE";
	/**
	 * Null until the constructor or the first callback sets it; isOffline counts null as offline.
	 */
	private static 			OfflineMode 	mOfflineMode;
    private static OfflineModeUtility instance;

	public enum OfflineMode{
		ONLINE,
		USER_OFFLINE,
		NETWORK_OFFLINE
	}

    public static OfflineModeUtility getInstance() {
        if (instance == null) {
            instance = new OfflineModeUtility();
        }
        return instance;
    }

	static {
	    getInstance();
    }

    private OfflineModeUtility(){
		NetworkListenerUtility.addListener(this);
		
		if (isUserOffline()){
			// Set directly, without posting an event.
			mOfflineMode = OfflineMode.USER_OFFLINE;
		}
	}
	
	public static boolean isOffline(){
		return mOfflineMode != OfflineMode.ONLINE;
	}
	
	public static boolean isUserOffline(){
		return Prefs.getBoolean(PREF_OFFLINE_MODE, false);
	}
	
	public static void setUserOffline(boolean offline){
		Prefs.putBoolean(PREF_OFFLINE_MODE, offline);
		
		if (offline){
			postNewMode(OfflineMode.USER_OFFLINE);
		} else {
			// hasInternet returns the cached connectivity flag.
			if (NetworkListenerUtility.hasInternet()){
				postNewMode(OfflineMode.ONLINE);
			} else {
				postNewMode(OfflineMode.NETWORK_OFFLINE);
			}
			
		}
	}
	
	public static OfflineMode getOfflineMode(){
		return mOfflineMode;
	}
	
	private static void postNewMode(OfflineMode newMode){
		// The event carries the old and new mode and is posted even when the two are equal.
		OfflineModeChanged event = new OfflineModeChanged(mOfflineMode, newMode);
		TraveLog.v("OfflineMode Changed To=" + newMode.name());
		mOfflineMode = newMode;
		EventBus.getDefault().post(event);
	}

	@Override
	public void onInternetStatusChanged(boolean connected, NetworkListenerUtility.NetworkType type,
			int reason) {
		
		// Don't want network connection changes to override user's choice
		if (!isUserOffline()){
			if (connected){
				postNewMode(OfflineMode.ONLINE);
			} else {
				postNewMode(OfflineMode.NETWORK_OFFLINE);
			}
		}
	}
	
	
}
