/*
 * Offer-list and survey callbacks forwarded from page JavaScript. showSurvey and submitButton both
 * arrive at submitButton, and closeme and closeOfferlist both arrive at closeOfferlist.
 */
package com.valrebex.mraid;

public interface MRAIDOfferListListener {


    void CloseSurveyPopupPage();
    void closeOfferlist();
    void surveyPoints(String points,String parentQuestionId,String gameCampaignGUID);
    void demographicssumbit(String DemType, String Option);
    void submitButton(String data);
    void fetchUrl(String url);
    void terminalEnd(String data);
    void brandliftsubmit(String value);
    void brandliftvideocampaignid(String value);
    void needhelp(String value);
    void mraidNativeFeaturePlayVideo(String url);
    void offerlistLoaded();
}
