package com.valrebex.framework.basehandler;

import android.os.AsyncTask;
import android.util.Log;

import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.framework.network.NetworkConnector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * This is an abstract class which inherits from asynctask class. It send
 * request to the server/web service using network connector and send the
 * response object to the application controller.
 * 
 */
public abstract class RequestBaseHandler extends AsyncTask<Void, Void, Void> {

	private HandlerInf mHandlerInf = null;
	private HTTP_METHOD mHttpMethod;
	protected OperationResult mOperationResult = null;
	public static final String TAG = "RequestBaseHandler";
	private ArrayList<BasicNameValuePair> mAlBasicNameValuePair = null;
	private String mUrl = null;

	/**
	 * abstract method to be implemented by the child class to parse the
	 * response from the network connector
	 * 
	 * @param responseString
	 */
	protected abstract void parseResponse(String responseString);

	/**
	 * parameterized constructor to initialize the handler, the request url and
	 * the http method
	 * 
	 * @param handlerInf
	 * @param mUrl
	 * @param httpMethod
	 */
	public RequestBaseHandler(HandlerInf handlerInf, String mUrl,
			HTTP_METHOD httpMethod) {
		mHandlerInf = handlerInf;
		this.mUrl = mUrl;
		mOperationResult = new OperationResult();
		mHttpMethod = httpMethod;
	}

	/**
	 * parameterized constructor to initialize the handler and the http method
	 * 
	 * @param handlerInf
	 * @param httpMethod
	 */
	public RequestBaseHandler(HandlerInf handlerInf, HTTP_METHOD httpMethod) {
		mHandlerInf = handlerInf;
		mOperationResult = new OperationResult();
		mHttpMethod = httpMethod;
	}

	public void setUrl(String mUrl){
		this.mUrl=mUrl;
	}
	
	/**
	 * The list is kept by reference and read in doInBackground, so set it before execute and leave
	 * it unchanged. GET puts it in the query string, POST in the body.
	 */
	public void setRequestParameter(
			ArrayList<BasicNameValuePair> requestParameters) {
		mAlBasicNameValuePair = requestParameters;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Any exception escaping getResponse, including one from a null mHttpMethod in the switch,
		// becomes an ERROR result, so onPostExecute still reports to the handler.
		try {
			getResponse();
			return null;
		} catch (Exception exception) {
			mOperationResult.setOperationalCode(OperationResult.ERROR);
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
			mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);
			return null;
		}
	}

	protected void getResponse() {
		String resonseJsonString = null;
		NetworkConnector mNetworkConnector = new NetworkConnector();
		try {
			switch (mHttpMethod) {

			case GET:
				resonseJsonString = mNetworkConnector
						.sendGetRequest(appendUrlParams(mUrl));
				break;
			case POST:
				resonseJsonString = mNetworkConnector.sendPostRequest(mUrl,
						mAlBasicNameValuePair);
				break;
			}
		} catch (IOException e) {
			mOperationResult
					.setOperationalCode(OperationResult.ERROR);
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
		mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);
		
		
		}

		// Parsing runs only while the code still reads SUCCESS; the IOException branch above sets
		// ERROR and skips it.
		if (mOperationResult.getOperationalCode() == OperationResult.SUCCESS) {
			parseResponse(resonseJsonString);
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground; with no handler the result is dropped.
		if (mHandlerInf != null) {
			// sendng the parsed response object to the overriden method of the
			// controller.
			mHandlerInf.handleResponse(mOperationResult);
		}
	}

	protected String appendUrlParams(String url) throws UnsupportedEncodingException {
		StringBuilder sbUrlWithParam = new StringBuilder();
		sbUrlWithParam.append(url);
		if (mAlBasicNameValuePair != null) {
			for (BasicNameValuePair basicNameValuePair : mAlBasicNameValuePair) {
				sbUrlWithParam.append(basicNameValuePair.getName())
						.append("=").append(URLEncoder.encode(String.valueOf(basicNameValuePair.getValue()), "UTF-8"))
						.append("&");
			}
			// Drops the '&' left after the last pair.
			sbUrlWithParam.setLength(sbUrlWithParam.length() - 1);
		}
		Log.v(TAG, sbUrlWithParam.toString());
		return sbUrlWithParam.toString();
	}

	/**
	 * enum class to differentiate between post and get request.
	 */
	public static enum HTTP_METHOD {
		GET, POST
	}
}
