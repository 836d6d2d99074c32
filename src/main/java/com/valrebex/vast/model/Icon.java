/*
 * Filled one attribute at a time through the setters; the package-private fields also let other
 * classes of com.valrebex.vast.model set them directly. Offset and duration must be parsed before
 * the icon can be timed, and width, height and the positions before it can be placed. Being
 * Serializable, it can go into an Intent or Bundle with the ad it belongs to.
 */
package com.valrebex.vast.model;

import java.io.Serializable;

/**
 * Serializable holder for one industry icon of a linear ad; attributes are kept as the text
 * received.
 */
public class Icon implements Serializable {
    String program;
    String width;
    String height;
    String xPosition;
    String yPosition;
    String offset;
    String duration;
    String apiFramework;
    /**
     * Each resource field stays null unless its setter is called, so readers must expect null for
     * a form the ad did not give.
     */
    String staticResource;
    String htmlResource;
    String iFrameResource;
    /**
     * Each of these tracking and click fields holds a single string, so only one URL per kind is
     * kept.
     */
    String clickThrough;
    String clickTracking;
    String viewTracking;

    public void setProgram(String program) {
        this.program = program;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setxPosition(String xPosition) {
        this.xPosition = xPosition;
    }

    public void setyPosition(String yPosition) {
        this.yPosition = yPosition;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    public String getStaticResource() {
        return staticResource;
    }

    public void setStaticResource(String staticResource) {
        this.staticResource = staticResource;
    }

    public void setHtmlResource(String htmlResource) {
        this.htmlResource = htmlResource;
    }

    public void setiFrameResource(String iFrameResource) {
        this.iFrameResource = iFrameResource;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getClickTracking() {
        return clickTracking;
    }

    public void setClickTracking(String clickTracking) {
        this.clickTracking = clickTracking;
    }

    public String getViewTracking() {
        return viewTracking;
    }

    public void setViewTracking(String viewTracking) {
        this.viewTracking = viewTracking;
    }
}
