/*
 * Plain holder that pairs a response body's text with its HTTP status line.
 */
package privelio.sdk.android.transport;

import org.apache.http.StatusLine;

public class WsHttpResponse {
	public String content;
	public StatusLine status;
}
