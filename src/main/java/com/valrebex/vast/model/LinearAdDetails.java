package com.valrebex.vast.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable holder for one linear ad; getters and setters hand back the stored references
 * without copying.
 */
public class LinearAdDetails implements Serializable {
    String duration;
    /**
     * Raw List with no element type, so callers must cast what they read.
     */
    List offsetEventList;
    /**
     * Skip offset and duration are kept as the text received, not parsed times.
     */
    String skipOffset;
    String adParameters;
    /**
     * Each tracking event key maps to a list, so one event can hold several URLs.
     */
    HashMap<String, List<String>> adTrackingEvents;
    VideoClickEvents videoClickEvents;
    List<AdMediaFile> adMediaFiles;
    List<Icon> icons;

    /**
     * @return the offsetEventList
     */
    public List getOffsetEvent() {
        // The getter and setter are named getOffsetEvent and setOffsetEvent, not after the field.
        return offsetEventList;
    }

    /**
     * @param offsetEventList the offsetEventList to set
     */
    public void setOffsetEvent(List offsetEventList) {
        this.offsetEventList = offsetEventList;
    }

    /**
     * @return the skipOffset
     */
    public String getSkipOffset() {
        return skipOffset;
    }

    /**
     * @param skipOffset the skipOffset to set
     */
    public void setSkipOffset(String skipOffset) {
        this.skipOffset = skipOffset;
    }

    /**
     * @return the adTrackingEvents
     */
    public HashMap<String, List<String>> getAdTrackingEvents() {
        return adTrackingEvents;
    }

    /**
     * @param adTrackingEvents the adTrackingEvents to set
     */
    public void setAdTrackingEvents(HashMap<String, List<String>> adTrackingEvents) {
        this.adTrackingEvents = adTrackingEvents;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return the adParameters
     */
    public String getAdParameters() {
        return adParameters;
    }

    /**
     * @param adParameters the adParameters to set
     */
    public void setAdParameters(String adParameters) {
        this.adParameters = adParameters;
    }

    /**
     * @return the videoClickEvents
     */
    public VideoClickEvents getVideoClickEvents() {
        return videoClickEvents;
    }

    /**
     * @param videoClickEvents the videoClickEvents to set
     */
    public void setVideoClickEvents(VideoClickEvents videoClickEvents) {
        this.videoClickEvents = videoClickEvents;
    }

    /**
     * @return the adMediaFiles
     */
    public List<AdMediaFile> getAdMediaFiles() {
        return adMediaFiles;
    }

    /**
     * @param adMediaFiles the adMediaFiles to set
     */
    public void setAdMediaFiles(List<AdMediaFile> adMediaFiles) {
        this.adMediaFiles = adMediaFiles;
    }

    /**
     * @return the icons
     */
    public List<Icon> getIcons() {
        return icons;
    }

    /**
     * @param icons the icons to set
     */
    public void setIcons(List<Icon> icons) {
        this.icons = icons;
    }

}
