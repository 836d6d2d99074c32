/*
 * Holds string constants for VAST handling: element names matched by the parser and tracking event
 * names. TAG values are all lower case because the parser lowercases each element name before
 * comparing, so an element written MediaFile matches MEDIAFILE.
 */
package com.valrebex.vast;

public class VastConstants {

    /*
     * tracking event types used in vast files
     */
    public interface TRACKING_EVENTS_TYPE {
        String START = "start";
        String MIDPOINT = "midpoint";
        String FIRSTQUARTILE = "firstQuartile";
        String THIRDQUARTIE = "thirdQuartile";
        String COMPLETE = "complete";
        String MUTE = "mute";
        String UNMUTE = "unmute";
        String PAUSE = "pause";
        String RESUME = "resume";
        String SKIP = "skip";
        String CREATIVE_VIEW = "creativeView";
        String PROGRESS_OFFSET = "progress";
    }

    /**
     * Some names differ from their constant: ADSURVEY is survey, ADERROR is error and ADIMPRESSION
     * is impression.
     */
    public interface TAG {
        String INLINE = "inline";
        String ADSYSTEM = "adsystem";
        String ADTITLE = "adtitle";
        String DESCRIPTION = "description";
        String ADSURVEY = "survey";
        String ADERROR = "error";
        String ADIMPRESSION = "impression";
        String LINEAR = "linear";
        String DURATION = "duration";
        String TRACKINGEVENTS = "trackingevents";
        String TRACKING = "tracking";
        String VIDEOCLICKS = "videoclicks";
        String CLICKTHROUGH = "clickthrough";
        String CLICKTRACKING = "clicktracking";
        String CUSTOMCLICK = "customclick";
        String MEDIAFILES = "mediafiles";
        String MEDIAFILE = "mediafile";
        String STATICRESOURCE = "staticresource";
        String HTMLRESOURCE = "htmlresource";
        String IFRAMERESOURCE = "iframeresource";
        String ICON = "icon";
        String ICONCLICKTHROUGH = "iconclickthrough";
        String ICONCLICKTRACKING = "iconclicktracking";
        String WRAPPER = "wrapper";
        String VASTADTAGURI = "vastadtaguri";
        String ICONVIEWTRACKING = "iconviewtracking";
    }

    public static final String VAST_MODEL = "vast_model";
}
