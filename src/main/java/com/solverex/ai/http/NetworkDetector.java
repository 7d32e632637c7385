/*
 * Broadcast receiver that tracks network connectivity in a static flag and copies each result into
 * AngApplication.isNetworkAvaliable. It tells registered NetworkStatusListeners about changes,
 * together with the NetworkUtil type code. Listeners are held in a static list, so registrations
 * outlive any one receiver instance and must be removed explicitly.
 */
package com.solverex.ai.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solverex.ai.app.AngApplication;
import com.solverex.ai.util.AppLogger;

import java.util.ArrayList;

public class NetworkDetector extends BroadcastReceiver {
	private static ArrayList<NetworkStatusListener> listeners = new ArrayList<NetworkStatusListener>();
	private static String TAG = "NetworkDetector";
	/**
	 * Last state reported to listeners; it starts false, so the first broadcast that finds a
	 * network reports a change.
	 */
	private static boolean connected = false;

	public static void addListener(NetworkStatusListener listener) {
		// Adding the same listener twice has no effect, because the equals-based contains check
		// runs first.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(NetworkStatusListener listener) {
		listeners.remove(listener);
	}

	public static synchronized boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts as available only when an active network exists and is both available and
		// connected.
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isAvailable()
				|| !netInfo.isConnected()) {
			AppLogger.logErrorTagged(TAG, "NetWork is unavailable");
			return false;
		}
		return true;
	}

	/**
	 * @return true if network status available
	 */
	public static boolean isNetworkAvailable() {
		// Same check as the Context overload, but it uses the application context from
		// AngApplication, so callers need no Context.
		ConnectivityManager connectivity = (ConnectivityManager) AngApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isAvailable()
				|| !netInfo.isConnected()) {
			AppLogger.logErrorTagged(TAG, "NetWork is unavailable");
			return false;
		}
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The GTalk action always reports connected to every listener, even when the flag was
		// already true.
		if (Intent.ACTION_GTALK_SERVICE_CONNECTED.equals(action)) {
			AppLogger.logInfoTagged(TAG,"Avaliable, Gtalk connected");
			connected = true;
			AngApplication.isNetworkAvaliable = connected;
			for(NetworkStatusListener l:listeners){
				l.onNetworkStatusChanged(connected,NetworkUtil.getNetworkType(context)); 
			}
		} else {
			boolean newConnect = isNetworkAvailable(context);
			AngApplication.isNetworkAvaliable = newConnect;
			AppLogger.logInfoTagged(TAG,"Old:" + connected + "<------->New:"
					+ newConnect);
			// For any other action, listeners hear only actual changes, while the global flag is
			// updated on every broadcast.
			if(connected != newConnect){
				connected = !connected;
				for(NetworkStatusListener l:listeners){
					l.onNetworkStatusChanged(connected,NetworkUtil.getNetworkType(context)); 
				}
			}
		}
	}
}
