/*
 * An activity whose only job is to host a title-less AlertDialog showing the mopub_banner layout.
 * It finishes itself when the dialog is dismissed. Any Context can start it through showPopupAd.
 */
package com.nordetia.android.ike.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import nordetia.ike.log.Log;

public class PopupBackgroundActivity extends Activity {

	private static final String TAG = "PopupBackgroundActivity";
	
	public static void showPopupAd(Context context) {
		Log.d(TAG, "Creating test popup...");
		final Intent intent = new Intent(context, PopupBackgroundActivity.class);
		// setFlags replaces all existing flags. NEW_TASK lets a Context that is not an Activity
		// start this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final AlertDialog.Builder adb = new AlertDialog.Builder(this);
		final AlertDialog dialog = adb.create();
		// Must come before show(), because the dialog installs its content when it is first shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface ldialog) {
				// Dismissing the dialog (back, outside touch) also ends the activity, so no empty
				// host screen is left behind.
				finish();
			}
		});
		final LayoutInflater inflater = getLayoutInflater();
		// No content view has been set, so getCurrentFocus() returns null here and the layout is
		// inflated without a parent before being handed to the dialog.
		final View rootView = inflater.inflate(R.layout.mopub_banner, (ViewGroup)getCurrentFocus());
		dialog.setView(rootView);
		Log.d(TAG, "Showing test popup...");
		dialog.show();
	}

	
	
}
