package com.valrebex.videotracker;

import android.app.Activity;

import com.valrebex.framework.dto.OperationResult;

/**
 * Implemented by the calling app: it hands the SDK its activity and receives every ad event.
 */
public interface ValreBexTrackerInf {

	Activity getContext();

	void onVideoTrackEvent(OperationResult operationResult);
}
