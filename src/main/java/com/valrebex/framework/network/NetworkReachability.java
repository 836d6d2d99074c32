/*
 * Reports connectivity changes to an optional listener. It ignores the first broadcast an instance
 * receives and only sets a flag. On each later broadcast it logs the connectivity extras, decides
 * availability by querying ConnectivityManager through isNetworkAvailable, wraps the answer in a
 * Result and passes it to the listener. With the no-argument constructor there is no listener, so
 * the status is computed and logged but never delivered.
 */
package com.valrebex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReachability extends BroadcastReceiver {

	private final String TAG = "NetworkReachability";
	/**
	 * Per-instance state, so a newly created receiver skips its own first broadcast again.
	 */
	private boolean isFirstCallbackReceived = false;
	private NetworkReachabilityInf mNetworkReachabilityInf;

	public NetworkReachability() {
	}

	/**
	 * A receiver registered with a listener reports each status change after the first broadcast.
	 */
	public NetworkReachability(NetworkReachabilityInf networkReachabilityInf) {
		mNetworkReachabilityInf = networkReachabilityInf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "in onReceive");
		if(isFirstCallbackReceived){
			Log.v(TAG, "Its second call from broadcast envoker");
			String action = intent.getAction();
	        
	        // These extras are only logged; availability comes from isNetworkAvailable instead.
	        boolean extraNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	        String extraReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
	        boolean extraFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
	        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	        NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
	        Log.i(TAG, new StringBuilder("Status : ").append(extraNoConnectivity)
	        		.append(", Reason :").append(extraReason).append(", FailOver :")
	        		.append(extraFailOver).append(", Current Network Info : ")
	        		.append(networkInfo).append(", OtherNetwork Info :")
	        		.append(otherNetwork).toString());

			Result result = new Result();
			if (isNetworkAvailable(context)) {
				result.setNetworkAvailable(true);
			} else {
				result.setNetworkAvailable(false);
			}
			Log.d(TAG, "" + result.toString());
			
			// A null listener is skipped quietly.
			if (mNetworkReachabilityInf != null) {
				mNetworkReachabilityInf.onNetworkStatusChange(result);
			}
			
		} else{		
			isFirstCallbackReceived = true;
			Log.v(TAG, "Its first call from broadcast envoker");
		}
	}

	/**
	 * Returns true when either Wi-Fi or mobile data reports connected. A null NetworkInfo, such as
	 * on a device without that network type, counts as not connected. For example, Wi-Fi off with
	 * mobile connected gives true. Other network types are not checked, so they give false.
	 */
	public boolean isNetworkAvailable(final Context context) {
		Log.d(TAG, "isNetworkAvailable Start");
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiConn = false;
		boolean isMobileConn = false;
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo!=null) {
			isWifiConn = networkInfo.isConnected();
		}
		networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo!=null) {
			isMobileConn = networkInfo.isConnected();
		}
		Log.d(TAG, "Wifi connected: " + isWifiConn);
		Log.d(TAG, "Mobile connected: " + isMobileConn);
		if (isWifiConn || isMobileConn) {
			return true;
		} else {
			return false;
		}

	}
}
