/*
 * A mutable holder that SDK steps fill in and pass along. It carries a numeric operational code, a
 * user-facing message enum, a tracking type, an error kind, a points count, a payload object, and
 * a debug text that grows with each call. Nothing here checks that the fields agree with each
 * other. Callers read the payload back by casting it; ValreBexRulesExecutor, for example, casts it
 * to BusinessRules.
 */
package com.valrebex.framework.dto;

import com.valrebex.handler.SDKAnalyticsHandler;

/**
 * class is as Data Transfer Object, containing information about operation
 * result Operational code and messages can be set to this class
 */
public class OperationResult {

    /**
     * The operational code field starts at 0, which equals SUCCESS, so a result that is never
     * given a code reads as a success.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 2;

    /** constants defines sdk semantics */
    public static final int VIDEO_COMPLETED_25P = 40;
    public static final int VIDEO_COMPLETED_50P = 50;
    public static final int VIDEO_COMPLETED_75P = 60;


    /** operation code defines workflow in sdk */
    private int operationalCode = 0;

    /** user message */
    private OPERATIONAL_RESULT_MESSAGES resultMessages;
    public static enum OPERATIONAL_RESULT_MESSAGES{AD_VIEW_LOADED,AD_VIEW_CLOSED,AD_FAILED,POINTS_REVEALED,SUCCESSFUL_SHARED_ON_FACEBOOK,SUCCESSFUL_SHARED_ON_GOOGLEPLUS,SUCCESSFUL_SHARED_ON_TWITTER};

    /** TRACKING_TYPE */
    private SDKAnalyticsHandler.TRACKING_TYPE trackingType;

    /** ERROR_TYPE */
    private ERROR_TYPE error_type;
    
    /** buffer of debugging message */
    private final StringBuffer message = new StringBuffer();

    /** operation result in case of success */
    private Object result = null;
    /**
     * Holds a points count set by setPoints; it stays 0 until set.
     */
    private int POINTS;

    public String getMessage() {
        return message.toString();
    }

    public int getOperationalCode() {
        return operationalCode;
    }

    /**
     * Appends instead of replacing, then adds a newline whenever the buffer is non-empty. For
     * example, setMessage("a") then setMessage("b") gives "a\nb\n". An empty string on an empty
     * buffer adds nothing, but an empty string after earlier text still adds "\n".
     */
    public void setMessage(final String message) {
        this.message.append(message);
        if (this.message.length() > 0) {
            this.message.append("\n");
        }

    }

    public void setOperationalCode(int opCode) {
        this.operationalCode = opCode;

    }

    /**
     * Returns the untyped payload; callers must know its type and cast it.
     */
    public Object getResult() {
        return result;
    }

    public void setResult(final Object result) {
        this.result = result;
    }

    public OPERATIONAL_RESULT_MESSAGES getResultMessages() {
        return resultMessages;
    }

    public void setResultMessages(final OPERATIONAL_RESULT_MESSAGES resultMessages) {
        this.resultMessages = resultMessages;
    }

    public int getPoints() {
        return POINTS;
    }

    /**
     * Returns null until setErrorInfo is called.
     */
    public ERROR_TYPE getErrorInfo() {
        return error_type;
    }

    public void setErrorInfo(ERROR_TYPE errorInfo) {
        this.error_type = errorInfo;
    }

    public void setPoints(final int points) {
        this.POINTS = points;
    }

    public SDKAnalyticsHandler.TRACKING_TYPE getTrackingType() {
        return trackingType;   
    }

    public void setTrackingType(final SDKAnalyticsHandler.TRACKING_TYPE trackingType) {
        this.trackingType = trackingType;
    }
}
