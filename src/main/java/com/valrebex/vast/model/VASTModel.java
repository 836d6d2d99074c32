package com.valrebex.vast.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable top-level ad model; lists and maps are stored by reference and may be null until
 * set.
 */
public class VASTModel implements Serializable{
    String adSystem;
    String adTitle;
    String adDescription;
    /**
     * Error and impression entries are lists, so one ad may carry several of each.
     */
    List<String> adError;
    String adType;
    String adSurvey;
    String adSequence;
    String adVASTTagURI;
    List<String> adImpressionUrl;
    /**
     * Creatives are grouped by a string key into lists of untyped objects, so readers must cast
     * each entry.
     */
    HashMap<String, List<Object>> adCreatives;
    /**
     * Extensions must be Serializable like this class for the whole model to serialize.
     */
    List<Extension> extensions;

    /**
     * @return the adSystem
     */
    public String getAdSystem() {
        return adSystem;
    }

    /**
     * @param adSystem the adSystem to set
     */
    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    /**
     * @return the adTitle
     */
    public String getAdTitle() {
        return adTitle;
    }

    /**
     * @param adTitle the adTitle to set
     */
    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    /**
     * @return the adDescription
     */
    public String getAdDescription() {
        return adDescription;
    }

    /**
     * @param adDescription the adDescription to set
     */
    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    /**
     * @return the adError
     */
    public List<String> getAdError() {
        return adError;
    }

    /**
     * @param adError the adError to set
     */
    public void setAdError(List<String> adError) {
        this.adError = adError;
    }

    /**
     * @return the adType
     */
    public String getAdType() {
        return adType;
    }

    /**
     * @param adType the adType to set
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * @return the adSurvey
     */
    public String getAdSurvey() {
        return adSurvey;
    }

    /**
     * @param adSurvey the adSurvey to set
     */
    public void setAdSurvey(String adSurvey) {
        this.adSurvey = adSurvey;
    }

    /**
     * @return the adSequence
     */
    public String getAdSequence() {
        return adSequence;
    }

    /**
     * @param adSequence the adSequence to set
     */
    public void setAdSequence(String adSequence) {
        this.adSequence = adSequence;
    }

    /**
     * @return the adVASTTagURI
     */
    public String getAdVASTTagURI() {
        return adVASTTagURI;
    }

    /**
     * @param adVASTTagURI the adVASTTagURI to set
     */
    public void setAdVASTTagURI(String adVASTTagURI) {
        this.adVASTTagURI = adVASTTagURI;
    }

    /**
     * @return the adImpressionUrl
     */
    public List<String> getAdImpressionUrl() {
        return adImpressionUrl;
    }

    /**
     * @param adImpressionUrl the adImpressionUrl to set
     */
    public void setAdImpressionUrl(List<String> adImpressionUrl) {
        this.adImpressionUrl = adImpressionUrl;
    }

    /**
     * @return the adCreatives
     */
    public HashMap<String, List<Object>> getAdCreatives() {
        return adCreatives;
    }

    /**
     * @param adCreatives the adCreatives to set
     */
    public void setAdCreatives(HashMap<String, List<Object>> adCreatives) {
        // The map is stored as given, with no copy and no check on its contents.
        this.adCreatives = adCreatives;
    }

    /**
     * @return the extensions
     */
    public List<Extension> getExtensions() {
        return extensions;
    }

    /**
     * @param extensions the extensions to set
     */
    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

}
