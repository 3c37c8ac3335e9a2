package privelio.sdk.android.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The alerts the feedback form shows when what was entered can't be sent.
 */
public class DialogPopups {

	public static void showValidEmailRequired(Context context) {
		show(context, "Please enter a valid e-mail address.");
	}

	public static void showMissingFeedbackMessage(Context context) {
		show(context, "Please enter some details.");
	}

	private static void show(Context context, String message) {
		// The OK button has no listener and only dismisses the dialog. The context must be able to
		// host a window, as an Activity can.
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
