/*
 * Hosts the feedback form as a full activity that is also its own PrivelioFeedbackCallback, so the
 * outcome of a send becomes an activity result for whatever started it. onCreate inflates the
 * form, pre-fills the email from the first Google account or a stored preference, and wires the
 * two buttons. Send validates the email and details, fills a missing subject from the details,
 * shows a progress dialog and hands the form to Privelio.sendFeedback. The response handler maps
 * the status to onPrivelioFeedbackSent or onPrivelioFeedbackError, each of which shows an alert
 * whose button sets RESULT_OK or RESULT_ERROR with extras and finishes, while cancel sets
 * RESULT_CANCELED.
 */
package privelio.sdk.android.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import privelio.sdk.android.Hint;
import privelio.sdk.android.Privelio;
import privelio.sdk.android.R;
import privelio.sdk.android.core.util.PackageManagerWrapper;
import privelio.sdk.android.entities.FeedbackResponse;
import privelio.sdk.android.transport.PriveLioWebClient;
import privelio.sdk.android.util.TextUtil;

/**
 * 
 * Display a UI dialog to submit feedback to Privelio.
 *
 */
public class PrivelioFeedbackActivity extends Activity implements PrivelioFeedbackCallback, RadioGroup.OnCheckedChangeListener{

	protected static final String TAG = "PrivelioFeedbackActivity";
	
	private EditText feedbackEmailAddress;
	private EditText feedbackSubject;
	private EditText feedbackDetails;
	private Button feedbackCancelButton;
	private Button feedbackSendButton;
	/**
	 * Question until another hint is checked in feedbackHintGroup, which reports to
	 * onCheckedChanged.
	 */
	private Hint selectedHint = Hint.Question; // default
	/**
	 * Set only from the first Google account; sending reads the email field's text, not this
	 * value.
	 */
	private String userEmail;
	/**
	 * A field because it is shown in one Runnable and dismissed in another; click handlers run on
	 * the UI thread, so runOnUiThread executes the show at once and progress is assigned before
	 * sendFeedback is called.
	 */
	private ProgressDialog progress;
	
