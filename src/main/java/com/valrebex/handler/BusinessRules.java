/*
 * Holds one ad campaign record as a flat set of fields with getters and setters. The record is
 * filled either through the setters or by Gson reflection, where @SerializedName fixes the JSON
 * key for a field. Several accessor pairs share one field: the m-prefixed and plain methods for
 * PCGUID, VPID, sourceID, boomguid, sponsorname, sponsorlink and thumbnaillink read and write the
 * same value, and setGuid also writes the boomguid field. Implementing Serializable lets whole
 * records, including a nested Survey, go through Java object serialization.
 */
package com.valrebex.handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class is the Ad data POJO class.
 *
 */
public class BusinessRules implements Serializable {
    //this bean class use for set get BRs
    private static final long serialVersionUID = -1451127762775802703L;
    /**
     * id and value are primitives, so when they are never set or are absent from the JSON they
     * read as 0. Callers cannot tell that apart from a real 0.
     */
    private int id;

    private int value;

    /**
     * guid is written only by setGuid, which also copies it into mBoomguid. A Gson fill of the key
     * "guid" sets this field alone, because Gson assigns fields directly and does not call
     * setters.
     */
    private String guid;

    /**
     * The annotation pins the JSON key to "PCGUID" while the field keeps its m prefix. getmPCGUID
     * and getPCGUID both return this field.
     */
    @SerializedName("PCGUID")
    public String mPCGUID;

    @SerializedName("VPID")
    public String mVPID;

    @SerializedName("sourceID")
    public String mSourceID;

    /**
     * mBoomguid can be set from the JSON key "boomguid", by setBoomguid, by setmBoomguid, or as a
     * side effect of setGuid. Whichever of these ran last decides the value.
     */
    @SerializedName("boomguid")
    public String mBoomguid;

    @SerializedName("sponsorname")
    public String mSponsorname;

    @SerializedName("sponsorlink")
    public String mSponsorlink;

    /**
     * With no annotation, Gson's default naming maps this field to a JSON key spelled exactly like
     * the field, m prefix included.
     */
    public String mThumbnaillink;

    /**
     * Has a getter but no setter, so it gets a value only from the "WrapperLevels" JSON key or
     * from Java deserialization; otherwise it is 0.
     */
    @SerializedName("WrapperLevels")
    private int mWrapperLevels;
    private String privatekey;

    private String gamecampaigid;
    /**
     * When Gson fills this field, enum constants match by exact name, such as "SURVEY". Gson's
     * default enum handling turns an unrecognised name into null, so callers of getCampaignType
     * should expect null.
     */
    private CAMPAIGN_TYPE campaignType;
    /**
     * sponsor is separate from mSponsorname: setSponsor does not change what getSponsorname
     * returns, and setSponsorname does not change getSponsor.
     */
    private String sponsor;
    // game details
    private String GameCampaignGUID;
    private String YoutubeLink;
    private String PlayerLink;
    private String TrackingPixel;
    private String YoutubeId;
    private String CompletedTrackingPixel;
    private String ImgThumbnail;
    private String Description;
    /**
     * The NonVideoCampaign fields have no annotations, so under default Gson naming their JSON
     * keys carry the underscores exactly as spelled here.
     */
    private String NonVideoCampaign_AndroidUrl;
    private String NonVideoCampaign_Description;
    private String NonVideoCampaign_IOSUrl;
    private String NonVideoCampaign_ImgThumbnail;
    private String NonVideoCampaign_Name;
    private String NonVideoCampaign_Type;
    private String NonVideoCampaign_WebSiteUrl;
    private String Name;
    //annotation details
    private String AnnotationLink;
    private String AnnotationTitle;
    /**
     * Annotation times are floats that default to 0 when unset, and nothing in this class checks
     * that the finish time comes after the start time.
     */
    private float AnnotationStartTime;
    private float AnnotationFinishTime;
    /**
     * Gson builds objects with the no-argument constructor when one exists, so this initializer
     * runs. A record whose JSON lacks the key therefore keeps social sharing on.
     */
    private boolean SocialSharing = true;
    private String Title;
    /**
     * MobileDescription is public as well as having accessors, so it can change without going
     * through setMobileDescription.
     */
    public String MobileDescription;
    private String currency;
    private String callbackurl;
    private int callbackfiretime;
    private double skiptime;
    /**
     * These three primitive flags default to false when unset, so an absent "skip" key means the
     * ad is treated as not skippable.
     */
    private boolean skip, reward, preroll;
    /**
     * Width and height default to 0 when unset, so code that sizes a view from them should handle
     * 0.
     */
    private int width, height;
    private String OptionId;

