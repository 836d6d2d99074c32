package com.valrebex.mraid;

/**
 * The property strings are the raw JSON text from the page; their keys are listed in
 * MRAIDConstant.
 */
public interface MRAIDViewListener {

    public void onMraidViewFailed(BOOMMRAIDView MRAIDView);


    public void mraidViewLoaded(BOOMMRAIDView MRAIDView);

    /**
     * Triggered when the view requests to expand.
     */
    public void mraidViewExpand(BOOMMRAIDView MRAIDView, String url);

    /**
     * Triggered when view is about to return from a state of expansion.
     */
    public void mraidViewClose(BOOMMRAIDView MRAIDView);

    /**
     * Set the orientation properties of the activity.
     */
    public void setOrientationProperties(BOOMMRAIDView MRAIDView, String orientationProperties);

    /**
     * set the resize properties
     */
    public void setResizeProperties(BOOMMRAIDView MRAIDView, String resizeProperties);

    public void close(BOOMMRAIDView MRAIDView);

    public void resize(BOOMMRAIDView MRAIDView);

    public void useCustomClose(BOOMMRAIDView MRAIDView, String useCustomClose);


}
