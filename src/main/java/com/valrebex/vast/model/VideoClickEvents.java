package com.valrebex.vast.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable click data for a video ad; one click-through URL and lists of tracking and custom
 * click URLs.
 */
public class VideoClickEvents implements Serializable {
    String adClickThroughUrl;
    /**
     * The lists are stored by reference and may be null if never set.
     */
    List<String> adClickTrackings;
    List<String> adCustomClicks;

    /**
     * @return the adClickThroughUrl
     */
    public String getAdClickThroughUrl() {
        return adClickThroughUrl;
    }

    /**
     * @param adClickThroughUrl the adClickThroughUrl to set
     */
    public void setAdClickThroughUrl(String adClickThroughUrl) {
        this.adClickThroughUrl = adClickThroughUrl;
    }

    /**
     * @return the adClickTrackings
     */
    public List<String> getAdClickTrackings() {
        return adClickTrackings;
    }

    /**
     * @param adClickTrackings the adClickTrackings to set
     */
    public void setAdClickTrackings(List<String> adClickTrackings) {
        this.adClickTrackings = adClickTrackings;
    }

    /**
     * @return the adCustomClicks
     */
    public List<String> getAdCustomClicks() {
        return adCustomClicks;
    }

    /**
     * @param adCustomClicks the adCustomClicks to set
     */
    public void setAdCustomClicks(List<String> adCustomClicks) {
        this.adCustomClicks = adCustomClicks;
    }

}
