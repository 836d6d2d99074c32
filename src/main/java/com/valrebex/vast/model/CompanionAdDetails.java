package com.valrebex.vast.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable holder for one companion ad; every size and resource value is kept as the raw text
 * it was set with.
 */
public class CompanionAdDetails implements Serializable{
    /**
     * No field is checked or converted by this class, so any of them may be null.
     */
    String adId;
    /**
     * Width and height stay strings, so callers must parse them before any arithmetic.
     */
    String adWidth;
    String adHeight;
    String adExpandedWidth;
    String adExpandedHeight;
    String adApiFramework;
    String adClickThrough;
    String alternativeText;
    String iFrameResource;
    String staticResource;
    /**
     * Tracking events map one key to a single value, so a second value set under the same key
     * replaces the first.
     */
    HashMap<String, String> adTrackingEvents;

    /**
     * @return the adId
     */
    public String getAdId() {
        return adId;
    }

    /**
     * @param adId the adId to set
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * @return the adWidth
     */
    public String getAdWidth() {
        return adWidth;
    }

    /**
     * @param adWidth the adWidth to set
     */
    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }

    /**
     * @return the adHeight
     */
    public String getAdHeight() {
        return adHeight;
    }

    /**
     * @param adHeight the adHeight to set
     */
    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * @return the adExpandedWidth
     */
    public String getAdExpandedWidth() {
        return adExpandedWidth;
    }

    /**
     * @param adExpandedWidth the adExpandedWidth to set
     */
    public void setAdExpandedWidth(String adExpandedWidth) {
        this.adExpandedWidth = adExpandedWidth;
    }

    /**
     * @return the adExpandedHeight
     */
    public String getAdExpandedHeight() {
        return adExpandedHeight;
    }

    /**
     * @param adExpandedHeight the adExpandedHeight to set
     */
    public void setAdExpandedHeight(String adExpandedHeight) {
        this.adExpandedHeight = adExpandedHeight;
    }

    /**
     * @return the adApiFramework
     */
    public String getAdApiFramework() {
        return adApiFramework;
    }

    /**
     * @param adApiFramework the adApiFramework to set
     */
    public void setAdApiFramework(String adApiFramework) {
        this.adApiFramework = adApiFramework;
    }

    /**
     * @return the adClickThrough
     */
    public String getAdClickThrough() {
        return adClickThrough;
    }

    /**
     * @param adClickThrough the adClickThrough to set
     */
    public void setAdClickThrough(String adClickThrough) {
        this.adClickThrough = adClickThrough;
    }

    /**
     * @return the alternativeText
     */
    public String getAlternativeText() {
        return alternativeText;
    }

    /**
     * @param alternativeText the alternativeText to set
     */
    public void setAlternativeText(String alternativeText) {
        this.alternativeText = alternativeText;
    }

    /**
     * @return the iFrameResource
     */
    public String getiFrameResource() {
        return iFrameResource;
    }

    /**
     * @param iFrameResource the iFrameResource to set
     */
    public void setiFrameResource(String iFrameResource) {
        this.iFrameResource = iFrameResource;
    }

    /**
     * @return the staticResource
     */
    public String getStaticResource() {
        return staticResource;
    }

    /**
     * @param staticResource the staticResource to set
     */
    public void setStaticResource(String staticResource) {
        this.staticResource = staticResource;
    }

    /**
     * @return the adTrackingEvents
     */
    public HashMap<String, String> getAdTrackingEvents() {
        return adTrackingEvents;
    }

    /**
     * @param adTrackingEvents the adTrackingEvents to set
     */
    public void setAdTrackingEvents(HashMap<String, String> adTrackingEvents) {
        // The map is stored as given, so later changes by the caller show up here.
        this.adTrackingEvents = adTrackingEvents;
    }

}
