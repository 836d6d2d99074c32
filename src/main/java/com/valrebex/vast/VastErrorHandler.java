/*
 * Reports VAST errors by firing one network request per error URL through a single process-wide
 * instance created on the first getInstance call. Each VASTNetworkHandler gets this instance as
 * its HandlerInf, and handleResponse turns the result it is given into a no-fill, ad-failed result
 * passed to the resource manager's video tracking.
 */
package com.valrebex.vast;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.util.List;

/**
 * This class sends vast error urls and handles their responses. This is singleton.
 */
public class VastErrorHandler implements HandlerInf {
    private static VastErrorHandler vastErrorHandler = null;

    private VastErrorHandler() {
    }

    private static final String TAG = VastErrorHandler.class.getSimpleName();

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized VastErrorHandler getInstance() {
        if (vastErrorHandler == null) {
            vastErrorHandler = new VastErrorHandler();
        }
        return vastErrorHandler;
    }

    public void sendVastError(List<String> errorURL) {
        Log.d(TAG, "error url is " + errorURL);
        // An empty list sends nothing; each URL gets its own task.
        for (int i = 0; i < errorURL.size(); i++) {
            String errorUrl = errorURL.get(i);
            VASTNetworkHandler vastThread = new VASTNetworkHandler(this, errorUrl);
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor lets the error requests run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                vastThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                vastThread.execute();
            }
        }
    }

    @Override
    public void handleResponse(OperationResult operationResult) {
        // The result is marked as no fill and ad failed whatever it already held.
        operationResult.setErrorInfo(ERROR_TYPE.NO_FILL);
        operationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
        ValreBexResourceManager resourceManager = ValreBexResourceManager.getInstance();
        resourceManager.triggerVideoTrackEvent(operationResult);
    }
}
