/*
 * Wraps Apache HttpClient. Each GET or POST builds a new DefaultHttpClient, runs the request and
 * reads the whole response entity into a string, logging the URL and the body. I/O failures reach
 * the caller as IOException.
 */
package com.valrebex.framework.network;

import com.valrebex.framework.common.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends GET and POST requests to the server/web service and returns the
 * response body.
 */
public class NetworkConnector {

	public final String TAG = "NetworkConnector";

	public String sendGetRequest(String url) throws IOException {
		Logger.v(TAG, url);
		return execute(new HttpGet(url));
	}

	/**
	 * Posts the pairs form-encoded.
	 */
	public String sendPostRequest(String url,
			ArrayList<BasicNameValuePair> alBasicNameValuePair) throws IOException {
		Logger.v(TAG, url);
		HttpPost request = new HttpPost(url);
		// The pairs become a form-encoded UTF-8 body; for example, platform=mobile and msdk=Y give
		// platform=mobile&msdk=Y.
		request.setEntity(new UrlEncodedFormEntity(alBasicNameValuePair, "UTF-8"));
		return execute(request);
	}

	private String execute(HttpUriRequest request) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(request);
		// The body is returned whatever the HTTP status, so callers judge the text themselves.
		String response = EntityUtils.toString(httpResponse.getEntity());
		Logger.v(TAG, "Response:->" + response);
		return response;
	}
}
