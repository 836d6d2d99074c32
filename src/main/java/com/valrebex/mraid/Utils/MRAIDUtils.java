/*
 * Maps orientation and close-position names to int codes and reads JSON properties with fixed
 * fallbacks instead of exceptions.
 */
package com.valrebex.mraid.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MRAID helpers for reading orientation and resize properties.
 */
public class MRAIDUtils {
    /**
     * These values equal positions in forceOrientationFromString's list, so reordering either one
     * breaks the mapping.
     */
    public static final int FORCE_ORIENTATION_PORTRAIT = 0;
    public static final int FORCE_ORIENTATION_LANDSCAPE = 1;
    public static final int FORCE_ORIENTATION_NONE = 2;

    public static final int CUSTOM_CLOSE_POSITION_TOP_LEFT = 0;
    public static final int CUSTOM_CLOSE_POSITION_TOP_CENTER = 1;
    public static final int CUSTOM_CLOSE_POSITION_TOP_RIGHT = 2;
    public static final int CUSTOM_CLOSE_POSITION_CENTER = 3;
    public static final int CUSTOM_CLOSE_POSITION_BOTTOM_LEFT = 4;
    public static final int CUSTOM_CLOSE_POSITION_BOTTOM_CENTER = 5;
    public static final int CUSTOM_CLOSE_POSITION_BOTTOM_RIGHT = 6;
    public static String url;

    public static int forceOrientationFromString(String forceOrientationString) {
        List orientationStringList = Arrays.asList("portrait"
                , "landscape", "none");
        // The match is exact and case-sensitive: "landscape" gives 1, while "Landscape", null or
        // unknown text gives -1 and falls back to NONE (2).
        int index = orientationStringList.indexOf(forceOrientationString);
        if (index != -1) {
            return index;
        }
        return FORCE_ORIENTATION_NONE;
    }

    public static int getMraidIntProperties(JSONObject jsonObject, String property) {
        int retValue = 0;

        try {
            // Only JSONException is caught: a missing or non-numeric value gives 0, a numeric
            // string such as "320" is converted, and a null jsonObject still throws.
            retValue = jsonObject.getInt(property);
        } catch (JSONException ignored) {
        }

        return retValue;
    }

    public static String getMraidStringProperties(JSONObject jsonObject, String property) {
        String retValue = "";

        try {
            // A missing key also yields the empty string, so a caller cannot tell it apart from a
            // value that really is empty.
            retValue = jsonObject.getString(property);
        } catch (JSONException ignored) {
        }

        return retValue;
    }

    public static int customClosePositionFromString(String customClosePosition) {
        List customClosePositionList = Arrays.asList("top-left"
                , "top-center", "top-right", "center", "bottom-left", "bottom-center", "bottom-right");
        // For example, "bottom-right" gives 6, and unknown or differently cased text falls back to
        // top-right (2).
        int index = customClosePositionList.indexOf(customClosePosition);

        if (index != -1) {
            return index;
        }

        return CUSTOM_CLOSE_POSITION_TOP_RIGHT;
    }
}
