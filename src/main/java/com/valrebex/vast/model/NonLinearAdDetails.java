/*
 * Plain holder of a non-linear ad's size, framework, resource and click-through values, all kept
 * as package-private strings.
 */
package com.valrebex.vast.model;

public class NonLinearAdDetails {
    String id;
    String width;
    String height;
    String expandedWidth;
    String expandedHeight;
    String apiFramework;
    String scalable;
    String maintainAspectRatio;
    String staticResource;
    String clickThrough;
    String iFrameResource;
}
