/*
 * Shows the unlicensed.html asset in a WebView and offers click handlers that open this app's
 * store listing or compose a support email. loadContent takes an asset file name and reads the
 * file line by line into a builder. If reading fails, it appends an HTML error note whose mailto
 * subject carries the exception message, so onCreate always has markup to load.
 */
package com.nordetia.android.ike.full;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nordetia.ike.log.Log;

public class UnlicensedActivity extends Activity {
	
	private static final String TAG = "UNLICNOTIC";
	public static final int UNLIC_NOTIFICATION_ACTIVITY_ID = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlicensed);
        // The id is looked up in the unlicensed layout. If that layout lacks a view with this id,
        // findViewById returns null and loadData throws.
        final WebView helpView = (WebView)findViewById(R.id.attentionContentWebView);
        final StringBuilder builder = loadContent("unlicensed.html");
        helpView.loadData(builder.toString(), "text/html", "utf-8");
    }

    private StringBuilder loadContent(String filename) {
		Log.d(TAG, "Loading notice content...");
		final StringBuilder builder = new StringBuilder();
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(getAssets().open(filename), "UTF-8");
			final BufferedReader br = new BufferedReader(is);
			String read = null;
			// readLine drops the line terminators, so the lines are concatenated with no separator
			// between them.
			while((read=br.readLine()) != null) {
				builder.append(read);
			}
		} catch(IOException ex) {
			builder.append("<br/><br/>");
			builder.append("Error loading notice content. Please report this to the developers at <a href=\"mailto:support@vendor.example?subject=Error:%20" + ex.getMessage() + "\">support@vendor.example</a>.");
			ex.printStackTrace();
		} finally {
			// is is null only if opening the asset threw. Closing the InputStreamReader closes the
			// asset stream beneath it as well.
			if(is!=null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return builder;
	}

	/**
	 * Has the View-parameter signature needed for android:onClick. The market: URI opens a store
	 * app, and startActivity throws ActivityNotFoundException if no app can handle it.
	 */
	public void launchMarket(View target) {
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=com.nordetia.android.ike.full"));
    	startActivity(intent);
    }
    
    public void launchEmailSupport(View target) {
    	// ACTION_SEND with a text/plain type lets the user pick any app that accepts plain text.
    	// The address and subject are passed as extras.
    	final Intent send = new Intent(Intent.ACTION_SEND);
    	send.setType("text/plain");
    	send.putExtra(Intent.EXTRA_EMAIL, new String[] {"help@vendor.example"});
    	send.putExtra(Intent.EXTRA_SUBJECT, "iPhone Keyboard Emulator Support");
    	startActivity(send);
    }
    
}
