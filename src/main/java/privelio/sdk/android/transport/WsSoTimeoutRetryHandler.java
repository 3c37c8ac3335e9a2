/*
 * Decides whether Apache HttpClient retries a failed request: it retries only on socket timeouts,
 * up to maxRetries times, and doubles the socket timeout in the given parameters before each
 * retry.
 */
package privelio.sdk.android.transport;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class WsSoTimeoutRetryHandler implements HttpRequestRetryHandler {
	final private static String TAG = "HttpRequest:Retry";
	/**
	 * HTTP parameters whose socket timeout is raised on each retry.
	 */
	private final HttpParams httpParams;

	/**
	 * How many times a request will be retried.
	 */
	private final int maxRetries;

	public WsSoTimeoutRetryHandler(HttpParams httpParams, int maxNrRetries) {
		this.httpParams = httpParams;
		maxRetries = maxNrRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = false;

		if (exception instanceof SocketTimeoutException) {
			// executionCount counts the attempts made so far. With maxRetries 3, attempts 1 to 3
			// are retried and the request gives up after the fourth.
			if (executionCount <= maxRetries) {
				if (httpParams != null) {
					int currTimeOut = HttpConnectionParams.getSoTimeout(httpParams);
					// Example: 5000 ms becomes 10000 and then 20000. A timeout of 0 stays 0. The
					// new value is written into httpParams, so it also applies to later requests
					// that share them.
					int newTimeOut = currTimeOut * 2; // try double the previous
					HttpConnectionParams.setSoTimeout(httpParams, newTimeOut);
					Log.d(TAG, "Socket timeout increasing to " + newTimeOut + "from " + currTimeOut + " millis. We're going to trying and send again");
				}
				else {
					Log.d(TAG, "There are no HttpParams, cannot increase time out. Trying again with current settings");
				}
				retry = true;
			}
			else {
				Log.d(TAG, "Socket timeout retry exceeded the maximum number of retries : " + maxRetries);
			}
		}

		return retry;
	}
}
