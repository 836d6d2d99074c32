/*
 * Builds a VASTModel from VAST XML by streaming it once through an XmlPullParser. The XML comes
 * from the OperationResult, either as a String result or through a BusinessRules result's
 * getVastXML, or from a bundled asset when no result is given. Start tags only store attributes in
 * locals, text events keep the latest text in mText, and end tags commit that text or those
 * attributes to the object the element belongs to. Linear creatives collect into one list filed
 * under the inline or wrapper key of the model's creatives map. Collections already on the model
 * are reused, so parsing into the same model again adds to them.
 */
package com.valrebex.vast;

import android.content.Context;
import android.text.TextUtils;

import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.util.Util;
import com.valrebex.vast.model.AdMediaFile;
import com.valrebex.vast.model.Icon;
import com.valrebex.vast.model.LinearAdDetails;
import com.valrebex.vast.model.VASTModel;
import com.valrebex.vast.model.VideoClickEvents;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.valrebex.vast.VastConstants.TAG.*;

/**
 * This class is used to parse the vast xml file that is received from the ad
 * server. This is very generic class and can be used to parse any VAST xml file
 */
public class VASTParser {

    /**
     * Used only to open the bundled asset when no XML string is supplied.
     */
    private Context mContext;
    /**
     * Text of the most recent TEXT event with CDATA extracted; an end tag reads whatever text came
     * just before it, so a leaf element such as Duration gets its own content.
     */
    private String mText;
    private VASTModel mVastModel;
    /**
     * Offset attributes of Tracking elements in document order; replaced by a new list at each
     * parseVast call and set as a whole on each LinearAdDetails that sees an offset.
     */
    private List mOffsetEvents;
    private static final String EVENT = "event";
    /**
     * Attribute names are passed unchanged to getAttributeValue, so unlike element names they must
     * match the XML's case exactly.
     */
    public static final String BITRATE = "bitrate";
    public static final String TYPE = "type";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DELIVERY = "delivery";
    public static final String OFFSET = "offset";
    public static final String SKIPOFFSET = "skipoffset";

    // attrs for Icon tag
    public static final String API_FRAMEWORK = "apiFramework";
    public static final String PROGRAM = "program";
    public static final String X_POSITION = "xPosition";
    public static final String Y_POSITION = "yPosition";
    public static final String DURATION = "duration";

    /**
     * Source of the XML: null selects the bundled asset, a String result is the XML itself, and
     * any other result is read as BusinessRules.
     */
    private OperationResult mOperationResult;

    /**
     * The model must be non-null, since parseVast reads and fills it in place and returns the same
     * instance.
     */
    public VASTParser(Context context, OperationResult operationResult, VASTModel vastModel) {
        mContext = context;
        mOperationResult = operationResult;
        mVastModel = vastModel;
    }

