/*
 * Filled one attribute at a time through the setters; the package-private fields also let other
 * classes of com.valrebex.vast.model set them directly. Width and height must be parsed by whoever
 * needs numbers. Being Serializable, it can go into an Intent or Bundle as part of a serialized
 * object.
 */
package com.valrebex.vast.model;

import java.io.Serializable;

/**
 * Serializable holder for one MediaFile of a linear ad; attributes are kept as the text received.
 */
public class AdMediaFile implements Serializable {
    String bitrate;
    String type;
    String width;
    String height;
    String delivery;
    String adMediaUrl;

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getAdMediaUrl() {
        return adMediaUrl;
    }

    public void setAdMediaUrl(String adMediaUrl) {
        this.adMediaUrl = adMediaUrl;
    }
}
