package com.valrebex.framework.network;

/**
 * Carries network availability to NetworkReachabilityInf listeners.
 */
public class Result {

	public void setNetworkAvailable(boolean isNetworkAvailable) {
		boolean networkAvailable = isNetworkAvailable;
	}

}
