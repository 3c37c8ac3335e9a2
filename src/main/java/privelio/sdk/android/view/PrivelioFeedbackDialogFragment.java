/*
 * Shows the same feedback form as a support-library dialog fragment and reports the outcome to its
 * host activity, which must implement PrivelioFeedbackCallback. onAttach captures the host as the
 * callback, onCreateView builds the form, locks the dialog against outside touches and cancel, and
 * pre-fills the email, and onActivityCreated wires the buttons. Send validates, shows a progress
 * dialog and calls Privelio.sendFeedback; on response it closes both dialogs and forwards Success
 * or Failed/Error to the host on the UI thread, while other statuses are only logged. It never
 * sets an activity result itself.
 */
package privelio.sdk.android.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import privelio.sdk.android.view.filters.EmailInputFilter;

/**
 * 
 * Display a UI dialog to submit feedback to Privelio.
 *
 */
public class PrivelioFeedbackDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener{
	
	protected static final String TAG = "PrivelioFeedbackDialogFragment";
	
	private EditText feedbackEmailAddress;
	private EditText feedbackSubject;
	private EditText feedbackDetails;
	private Button feedbackCancelButton;
	private Button feedbackSendButton;
	private Hint selectedHint = Hint.Question; // default
	private String userEmail;

	/**
	 * The host activity, assigned in onAttach; cancel and response handling both check it for null
	 * before use.
	 */
	private PrivelioFeedbackCallback callback;
	
	/**
	 * 
	 * @param num
	 * 					param encoded into bundle.
	 * @return
	 * 					new UI feedback dialog fragment.
	 */
    public static PrivelioFeedbackDialogFragment get(int num) {
    	PrivelioFeedbackDialogFragment f = new PrivelioFeedbackDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // This makes sure that the container activity has implemented
	    // the callback interface. If not, it throws an exception
	    try {
	    	// A host that does not implement the interface fails here with a ClassCastException
	    	// naming the host.
	    	callback = (PrivelioFeedbackCallback) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement PrivelioFeedbackCallback");
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privelio_fragment_dialog_feedback, container, false);
        
        feedbackEmailAddress = (EditText)rootView.findViewById(R.id.feedbackEmailAddress);
        feedbackEmailAddress.setFilters(new InputFilter[] { new EmailInputFilter() });
        feedbackSubject = (EditText)rootView.findViewById(R.id.feedbackSubject);
		feedbackDetails = (EditText)rootView.findViewById(R.id.feedbackDetails);
		
		feedbackCancelButton = (Button)rootView.findViewById(R.id.feedbackCancelButton);
		feedbackSendButton = (Button)rootView.findViewById(R.id.feedbackSendButton);
		((RadioGroup)rootView.findViewById(R.id.feedbackHintGroup)).setOnCheckedChangeListener(this);
		
		// getDialog() is null when the fragment is embedded as an ordinary fragment, in which case
		// the title, cancel settings and focus request are skipped.
		if (getDialog() != null) {
			getDialog().setTitle(getResources().getString(R.string.privelio_label_feedback));
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().setCancelable(false);
			// Outside touches and back cannot close the dialog, leaving the buttons as the way
			// out; any cancel that still occurs goes through actionCancelled so the host is told.
			getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					actionCancelled();
				}
			});
			feedbackDetails.requestFocus();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		PackageManagerWrapper pm = new PackageManagerWrapper(getActivity());
		
		// Same account rule as the activity, but the stored address is validated here and the
		// field is hidden only when it is valid; an invalid one is logged and the field left
		// visible for typing.
		if (prefs.getBoolean("privelio_use_google_account_email", true) && pm.hasPermission(Manifest.permission.GET_ACCOUNTS)){
			Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
			if (accounts.length > 0){
				Account account = accounts[0]; // pick first address.
				userEmail = account.name;
				feedbackEmailAddress.setText(userEmail);
				feedbackEmailAddress.setVisibility(View.GONE);
			}

		} else {
			String userDefinedEMail = prefs.getString("privelio_user_email", null);
			Log.d(TAG, "Checking Email: " + userDefinedEMail);

			if (userDefinedEMail != null && TextUtil.isValidEmail(userDefinedEMail)) {
				feedbackEmailAddress.setText(userDefinedEMail);
				feedbackEmailAddress.setVisibility(View.GONE);
			} else {
				Log.d(TAG, "Invalid Email: " + userDefinedEMail);
			}
		}
		
		return rootView;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		// Listeners are attached here, after onCreateView has assigned the button fields.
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
		// The dialog is dismissed before the host is told; exceptions thrown by the host's handler
		// are swallowed.
		dismiss();
		if (callback != null){
			try {
				callback.onPrivelioFeedbackCancelled();
			} catch (Exception e){
				// errors from the callback are ignored.
			}
		}
	}

	private void actionCommited() {
		// Same order as the activity: email, then details, each failure showing a popup and
		// returning without sending.
		String emailStr = feedbackEmailAddress.getText().toString();

		// check if valid email address.
		if (!TextUtil.isValidEmail(emailStr)){
			DialogPopups.showValidEmailRequired(getActivity());
			return;
		}
		
		String detailStr = feedbackDetails.getText().toString();

		// check that details were entered.
		if (TextUtils.isEmpty(detailStr)){
			// provide details.
			DialogPopups.showMissingFeedbackMessage(getActivity());
			return;
		}
		
		String subjectStr = feedbackSubject.getText().toString();
		if (TextUtils.isEmpty(subjectStr)){
			subjectStr = TextUtil.extractSubjectFromContent(detailStr);
		}
		
		// A local final captured by the response handler; shown directly because the click runs on
		// the UI thread.
		final ProgressDialog progress = ProgressDialog.show(getActivity(), "Sending", "Please wait...", true);
		
		Privelio.sendFeedback(emailStr, selectedHint, subjectStr, detailStr, new PriveLioWebClient.PrivelioCallback<FeedbackResponse>() {
			@Override
			public void onWebClientReceivedResponse(final FeedbackResponse response) {
				// Both dialogs close before the status is examined, so the host sees the outcome
				// with the form already gone.
				progress.dismiss();
				dismiss();
				try {
					// Without a host callback the response is dropped once the dialogs are closed.
					if (callback != null){
						switch (response.getStatus()) {
						case Success:
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.onPrivelioFeedbackSent(response.getCode(), response.getStatusMessage());
								}
							});
							
							break;
						case Failed:
						case Error:
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.onPrivelioFeedbackError(response.getStatusMessage());
								}
							});
							break;
						// Statuses other than Success, Failed and Error are only logged; the host
						// gets no call.
						default:
							Log.w(TAG, "Unexpected feedback response: [" + response.getStatus().name() + "] " + response.getStatusMessage());
							break;
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "Exception while processing response.", e);
				}
			}
		});
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids, including -1 for a cleared selection, fall back to Question, matching the
		// field's default.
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
