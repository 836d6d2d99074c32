package com.valrebex.framework.network;

/**
 * Callback that receives a Result for each reported connectivity change.
 */
public interface NetworkReachabilityInf {

	void onNetworkStatusChange(Result result);

}