    /**
     * The field shares its name with the nested Survey type. In expressions such as setSurvey's
     * assignment the name resolves to this field; in type positions it resolves to the class.
     */
    private Survey Survey;

    /**
     * Option, BrandLiftId, BrandLiftQuestion and BrandLiftAnswers have getters only, so they get
     * values only through reflection-based deserialization.
     */
    private String Option;

    private int QuestionId;

    private String VideoCampaignId;

    private int BrandLiftId;
    private String BrandLiftQuestion;
    /**
     * getBrandLiftAnswers returns this list itself, so any change a caller makes to it shows up in
     * this record. Java serialization of the record also needs the list's runtime implementation
     * to be serializable.
     */
    private List<String> BrandLiftAnswers;

    private String VastXML;

    /**
     * This is a boxed Boolean, so it is null until it is set or deserialized. Unboxing getIsVast
     * in a boolean context then throws NullPointerException.
     */
    private Boolean IsVast;

    private String NonVideoCampaignId;

    //MRAID Integration
    @SerializedName("Mraid_Dimension")
    private String Mraid_Dimension;
    /**
     * The key names equal the field names, so these annotations keep the JSON keys stable if the
     * fields are renamed.
     */
    @SerializedName("Mraid_Type")
    private String Mraid_Type;
    @SerializedName("Mraid_URL")
    private String Mraid_URL;

    //FreqCap Integration
    @SerializedName("FreqCap")
    private String FreqCap;
    /**
     * Both frequency-cap values are kept as raw strings, and any numeric conversion is left to
     * callers.
     */
    @SerializedName("FreqCapValue")
    private String FreqCapValue;

    //HTML Integration
    @SerializedName("Mraid")
    private boolean Mraid;
    @SerializedName("HTMLPageUrl")
    private String HTMLPageUrl;

    public int getWrapperLevels() {
        return mWrapperLevels;
    }

    public String getVastXML() {
        return VastXML;
    }

    public Boolean getIsVast() {
        return IsVast;
    }

    public void setIsVast(Boolean isVast) {
        this.IsVast = isVast;
    }

    public String getMraid_Dimension() {
        return Mraid_Dimension;
    }

    public void setMraid_Dimension(String mraid_Dimension) {
        Mraid_Dimension = mraid_Dimension;
    }

    public String getMraid_Type() {
        return Mraid_Type;
    }

    public void setMraid_Type(String mraid_Type) {
        Mraid_Type = mraid_Type;
    }

    public String getMraid_URL() {
        return Mraid_URL;
    }

    public void setMraid_URL(String mraid_URL) {
        Mraid_URL = mraid_URL;
    }

    public void setNonVideoCampaignId(String nonVideoCampaignId) {
        NonVideoCampaignId = nonVideoCampaignId;
    }

    public String getNonVideoCampaignId() {
        return NonVideoCampaignId;
    }

    public String getFreqCapValue() {
        return FreqCapValue;
    }

    public void setFreqCapValue(String freqCapValue) {
        FreqCapValue = freqCapValue;
    }

    public String getFreqCap() {
        return FreqCap;
    }

    public void setFreqCap(String freqCap) {
        FreqCap = freqCap;
    }

    public boolean isMraid() {
        return Mraid;
    }

    public void setMraid(boolean mraid) {
        Mraid = mraid;
    }

    public String getHTMLPageUrl() {
        return HTMLPageUrl;
    }

    public void setHTMLPageUrl(String HTMLPageUrl) {
        this.HTMLPageUrl = HTMLPageUrl;
    }

    public String getmPCGUID() {
        return mPCGUID;
    }

    public void setmPCGUID(String mPCGUID) {
        this.mPCGUID = mPCGUID;
    }

    public String getmVPID() {
        return mVPID;
    }

    public void setmVPID(String mVPID) {
        this.mVPID = mVPID;
    }

    public String getmSourceID() {
        return mSourceID;
    }

    public void setmSourceID(String mSourceID) {
        this.mSourceID = mSourceID;
    }

    public String getmBoomguid() {
        return mBoomguid;
    }

    public void setmBoomguid(String mBoomguid) {
        this.mBoomguid = mBoomguid;
    }

    public String getmSponsorname() {
        return mSponsorname;
    }

    public void setmSponsorname(String mSponsorname) {
        this.mSponsorname = mSponsorname;
    }

    public String getmSponsorlink() {
        return mSponsorlink;
    }

    public void setmSponsorlink(String mSponsorlink) {
        this.mSponsorlink = mSponsorlink;
    }

    public String getmThumbnaillink() {
        return mThumbnaillink;
    }

