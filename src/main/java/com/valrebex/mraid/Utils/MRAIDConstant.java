/*
 * Property-name strings for MRAID resize and orientation settings, grouped in nested interfaces
 * whose fields are implicitly public static final.
 */
package com.valrebex.mraid.Utils;

/**
 * Class containing all MRAID Constants
 */

public class MRAIDConstant {
    public interface MRAID_RESIZE_PROPERTY {
        String WIDTH = "width";
        String HEIGHT = "height";
        String OFFSET_X = "offsetX";
        String OFFSET_Y = "offsetY";
        String CUSTOM_CLOSE_POSITION = "customClosePosition";
    }

    public interface MRAID_ORIENTATION_PROPERTY {
        String ALLOW_ORIENTATION_CHANGE = "allowOrientationChange";
        String FORCE_ORIENTATION = "forceOrientation";
    }
}
