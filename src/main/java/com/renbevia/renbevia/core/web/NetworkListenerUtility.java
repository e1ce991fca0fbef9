/*
 * Tracks the device's connectivity as one shared instance that registers itself for connectivity
 * broadcasts and keeps the last seen connected flag and network type. It delivers that state to
 * listeners on the UI thread, and a change also goes out as a NetworkChangedEvent on the default
 * EventBus. A new listener gets the state once with JUST_ADDED, then with STATE_CHANGED on each
 * change, and with UPDATE_REQUESTED when asked. getCurrentNetworkType reads a static manager that
 * only the constructor sets, so the instance must exist before it is called.
 */
package com.renbevia.renbevia.core.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.collect.ImmutableList;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkListenerUtility extends BroadcastReceiver {

	private final static 	String 											TAG = "NetworkListener";
	
	/**
	 * Sends the stored state, not a fresh query, to this one listener, which does not have to be
	 * registered; the first call also creates the instance.
	 */
	public static void requestUpdate(final NetworkListener listener){
		getInstance().postUpdate(listener, UPDATE_REQUESTED);
	}
	
	private static ConnectivityManager mConnectivityManager;
	protected EventBus 					mEventBus;
	/**
	 * Listeners are held weakly; ones collected without removeListener are pruned in onReceive.
	 * Adding the same listener twice stores two references, and removeListener drops both.
	 */
	private List<WeakReference<NetworkListener>> mListeners = new ArrayList<WeakReference<NetworkListener>>(); 

	/**
	 * The last state seen, written by the constructor and onReceive; postUpdate reads these when
	 * its Runnable runs, so a listener sees the state at run time, not at post time.
	 */
	boolean 		 					mInternetConnection;
	NetworkType 						mNetworkType;
	
	public enum NetworkType{
		WIFI,
		MOBILE,
		WIFI_AND_MOBILE,
		NONE
	}
	
	/**
	 * Reason codes passed as the int argument of onInternetStatusChanged.
	 */
	public static final int JUST_ADDED = 0;
	public static final int STATE_CHANGED = 1;
	public static final int UPDATE_REQUESTED = 2;
	
	public interface NetworkListener{
		public void onInternetStatusChanged(boolean connected, NetworkType type, int reason);
	}
	
	NetworkListenerUtility(){
		mConnectivityManager = (ConnectivityManager) TraveCation.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        TraveCation.getApplication().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mEventBus = EventBus.getDefault();
        // Must come after the mConnectivityManager assignment above, because
        // getCurrentNetworkType() reads that static field.
        mInternetConnection = getCurrentNetworkType() != NetworkType.NONE;
        mNetworkType	= getCurrentNetworkType();
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, and the JVM builds INSTANCE
	 * once even with concurrent callers.
	 */
	private static class SingletonHolder {
	    public static final NetworkListenerUtility INSTANCE = new NetworkListenerUtility();
	}
	
	private static NetworkListenerUtility getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	public static void addListener(NetworkListener listener){
		TraveLog.v(TAG, "Adding " + listener);
		getInstance().mListeners.add(new WeakReference<NetworkListener>(listener));
		// The new listener learns the current state at once instead of waiting for the next
		// broadcast.
		getInstance().postUpdate(listener, JUST_ADDED);
	}
	
	public static void removeListener(NetworkListener listener){
		TraveLog.v(TAG, "Removing " + listener + ", was " + getInstance().mListeners.size());
		// The loop runs over a copy so that removing from mListeners inside it cannot throw
		// ConcurrentModificationException; matching is by identity.
		for (WeakReference<NetworkListener> ref: ImmutableList.copyOf(getInstance().mListeners)){
			if (ref.get() == listener){
				getInstance().mListeners.remove(ref);
				TraveLog.v(TAG, "Removed " + listener + ", is " + getInstance().mListeners.size());
			}
		}
	}
	
	/**
	 * Each WIFI or MOBILE entry overwrites its flag, so the last entry of a type decides it. For
	 * example, WIFI connected and MOBILE disconnected gives WIFI, and both connected gives
	 * WIFI_AND_MOBILE.
	 */
	public static NetworkType getCurrentNetworkType(){
		boolean mobile = false;
		boolean wifi = false;
		NetworkInfo[] netInfo = mConnectivityManager.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
        	if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                wifi = ni.isConnected();
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                mobile = ni.isConnected();
        }
		
		return 	( wifi && mobile) ? NetworkType.WIFI_AND_MOBILE: 
				( wifi)  		  ? NetworkType.WIFI 	 	  : 
				( mobile)  		  ? NetworkType.MOBILE 	 	  : NetworkType.NONE;
	}
	
	/**
	 * Returns the cached flag, so it may trail the device until the next broadcast is handled.
	 */
	public static boolean hasInternet(){
		return getInstance().mInternetConnection;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            final NetworkType newType = getCurrentNetworkType();
            final boolean tempConnection = newType != NetworkType.NONE;
            
            // Both values are compared so that a switch from WIFI to MOBILE while still connected
            // also notifies.
            if (tempConnection != mInternetConnection || newType != mNetworkType){
            	mInternetConnection = tempConnection;
            	mNetworkType	= newType;
            	
            	// The loop runs over a copy because cleared references are removed from mListeners
            	// inside it.
            	for (WeakReference<NetworkListener> ref: ImmutableList.copyOf(mListeners)){
        			if (ref.get() != null){
        				postUpdate(ref.get(), STATE_CHANGED);
        			} else {
        				TraveLog.w(TAG, "Removed because reference was null and it was never explicitly removed.");
        				mListeners.remove(ref);
        			}
        		}
            	
            	// Posted after the listener runnables are only queued, so EventBus subscribers may
            	// hear of the change before the listeners do.
            	mEventBus.post(new NetworkChangedEvent(mNetworkType));
            }
        }
	}
	
	private void postUpdate(final NetworkListener listener, final int reason){
		ThreadManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onInternetStatusChanged(mInternetConnection, mNetworkType, reason);
            }
        });
	}
}