    public void setmThumbnaillink(String mThumbnaillink) {
        this.mThumbnaillink = mThumbnaillink;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public float getAnnotationFinishTime() {
        return AnnotationFinishTime;
    }

    public void setAnnotationFinishTime(float annotationFinishTime) {
        AnnotationFinishTime = annotationFinishTime;
    }

    public float getAnnotationStartTime() {
        return AnnotationStartTime;
    }

    public void setAnnotationStartTime(float annotationStartTime) {
        AnnotationStartTime = annotationStartTime;
    }

    public String getAnnotationTitle() {
        return AnnotationTitle;
    }

    public void setAnnotationTitle(String annotationTitle) {
        AnnotationTitle = annotationTitle;
    }

    public String getCompletedTrackingPixel() {
        return CompletedTrackingPixel;
    }

    public void setCompletedTrackingPixel(String completedTrackingPixel) {
        CompletedTrackingPixel = completedTrackingPixel;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getGameCampaignGUID() {
        return GameCampaignGUID;
    }

    public void setGameCampaignGUID(String gameCampaignGUID) {
        GameCampaignGUID = gameCampaignGUID;
    }

    public String getImgThumbnail() {
        return ImgThumbnail;
    }

    public void setImgThumbnail(String imgThumbnail) {
        ImgThumbnail = imgThumbnail;
    }

    public String getMobileDescription() {
        return MobileDescription;
    }

    public void setMobileDescription(String mobileDescription) {
        MobileDescription = mobileDescription;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNonVideoCampaign_AndroidUrl() {
        return NonVideoCampaign_AndroidUrl;
    }

    public void setNonVideoCampaign_AndroidUrl(String nonVideoCampaign_AndroidUrl) {
        NonVideoCampaign_AndroidUrl = nonVideoCampaign_AndroidUrl;
    }

    public String getNonVideoCampaign_Description() {
        return NonVideoCampaign_Description;
    }

    public void setNonVideoCampaign_Description(String nonVideoCampaign_Description) {
        NonVideoCampaign_Description = nonVideoCampaign_Description;
    }

    public String getNonVideoCampaign_IOSUrl() {
        return NonVideoCampaign_IOSUrl;
    }

    public void setNonVideoCampaign_IOSUrl(String nonVideoCampaign_IOSUrl) {
        NonVideoCampaign_IOSUrl = nonVideoCampaign_IOSUrl;
    }

    public String getNonVideoCampaign_ImgThumbnail() {
        return NonVideoCampaign_ImgThumbnail;
    }

    public void setNonVideoCampaign_ImgThumbnail(String nonVideoCampaign_ImgThumbnail) {
        NonVideoCampaign_ImgThumbnail = nonVideoCampaign_ImgThumbnail;
    }

    public String getNonVideoCampaign_Name() {
        return NonVideoCampaign_Name;
    }

    public void setNonVideoCampaign_Name(String nonVideoCampaign_Name) {
        NonVideoCampaign_Name = nonVideoCampaign_Name;
    }

    public String getNonVideoCampaign_Type() {
        return NonVideoCampaign_Type;
    }

    public void setNonVideoCampaign_Type(String nonVideoCampaign_Type) {
        NonVideoCampaign_Type = nonVideoCampaign_Type;
    }

    public String getNonVideoCampaign_WebSiteUrl() {
        return NonVideoCampaign_WebSiteUrl;
    }

    public void setNonVideoCampaign_WebSiteUrl(String nonVideoCampaign_WebSiteUrl) {
        NonVideoCampaign_WebSiteUrl = nonVideoCampaign_WebSiteUrl;
    }

    public String getPlayerLink() {
        return PlayerLink;
    }

    public void setPlayerLink(String playerLink) {
        PlayerLink = playerLink;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTrackingPixel() {
        return TrackingPixel;
    }

    public void setTrackingPixel(String trackingPixel) {
        TrackingPixel = trackingPixel;
    }

    public String getYoutubeId() {
        return YoutubeId;
    }

    public void setYoutubeId(String youtubeId) {
        YoutubeId = youtubeId;
    }

    public String getYoutubeLink() {
        return YoutubeLink;
    }

    public void setYoutubeLink(String youtubeLink) {
        YoutubeLink = youtubeLink;
    }

    public int getCallbackfiretime() {
        return callbackfiretime;
    }

    /**
     * This is the only setter for callbackfiretime, and callers must use this exact method name to
     * reach it.
     */
    public void setCasllbackfiretime(int callbackfiretime) {
        this.callbackfiretime = callbackfiretime;
    }

    public String getCallbackurl() {
        return callbackurl;
    }

    public void setCallbackurl(String callbackurl) {
        this.callbackurl = callbackurl;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGamecampaigid() {
        return gamecampaigid;
    }

    public void setGamecampaigid(String gamecampaigid) {
        this.gamecampaigid = gamecampaigid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPreroll() {
        return preroll;
    }

    public void setPreroll(boolean preroll) {
        this.preroll = preroll;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public double getSkiptime() {
        return skiptime;
    }

    public void setSkiptime(double skiptime) {
        this.skiptime = skiptime;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public BusinessRules(String _response_json) {

    }

    /**
     * Gson and other reflection-based creation use this no-argument constructor when it is
     * present. Keeping it ensures field initializers such as SocialSharing = true still apply to
     * deserialized records.
     */
    public BusinessRules() {

    }

    public String getAnnotationLink() {
        return AnnotationLink;
    }

    public void setAnnotationLink(String annotationLink) {
        AnnotationLink = annotationLink;
    }

    /**
     * Reads and writes the same field as getmPCGUID and setmPCGUID, so the two pairs are
     * interchangeable. The VPID, SourceID, Boomguid, Sponsorname, Sponsorlink and Thumbnaillink
     * pairs below likewise mirror their m-prefixed twins.
     */
    public String getPCGUID() {
        return mPCGUID;
    }

    public void setPCGUID(String pCGUID) {
        this.mPCGUID = pCGUID;
    }

    public String getVPID() {
        return mVPID;
    }

    public void setVPID(String vPID) {
        this.mVPID = vPID;
    }

    public String getSourceID() {
        return mSourceID;
    }

    public void setSourceID(String sourceID) {
        this.mSourceID = sourceID;
    }

    public String getBoomguid() {
        return mBoomguid;
    }

    public void setBoomguid(String boomguid) {
        this.mBoomguid = boomguid;
    }

    public String getSponsorname() {
        return mSponsorname;
    }

    public void setSponsorname(String sponsorname) {
        this.mSponsorname = sponsorname;
    }

    public String getSponsorlink() {
        return mSponsorlink;
    }

    public void setSponsorlink(String sponsorlink) {
        this.mSponsorlink = sponsorlink;
    }

    public String getThumbnaillink() {
        return mThumbnaillink;
    }

    public void setThumbnaillink(String thumbnaillink) {
        this.mThumbnaillink = thumbnaillink;
    }

    /**
     * A third reader of mSponsorlink, returning the same value as getSponsorlink and
     * getmSponsorlink.
     */
    public String getsponsorlink() {
        return mSponsorlink;
    }

    public CAMPAIGN_TYPE getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(CAMPAIGN_TYPE campaignType) {
        this.campaignType = campaignType;
    }

    public boolean isSocialSharing() {
        return SocialSharing;
    }

    public void setSocialSharing(boolean socialSharing) {
        SocialSharing = socialSharing;
    }

    public String getOptionId() {
        return OptionId;
    }

    public void setOptionId(String optionId) {
        OptionId = optionId;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Writes both guid and mBoomguid, so right after this call getGuid and getBoomguid agree. A
     * later setBoomguid changes only mBoomguid: setGuid("a") followed by setBoomguid("b") leaves
     * getGuid returning "a" and getBoomguid returning "b".
     */
    public void setGuid(String guid) {
        this.guid = guid;
        this.mBoomguid = guid;
    }

    public Survey getSurvey() {
        return Survey;
    }

    public void setSurvey(Survey survey) {
        Survey = survey;
    }

    public String getOption() {
        return Option;
    }

    public int getBrandLiftId() {
        return BrandLiftId;
    }

    public String getBrandLiftQuestion() {
        return BrandLiftQuestion;
    }

    public List<String> getBrandLiftAnswers() {
        return BrandLiftAnswers;
    }

    public String getVideoCampaignId() {
        return VideoCampaignId;
    }

    public void setVideoCampaignId(String videoCampaignId) {
        VideoCampaignId = videoCampaignId;
    }

    /**
     * Java serialization and Gson both record enum constants by name. Reordering the constants
     * keeps stored values readable, but renaming one breaks them.
     */
    public static enum CAMPAIGN_TYPE {
        INSTALL,
        SURVEY,
        PURCHASE,
        SIGN_UP,
        SLIDE_SHARE,
        BLOG,
        INSTAGRAM,
        YOUTUBE,
        NON_YOUTUBE;

    }

    /**
     * Being static, this class has no hidden link to an enclosing BusinessRules, which lets Gson
     * create it on its own. It must be Serializable because BusinessRules holds one in a
     * serialized field.
     */
    public static class Survey implements Serializable {
        /**
         * Changing this serialVersionUID, or the outer class's, makes objects serialized earlier
         * fail to deserialize with InvalidClassException.
         */
        private static final long serialVersionUID = -8500669734770776781L;

        /**
         * Has only a getter, so QuestionId is filled only by deserialization and reads 0
         * otherwise.
         */
        private int QuestionId;

        public int getQuestionId() {
            return QuestionId;
        }

    }
}