	/** Feedback result variable for: message */
	public static final String PARAM_MESSAGE = "message";
	/** Feedback result variable for: code */
	public static final String PARAM_CODE = "code";
	/** Result code for general error.*/
	public static final int RESULT_ERROR = RESULT_FIRST_USER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.privelio_fragment_dialog_feedback);
		
		feedbackEmailAddress = (EditText)findViewById(R.id.feedbackEmailAddress);
		feedbackSubject = (EditText)findViewById(R.id.feedbackSubject);
		feedbackDetails = (EditText)findViewById(R.id.feedbackDetails);
		
		feedbackCancelButton = (Button)findViewById(R.id.feedbackCancelButton);
		feedbackSendButton = (Button)findViewById(R.id.feedbackSendButton);
		((RadioGroup)findViewById(R.id.feedbackHintGroup)).setOnCheckedChangeListener(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PackageManagerWrapper pm = new PackageManagerWrapper(this);
		
		// The flag defaults to true. When it is true and the permission is held but no Google
		// account exists, the stored privelio_user_email is never read, because the else branch
		// runs only when this whole condition is false.
		if (prefs.getBoolean("privelio_use_google_account_email", true) && pm.hasPermission(Manifest.permission.GET_ACCOUNTS)){
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			if (accounts.length > 0){
				Account account = accounts[0]; // pick first address.
				userEmail = account.name;
				feedbackEmailAddress.setText(userEmail);
				// Hidden because it is already filled; actionCommited still reads and validates
				// its text.
				feedbackEmailAddress.setVisibility(View.GONE);
			}

		} else if (prefs.getString("privelio_user_email", null) != null) {
			// The stored address is pre-filled but stays visible and editable, and it is not
			// validated until Send.
			feedbackEmailAddress.setText(prefs.getString("privelio_user_email", null));
		}

        feedbackDetails.requestFocus();
		
		feedbackCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCancelled();
			}
		});

		feedbackSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCommited();
			}
		});
		
	}

	private void actionCancelled() {
		// Exceptions from the cancel handler are logged, not propagated, so a failing override
		// cannot crash the click.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					onPrivelioFeedbackCancelled();
				} catch (Exception e) {
					Log.w(TAG, "Unexpected exception", e);
				}
			}
		});
	}

	private void actionCommited() {
		final Activity activity = this;
		
		// Checks run in order, email then details; each failure shows a popup and returns before
		// anything is sent or a progress dialog appears.
		String emailStr = feedbackEmailAddress.getText().toString();
		if (!TextUtil.isValidEmail(emailStr)){
			DialogPopups.showValidEmailRequired(this);
			return;
		}
		
		String detailStr = feedbackDetails.getText().toString();
		if (TextUtils.isEmpty(detailStr)){
			// provide details.
			DialogPopups.showMissingFeedbackMessage(this);
			return;
		}
		
		String subjectStr = feedbackSubject.getText().toString();
		// The subject is optional; when empty it is derived from the details text.
		if (TextUtils.isEmpty(subjectStr)){
			subjectStr = TextUtil.extractSubjectFromContent(detailStr);
		}
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progress = ProgressDialog.show(activity, "Sending", "Please wait...", true);
			}
		});
		
		// UI work in the response handler is wrapped in runOnUiThread, so it does not depend on
		// which thread delivers the response.
		Privelio.sendFeedback(emailStr, selectedHint, subjectStr, detailStr, new PriveLioWebClient.PrivelioCallback<FeedbackResponse>() {
			@Override
			public void onWebClientReceivedResponse(final FeedbackResponse response) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						progress.dismiss();
					}
				});
				try {
					// Success goes to onPrivelioFeedbackSent; Failed and Error pass the status
					// message to onPrivelioFeedbackError; any other status becomes an error text
					// such as "Unexpected feedback response: [X] msg". An exception here is only
					// logged, leaving the form open with no alert.
					switch (response.getStatus()) {
					case Success:
						onPrivelioFeedbackSent(response.getCode(), response.getStatusMessage());
						break;
					case Failed:
					case Error:
						onPrivelioFeedbackError(response.getStatusMessage());
						break;
					default:
						String errorMessage = "Unexpected feedback response: [" + response.getStatus().name() + "] " + response.getStatusMessage();
						Log.w(TAG, errorMessage);
						onPrivelioFeedbackError(errorMessage);
						break;
					}
				} catch (Exception e) {
					Log.w(TAG, "Exception while processing response.", e);
				}
			}
		});
	}
	

	@Override
	public void onPrivelioFeedbackError(final String message) {
		final Activity activity = this;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// The activity finishes only when the user presses the button, returning the
				// message under PARAM_MESSAGE.
				builder.setMessage(message)
					   .setPositiveButton(R.string.pointrocekt_label_done, new DialogInterface.OnClickListener() {
						   // send message back.
			               public void onClick(DialogInterface dialog, int id) {
			            	   Intent data = new Intent();
			            	   data.putExtra(PARAM_MESSAGE, message);
			            	   setResult(RESULT_ERROR, data);
			            	   finish();
			               }
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	@Override
	public void onPrivelioFeedbackCancelled() {
		// No data Intent is attached, so the caller receives only the code.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPrivelioFeedbackSent(final String code, final String message) {
		final Activity activity = this;
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Shown as "[code] message", e.g. code 42 with "Thanks" gives "[42] Thanks"; both
				// values are also returned as extras.
				builder.setMessage("[" + code + "] " + message)
					   .setPositiveButton(R.string.pointrocekt_label_done, new DialogInterface.OnClickListener() {
						   // send message back.
			               public void onClick(DialogInterface dialog, int id) {
			            	   Intent data = new Intent();
			            	   data.putExtra(PARAM_CODE, code);
			            	   data.putExtra(PARAM_MESSAGE, message);
			            	   setResult(RESULT_OK, data);
			            	   finish();
			               }
						});
					AlertDialog dialog = builder.create();
					dialog.show();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id, including -1 when the group's selection is cleared, falls back to
		// Question.
		if (R.id.feedbackHintIdea == checkedId){
			selectedHint = Hint.Idea;
		} else if (R.id.feedbackHintQuestion == checkedId){
			selectedHint = Hint.Question;
		} else if (R.id.feedbackHintProblem == checkedId){
			selectedHint = Hint.Problem;
		} else if (R.id.feedbackHintPraise == checkedId){
			selectedHint = Hint.Praise;
		} else {
			selectedHint = Hint.Question;
		}
	}
}
