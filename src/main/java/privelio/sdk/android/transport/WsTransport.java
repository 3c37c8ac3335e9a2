/*
 * Sends HTTP requests through the Apache HttpClient API and turns the replies into WsHttpResponse
 * objects or plain strings. Callers pass full URLs, which getFinalUrl can build from basePath, to
 * the PUT, POST and GET helpers. Each helper builds its request with the matching createHttp*
 * method, so it carries the SDK User-Agent and a Content-Type taken from a Utf8MimeType, executes
 * it, and reads the body through convertStreamToString. Only httpPut gets its client from
 * getHttpClient, with the configured timeouts and retry handler; the other helpers use a default
 * client. Every helper catches protocol and I/O errors, logs them when logging is on, and returns
 * null.
 */
package privelio.sdk.android.transport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class WsTransport implements WsConst {
	private static final String TAG = "WsTransport";
	private static final String PRIVELIO_USER_AGENT = "Privelio Android Client v1.0";
	private String login;
	private String password;
	/**
	 * Together with logEnabled, this turns on the request and response detail logging in httpPut;
	 * error logging needs only logEnabled.
	 */
	private boolean debug;
	private boolean debugEnabled = false;
	/**
	 * Values are in milliseconds and are read only by getHttpClient, so they apply to httpPut
	 * alone.
	 */
	private int connectionTimeout = 3000;
	private int socketTimeout = 3000;
	/**
	 * Passed to WsSoTimeoutRetryHandler as its retry limit for clients built by getHttpClient.
	 */
	private int maxRetries = 3;
	private String basePath = "https://data.sdk-host.example";
	/**
	 * When false, this silences every Log call in this class, but the printStackTrace calls still
	 * run.
	 */
	private boolean logEnabled = true;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Joins the two strings with no separator, so path should start with "/". For example,
	 * "/report" is appended directly after the base path.
	 */
	public String getFinalUrl(String path) {
		return this.getBasePath() + path;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public boolean isDebug() {
		return this.debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Decodes the stream as UTF-8 line by line and closes the stream before returning. A read
	 * error is printed and swallowed, so the caller gets whatever text was read up to that point.
	 */
	protected String convertStreamToString(InputStream inputStream)
			throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, Charset.forName("UTF-8")));
		StringBuilder buffer = new StringBuilder();
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops "\r\n" or "\n", and the code re-adds a plain "\n" after every
				// line. So "a\r\nb" comes back as "a\nb\n".
				buffer.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer.toString();
	}

	/**
	 * Copies the status line and, when the response has an entity, its decoded body. With no
	 * entity, content is left unassigned.
	 */
	protected WsHttpResponse extractResponse(HttpResponse response)
			throws IOException, UnsupportedEncodingException {
		WsHttpResponse cliresp = new WsHttpResponse();
		cliresp.status = response.getStatusLine();
		HttpEntity entity = response.getEntity();

		if (entity != null) {

			InputStream instream = entity.getContent();
			String result = this.convertStreamToString(instream);
			instream.close();

			cliresp.content = result;
		}

		return cliresp;
	}

	/**
	 * Unlike the POST and GET helpers, this uses getHttpClient, so it gets the timeouts and
	 * socket-timeout retries. It returns null when execution or reading fails.
	 */
	protected WsHttpResponse httpPut(String url, Utf8MimeType type,
			String body) {
		HttpClient httpclient = getHttpClient();

		// URI.create throws IllegalArgumentException for a malformed url, and nothing in this
		// method catches it.
		URI uri = URI.create(url);

		if (debug && isLogEnabled()) {
			Log.d(TAG, "PUT: " + uri.toString());
		}

		HttpPut httpput = createHttpPut(uri, type);

		try {
			if (debug && isLogEnabled()) {
				Log.d(TAG, "BODY: " + body);
			}

			StringEntity bodyEntity = new StringEntity(body, HTTP.UTF_8);
			httpput.setEntity(bodyEntity);
			HttpResponse response = httpclient.execute(httpput);

			WsHttpResponse wsResponse = extractResponse(response);
			// Both branches return the same object; this one only logs status and content first
			// when debug is set.
			if (debug && wsResponse != null) {
				if (wsResponse.status != null && isLogEnabled()) {
					Log.d(TAG, "Status: "
							+ wsResponse.status.toString());
				}
				if (isLogEnabled()) {
					Log.d(TAG, "Content: " + wsResponse.content);
				}
				return wsResponse;
			}

			return wsResponse;

		} catch (ClientProtocolException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was a protocol based error", e);
			}
		} catch (IOException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was an IO Stream related error", e);
			}
		}

		return null;
	}

	/**
	 * Sends body as UTF-8 text with the TEXT content type. It uses a new DefaultHttpClient with
	 * library defaults, so none of this class's timeouts or retries apply.
	 */
	protected WsHttpResponse httpPostBody(String url, String body) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = this.createHttpPost(url, Utf8MimeType.TEXT);
		try {

			StringEntity bodyEntity = new StringEntity(body, HTTP.UTF_8);
			httppost.setEntity(bodyEntity);
			HttpResponse response = httpclient.execute(httppost);
			return this.extractResponse(response);
		} catch (ClientProtocolException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was a protocol based error", e);
				Log.e(TAG, e.toString());
			}
		} catch (IOException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was an IO Stream related error", e);
				Log.e(TAG, e.toString());
			}
		}

		return null;
	}

	/**
	 * Sends params form-encoded in UTF-8. A new default client is built for each call.
	 */
	protected WsHttpResponse httpPost(String url, List<NameValuePair> params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = this.createHttpPost(url, Utf8MimeType.FORM);
		try {
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					params, HTTP.UTF_8);

			if (isLogEnabled()) {
				// Logged whenever logging is enabled, even when debug is off.
				Log.d(TAG,
						"Content length: " + urlEncodedFormEntity.getContentLength());
			}
			httppost.setEntity(urlEncodedFormEntity);
			HttpResponse response = httpclient.execute(httppost);
			return this.extractResponse(response);
		} catch (ClientProtocolException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was a protocol based error", e);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (isLogEnabled()) {
				Log.e(TAG, "There was an IO Stream related error", e);
			}
		}
		return null;
	}

	/**
	 * The User-Agent and Content-Type headers set here are shared by both POST helpers.
	 */
	protected HttpPost createHttpPost(String url,
			WsConst.Utf8MimeType contentType) {
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("User-Agent", PRIVELIO_USER_AGENT);
		httppost.setHeader("Content-Type", contentType.getContentType());

		return httppost;
	}

	protected HttpGet createHttpGet(String url,
			WsConst.Utf8MimeType contentType) {
		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("User-Agent", PRIVELIO_USER_AGENT);
		httpget.setHeader("Content-Type", contentType.getContentType());

		return httpget;
	}

	protected HttpPut createHttpPut(URI uri, WsConst.Utf8MimeType contentType) {
		HttpPut httpput = new HttpPut(uri);
		httpput.setHeader("User-Agent", PRIVELIO_USER_AGENT);
		httpput.setHeader("Content-Type", contentType.getContentType());

		return httpput;
	}

	/**
	 * Builds a new connection manager and client on every call, with RFC 2109 cookies, the
	 * configured connect and read timeouts, and an 8192-byte socket buffer.
	 */
	protected HttpClient getHttpClient() {
		/* Establish connection parameters */
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.RFC_2109);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		/* Establish SchemeRegistry for HTTPS and HTTP connections */
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain HTTP goes to port 80 by default, and HTTPS goes to port 443 through the library's
		// default SSL socket factory.
		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		DefaultHttpClient httpclient = new DefaultHttpClient(
				clientConnectionManager, httpParams);
		// Installed after construction so it replaces the client's default retry handler.
		HttpRequestRetryHandler retryHandler = new WsSoTimeoutRetryHandler(
				httpParams, maxRetries);
		httpclient.setHttpRequestRetryHandler(retryHandler);

		return httpclient;
	}

	/**
	 * Returns the body decoded by convertStreamToString. It returns null when the response has no
	 * entity or when any protocol, connect or I/O error is caught.
	 */
	public String httpGetText(String url, HttpParams params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = createHttpGet(url, Utf8MimeType.TEXT);
		// When given, params replaces the request's own parameter set rather than merging with it.
		if (params != null) {
			httpget.setParams(params);
		}
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (isLogEnabled()) {
				Log.i(TAG, "Status:[" + response.getStatusLine().toString()
						+ "]");
			}

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream;
				instream = entity.getContent();
				String content = convertStreamToString(instream);
				if (isLogEnabled()) {
					Log.d(TAG, "RESPONSE [httpGet]: "
							+ (content != null ? content
									: "[null response]"));
				}
				instream.close();

				return content;
			}

		} catch (ClientProtocolException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was a protocol based error", e);
			}
		} catch (HttpHostConnectException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "HTTP Connect error", e);
			}
		} catch (IOException e) {
			if (isLogEnabled()) {
				Log.e(TAG, "There was an IO Stream related error", e);
			}
		}

		return null;
	}
}
