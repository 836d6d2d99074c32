package com.valrebex.framework.network;

/**
 * Holds one network availability flag, false until set, for NetworkReachabilityInf listeners.
 */
public class Result {

	private boolean networkAvailable;

	public void setNetworkAvailable(boolean isNetworkAvailable) {
		networkAvailable = isNetworkAvailable;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

}
