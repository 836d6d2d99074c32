/*
 * Sends HTTPS GET requests and returns the raw response body to the caller's HandlerInf. The
 * parent's background step calls the overridden getResponse, which builds the URL with
 * appendUrlParams and sends it through the inner SSLNetworkConnector. That connector gets its
 * client from sslClient, which registers an https scheme backed by MySSLSocketFactory and the
 * platform trust store. Callers construct the handler, set the URL and any parameters, and then
 * execute the task. The parent's onPostExecute then delivers the result.
 */
package com.valrebex.framework.basehandler;

import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class inherits from the request base handler. It sends GET requests
 * over https to the server/web service and sends the response object to the
 * application controller.
 * 
 */
public class SSLBaseHandler extends RequestBaseHandler {

	/**
	 * Kept here because the parent's URL field is private; the setUrl override below writes only
	 * this copy, and getResponse reads it.
	 */
	private String mUrl = null;
	/**
	 * A copy of the constructor's method, needed because the parent's field is private and
	 * getResponse switches on it.
	 */
	private HTTP_METHOD mHttpMethod;

	/**
	 * parameterized constructor to initialize the handler and the http method
	 * 
	 * @param handlerInf
	 * @param httpMethod
	 */
	public SSLBaseHandler(HandlerInf handlerInf, HTTP_METHOD httpMethod) {
		super(handlerInf, httpMethod);
		mHttpMethod = httpMethod;
	}

	@Override
	protected void parseResponse(String responseString) {
		// The body is stored as a plain string, with no JSON parsing.
		mOperationResult.setResult(responseString);
	}

	@Override
	protected void getResponse() {
		String resonseJsonString = null;
		// A new connector is created for each call, so nothing is shared between requests.
		SSLNetworkConnector mNetworkConnector = new SSLNetworkConnector();
		try {
			switch (mHttpMethod) {

			case GET:
				// Parameters are appended straight after the URL with no separator added, so the
				// URL must already end in '?'; for example a base ending "/p?" with pairs a=1 and
				// b="x y" becomes "/p?a=1&b=x+y".
				resonseJsonString = mNetworkConnector
						.sendGetRequest(appendUrlParams(mUrl));
				break;
			}
		} catch (IOException e) {
			// An IOException, including a ClientProtocolException, is recorded here rather than
			// thrown, so onPostExecute still reports it.
			mOperationResult
					.setOperationalCode(OperationResult.ERROR);
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
		mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);
		
		
		}

		// Parsing runs only while the code equals SUCCESS; the catch above sets ERROR, so a failed
		// request skips it.
		if (mOperationResult.getOperationalCode() == OperationResult.SUCCESS) {
			parseResponse(resonseJsonString);
		}

	}

	/**
	 * This method is used to set url
	 * 
	 * @param mUrl
	 *            to set
	 */
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public class SSLNetworkConnector {

		public final String TAG = "NetworkConnector";

		public String sendGetRequest(String url) throws IOException {
			String response = null;

			// Logs the full URL, including encoded parameter values.
			Logger.v(TAG, url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				// The original client supplies only its connection manager and params; a new
				// client wrapping them is returned.
				httpclient = sslClient(httpclient);
				HttpResponse httpResponse = null;
				// sslClient returns null when setup throws; then nothing is executed and the
				// method returns null.
				if (httpclient != null) {
					httpResponse = httpclient.execute(request);
				}

				if (httpResponse != null) {
					HttpEntity httpEntity = httpResponse.getEntity();
					// Reads the whole entity into one string.
					response = EntityUtils.toString(httpEntity);
				}

			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
			Logger.v(TAG, "Response:->" + response);
			return response;
		}
	}

	/**
	 * Builds a TLS context from the default trust managers, registers it for https on the given
	 * client's scheme registry, and returns a new client that shares that registry.
	 */
	private HttpClient sslClient(HttpClient client) {
		try {
			// use the platform's default trust store to validate server certificates
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			SSLSocketFactory ssf = new MySSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// URLs with no explicit port use 443.
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception ex) {
			return null;
		}
	}

	public class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * This initializer can throw NoSuchAlgorithmException, which is one reason the constructor
		 * declares it; the constructor then replaces the value.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(SSLContext context)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super((KeyStore) null);
			sslContext = context;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			// layered sockets bypass the base class check, so verify the host here
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the supplied context.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
