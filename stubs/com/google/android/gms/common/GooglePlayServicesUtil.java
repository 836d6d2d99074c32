package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check. Play services are absent on this
 * machine, so it answers SERVICE_MISSING.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed answer for any context, while Play services checks the device.
        return ConnectionResult.SERVICE_MISSING;
    }
}