    public VASTModel parseVast() {

        String event = null;
        String offsetEvent = null;
        String skipOffset = null;
        String bitrate = null;
        String type = null;
        String width = null;
        String height = null;
        String delivery = null;
        String program = null;
        String xPosition = null;
        String yPosition = null;
        String duration = null;
        String offset = null;
        String apiFramework = null;
        AdMediaFile adMediaFile = null;
        // The same list object is stored under whichever of the inline or wrapper keys closes,
        // holding every Linear closed in this parse.
        List<Object> linearAds = new ArrayList<Object>();
        // Elements of a NonLinear or Companion creative before any Linear, such as Tracking, go
        // to a spare instance that no list holds.
        LinearAdDetails linearAdDetails = new LinearAdDetails();
        HashMap<String, List<String>> adTrackingEvents = null;
        // One holder per parse collects ClickThrough, ClickTracking and CustomClick values and is
        // attached to the current Linear when VideoClicks closes.
        VideoClickEvents videoClickEvents = new VideoClickEvents();

        // Media files accumulate here for the whole parse; the list is attached to the current
        // Linear at the MediaFiles end tag.
        List<AdMediaFile> adMediaFiles = new ArrayList<AdMediaFile>();
        List<String> adClickTrackings = new ArrayList<String>();
        List<String> videoCustomClicks = new ArrayList<String>();

        List<Icon> adIcons = new ArrayList<Icon>();
        // Each Icon element gets its own instance. Outside an Icon, resources such as a
        // Companion's go to a spare instance that no list holds.
        Icon adIcon = new Icon();

        // Tracking URLs keyed by event name, one map for the whole parse; every LinearAdDetails
        // given tracking receives this same map.
        adTrackingEvents = new HashMap<String, List<String>>();
        mOffsetEvents = new ArrayList<>();

        try {

            XmlPullParserFactory vastFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser vastParser = vastFactory.newPullParser();
            if (mOperationResult != null) {
                Object result;
                // A non-String result is cast to BusinessRules and its VAST XML taken instead.
                if (!(mOperationResult.getResult() instanceof String)) {
                    BusinessRules businessRules = (BusinessRules) mOperationResult.getResult();
                    result = businessRules.getVastXML();
                } else {
                    result = mOperationResult.getResult();
                }
                vastParser.setInput(readFileFromSource((String) result), "UTF-8");
            } else {
                // parse the vast xml bundled in the application's assets folder.
                vastParser.setInput(readFileFromSource(null), "UTF-8");
            }

            HashMap<String, List<Object>> adCreatives;
            List<String> adError;
            List<String> adImpressions;
            // A model that already holds creatives keeps its map and its error and impression
            // lists, so a second parse into it appends rather than replaces.
            if (mVastModel.getAdCreatives() == null) {
                adCreatives = new HashMap<>();
                adError = new ArrayList<>();
                adImpressions = new ArrayList<>();
            } else {
                adCreatives = mVastModel.getAdCreatives();
                adError = mVastModel.getAdError();
                adImpressions = mVastModel.getAdImpressionUrl();
            }

            // The parser starts at START_DOCUMENT; each pass handles one event and advances with
            // next() at the end of the loop body.
            int eventType = vastParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = vastParser.getName();
                if (null != tagName) {
                    // Element names are lowercased before matching, so MediaFile, MEDIAFILE and
                    // mediafile all hit the lower-case TAG constants; TEXT events have no name and
                    // stay null.
                    tagName = tagName.toLowerCase();
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        switch (tagName) {
                            case WRAPPER:
                                break;
                            case LINEAR:
                                // getAttributeValue returns null when the attribute is absent, so
                                // each Linear starts with its own skip offset or none.
                                skipOffset = vastParser.getAttributeValue(null, SKIPOFFSET);
                                // A new LinearAdDetails starts for each Linear.
                                linearAdDetails = new LinearAdDetails();
                                break;
                            case TRACKING:
                                // Kept until the Tracking end tag, where the event decides the map
                                // key and the offset adds an entry.
                                event = vastParser.getAttributeValue(null, EVENT);
                                offsetEvent = vastParser.getAttributeValue(null, OFFSET);
                                break;
                            case ICON:
                                adIcon = new Icon();
                                program = vastParser.getAttributeValue(null, PROGRAM);
                                xPosition = vastParser.getAttributeValue(null, X_POSITION);
                                yPosition = vastParser.getAttributeValue(null, Y_POSITION);
                                // Width and height share locals with MediaFile; each start tag
                                // overwrites them and its own end tag reads them back.
                                width = vastParser.getAttributeValue(null, WIDTH);
                                height = vastParser.getAttributeValue(null, HEIGHT);
                                duration = vastParser.getAttributeValue(null, DURATION);
                                offset = vastParser.getAttributeValue(null, OFFSET);
                                apiFramework = vastParser.getAttributeValue(null, API_FRAMEWORK);
                                break;
                            case MEDIAFILE:
                                // A fresh AdMediaFile per MediaFile element; its attributes are
                                // applied only at the end tag, together with the URL text.
                                adMediaFile = new AdMediaFile();
                                bitrate = vastParser.getAttributeValue(null, BITRATE);
                                type = vastParser.getAttributeValue(null, TYPE);
                                width = vastParser.getAttributeValue(null, WIDTH);
                                height = vastParser.getAttributeValue(null, HEIGHT);
                                delivery = vastParser.getAttributeValue(null, DELIVERY);
                                break;
                            default:
                        }
                        break;
                    case XmlPullParser.TEXT:
                        mText = vastParser.getText();
                        // Whitespace between elements is also a TEXT event, so mText is
                        // overwritten even outside leaf elements.
                        mText = Util.extractCDATA(mText);
                        break;
                    case XmlPullParser.END_TAG:
                        switch (tagName) {
                            case ADSYSTEM:
                                mVastModel.setAdSystem(mText);
                                break;
                            case ADTITLE:
                                mVastModel.setAdTitle(mText);
                                break;
                            case ADSURVEY:
                                mVastModel.setAdSurvey(mText);
                                break;
                            case ADERROR:
                                //just add error url into a list and add it to vast model
                                adError.add(mText);
                                break;
                            case ADIMPRESSION:
                                adImpressions.add(mText);
                                break;
                            case LINEAR:
                                // Only a present skipoffset is set, leaving the LinearAdDetails
                                // default otherwise; the Linear joins the list only when it
                                // closes.
                                if (skipOffset != null) {
                                    linearAdDetails.setSkipOffset(skipOffset);
                                }
                                linearAds.add(linearAdDetails);
                                break;
                            case DURATION:
                                //append duration in linear ad details
                                linearAdDetails.setDuration(mText);
                                break;
                            case TRACKINGEVENTS:
                                // Attaches the shared tracking map again when TrackingEvents
                                // closes; each Tracking end tag already does so.
                                linearAdDetails.setAdTrackingEvents(adTrackingEvents);
                                break;
                            case TRACKING:
                                // URLs are grouped by the event attribute: two Tracking elements
                                // with event start and texts u1 and u2 leave the map with start
                                // mapped to [u1, u2]. Without an event attribute the URL is not
                                // stored, though an offset still is.
                                List<String> trackingUrls = null;
                                if (null != event) {
                                    if (adTrackingEvents.containsKey(event)) {
                                        trackingUrls = adTrackingEvents.get(event);
                                    }
                                    if (trackingUrls == null) {
                                        trackingUrls = new ArrayList<>();
                                    }
                                    trackingUrls.add(mText);
                                    adTrackingEvents.put(event, trackingUrls);
                                }
                                // An offset such as 00:00:05 on a progress event appends that
                                // string, and the whole list is set on the current Linear.
                                if (offsetEvent != null) {
                                    mOffsetEvents.add(offsetEvent);
                                    linearAdDetails.setOffsetEvent(mOffsetEvents);
                                }
                                linearAdDetails.setAdTrackingEvents(adTrackingEvents);
                                break;
                            case CLICKTHROUGH:
                                videoClickEvents.setAdClickThroughUrl(mText);
                                break;
                            case CLICKTRACKING:
                                //append new click tracking
                                adClickTrackings.add(mText);
                                // The growing list is set again on each ClickTracking, so the
                                // holder has every URL seen so far.
                                videoClickEvents.setAdClickTrackings(adClickTrackings);
                                break;
                            case CUSTOMCLICK:
                                videoCustomClicks.add(mText);
                                videoClickEvents.setAdCustomClicks(videoCustomClicks);
                                break;
                            case VIDEOCLICKS:
                                // The single VideoClickEvents holder goes to whichever Linear is
                                // current when VideoClicks closes.
                                linearAdDetails.setVideoClickEvents(videoClickEvents);
                                break;
                            case MEDIAFILES:
                                linearAdDetails.setAdMediaFiles(adMediaFiles);
                                break;
                            case MEDIAFILE:
                                // Null checks keep AdMediaFile defaults for attributes the element
                                // lacked; mText supplies the element's URL.
                                if (bitrate != null) {
                                    adMediaFile.setBitrate(bitrate);
                                }
                                if (type != null) {
                                    adMediaFile.setType(type);
                                }
                                if (width != null) {
                                    adMediaFile.setWidth(width);
                                }
                                if (height != null) {
                                    adMediaFile.setHeight(height);
                                }
                                if (delivery != null) {
                                    adMediaFile.setDelivery(delivery);
                                }
                                adMediaFile.setAdMediaUrl(mText);
                                adMediaFiles.add(adMediaFile);
                                break;
                            case STATICRESOURCE:
                                // Resource and icon tracking texts go to the current Icon, which
                                // outside an Icon element is a spare instance.
                                adIcon.setStaticResource(mText);
                                break;
                            case HTMLRESOURCE:
                                adIcon.setHtmlResource(mText);
                                break;
                            case IFRAMERESOURCE:
                                adIcon.setiFrameResource(mText);
                                break;
                            case ICONCLICKTHROUGH:
                                adIcon.setClickThrough(mText);
                                break;
                            case ICONCLICKTRACKING:
                                adIcon.setClickTracking(mText);
                                break;
                            case ICONVIEWTRACKING:
                                adIcon.setViewTracking(mText);
                                break;
                            case ICON:
                                if (apiFramework != null) {
                                    adIcon.setApiFramework(apiFramework);
                                }
                                if (duration != null) {
                                    adIcon.setDuration(duration);
                                }
                                if (program != null) {
                                    adIcon.setProgram(program);
                                }
                                if (width != null) {
                                    adIcon.setWidth(width);
                                }
                                if (height != null) {
                                    adIcon.setHeight(height);
                                }
                                if (offset != null) {
                                    adIcon.setOffset(offset);
                                }
                                if (xPosition != null) {
                                    adIcon.setxPosition(xPosition);
                                }
                                if (yPosition != null) {
                                    adIcon.setyPosition(yPosition);
                                }
                                // Replacing adIcon right after adding it keeps later resource end
                                // tags from writing into the Icon just stored.
                                adIcons.add(adIcon);
                                adIcon = new Icon();
                                linearAdDetails.setIcons(adIcons);
                                break;
                            case VASTADTAGURI:
                                mVastModel.setAdVASTTagURI(mText);
                                break;
                            case INLINE:
                                // Closing InLine files the Linear list under the inline key and
                                // clears any tag URI, so a model with inline creatives has no
                                // VASTAdTagURI set.
                                adCreatives.put(INLINE, linearAds);
                                mVastModel.setAdVASTTagURI(null);
                                break;
                            case WRAPPER:
                                // Closing Wrapper files the same list under the wrapper key and
                                // keeps the VASTAdTagURI read inside it.
                                adCreatives.put(WRAPPER, linearAds);
                                break;
                            case DESCRIPTION:
                                mVastModel.setAdDescription(mText);
                                break;
                            default:
                        }
                        break;
                    default:
                }
                // The model is refreshed after every event, so if parsing stops on an error it
                // still holds everything read up to that point.
                mVastModel.setAdError(adError);
                mVastModel.setAdImpressionUrl(adImpressions);
                mVastModel.setAdCreatives(adCreatives);
                eventType = vastParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // Parse and read errors are only printed; the partly filled model is still returned.
            e.printStackTrace();
        }

        return mVastModel;
    }

    /**
     * Turns an XML string into a stream; an empty or null string selects the vast_icon.xml asset
     * instead, and null is returned if that asset cannot be opened.
     */
    public InputStream readFileFromSource(String result) {
        InputStream in = null;
        // without a given xml, read the vast xml file from assets folder in the application.
        try {
            // getBytes uses the platform default charset, UTF-8 on Android, which matches the
            // encoding given to setInput.
            if (!TextUtils.isEmpty(result)) {
                in = new ByteArrayInputStream(result.getBytes());
            } else {
                in = new BufferedInputStream(mContext.getAssets().open("vast_icon.xml"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

}
