package privelio.sdk.android.view;

/**
 * 
 * Response callback interface.
 *
 */
public interface PrivelioFeedbackCallback {

	/**
	 * Called with the response code and status message after a successful send.
	 */
	public void onPrivelioFeedbackSent(String code, String message); // override for custom handling.
	/**
	 * Called for Failed or Error responses with the server status message.
	 */
	public void onPrivelioFeedbackError(String message); // override for custom handling.
	/**
	 * Called when the user cancels; no send was made.
	 */
	public void onPrivelioFeedbackCancelled(); // override for custom handling.
	
}
