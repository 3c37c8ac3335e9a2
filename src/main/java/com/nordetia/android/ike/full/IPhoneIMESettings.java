/*
 * Preference screen built from R.xml.prefs. It listens for shared-preference changes from onCreate
 * until onDestroy and sends the "get support" entry to the Privelio feedback activity. The
 * feedback outcome comes back through onActivityResult, which reports it with a dialog and/or a
 * toast chosen by result code. onResume drops the quick-fixes option when AutoText has no entries.
 * The change and dismiss callbacks are empty, and onCreateDialog returns null for every id.
 */
package com.nordetia.android.ike.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.AutoText;
import android.widget.Toast;

import privelio.sdk.android.view.PrivelioFeedbackActivity;

import nordetia.ike.log.Log;

public class IPhoneIMESettings extends PreferenceActivity 
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        DialogInterface.OnDismissListener {
	
    private static final String TAG = "IPhoneIMESettings";

    private static final String GET_SUPPORT = "get_support_preferencescreen";
    
    private static final int VOICE_INPUT_CONFIRM_DIALOG = 0;

    private static final String PREDICTION_SETTINGS_KEY = "prediction_settings";
    private static final String QUICK_FIXES_KEY = "quick_fixes";
    private static final String SHOW_SUGGESTIONS_KEY = "show_suggestions";
    
    private CheckBoxPreference mQuickFixes;
    private CheckBoxPreference mShowSuggestions;
    private PreferenceScreen mGetSupport;
    private String mVoiceModeOff;
    
	private boolean mOkClicked = false;
	
    @Override
    protected void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        // The preferences must be loaded before any findPreference call. Otherwise the lookups
        // return null and mGetSupport.setOnPreferenceClickListener throws NullPointerException.
        addPreferencesFromResource(R.xml.prefs);
        mQuickFixes = (CheckBoxPreference) findPreference(QUICK_FIXES_KEY);
        mShowSuggestions = (CheckBoxPreference) findPreference(SHOW_SUGGESTIONS_KEY);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        prefs.registerOnSharedPreferenceChangeListener(this);


        mGetSupport = (PreferenceScreen)findPreference(GET_SUPPORT);
        mGetSupport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				doSupportRequest();
				return true;
			}
		});
        
    }

    /**
     * Only results carrying this request code are handled in onActivityResult. Every other code
     * just goes to super.
     */
    private static final int FEEDBACK_REQUEST_CODE = 1024801;
    private void doSupportRequest() {
    	final Intent privelioFeedbackIntent = new Intent(this, PrivelioFeedbackActivity.class);
    	
    	
    	startActivityForResult(privelioFeedbackIntent, FEEDBACK_REQUEST_CODE);
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(FEEDBACK_REQUEST_CODE == requestCode) {
			final AlertDialog.Builder adb = new AlertDialog.Builder(this);
			switch(resultCode) {
			case RESULT_OK:
				// The OK and FIRST_USER branches expect a non-null data intent. An extra that is
				// missing is concatenated as the text "null". For example, code "x" and message
				// "y" produce "[x] y".
				adb.setMessage("[" + data.getStringExtra("code") + "] " + data.getStringExtra("message"))
				.setTitle(R.string.privelio_label_feedback);
				final AlertDialog dialog = adb.create();
				dialog.show();
				Toast.makeText(this, "[" + data.getStringExtra("code") + "] " + data.getStringExtra("message"), Toast.LENGTH_SHORT).show();
				break;
			// RESULT_FIRST_USER shows the message alone, in a dialog and a long toast.
			case RESULT_FIRST_USER:
				adb.setMessage(data.getStringExtra("message"))
				.setTitle(R.string.privelio_label_feedback);
				final AlertDialog dialog2 = adb.create();
				dialog2.show();
				Toast.makeText(this, data.getStringExtra("message"), Toast.LENGTH_LONG).show();
				break;
			// On cancel, only a short toast is shown and no dialog.
			case RESULT_CANCELED:
				Toast.makeText(this, "Feedback Cancelled", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
    protected void onResume() {
    	super.onResume();
        // AutoText.getSize looks up the table for the given view's locale. When that table is
        // empty, the quick-fixes checkbox is removed from the prediction group. The check runs
        // again on every resume.
        if (AutoText.getSize(getListView()) < 1) {
            PreferenceGroup parent = (PreferenceGroup) findPreference(
                    PREDICTION_SETTINGS_KEY);
            parent.removePreference(mQuickFixes);
        }
    }

    @Override
    protected void onDestroy() {
    	
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		// With only a default case, every id, VOICE_INPUT_CONFIRM_DIALOG included, is logged as
		// unknown and gets null.
		default:
			Log.e(TAG, "unknown dialog " + id);
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		

		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
	}

	
}
