package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services can be repaired by the user.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
