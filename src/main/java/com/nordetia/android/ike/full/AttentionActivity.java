/*
 * Shows the attention.html asset as HTML in a WebView and offers two click handlers, one for a
 * store listing and one for a pre-addressed email. onCreate calls loadHelpContent, which reads the
 * asset line by line into a builder. If reading fails, an HTML error note is appended to whatever
 * was read, so the WebView is always given some content.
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

public class AttentionActivity extends Activity {
	
	private static final String TAG = "NOTICAC";
	public static final int NOTIFICATION_ACTIVITY_ID = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention);
        final WebView helpView = (WebView)findViewById(R.id.attentionContentWebView);
        final StringBuilder builder = loadHelpContent();
        helpView.loadData(builder.toString(), "text/html", "utf-8");
    }

    /**
     * Lines are appended without their line breaks, so the last word of one line and the first
     * word of the next run together unless the markup separates them.
     */
    private StringBuilder loadHelpContent() {
		Log.d(TAG, "Loading notice content...");
		final StringBuilder builder = new StringBuilder();
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(getAssets().open("attention.html"), "UTF-8");
			final BufferedReader br = new BufferedReader(is);
			String read = null;
			while((read=br.readLine()) != null) {
				builder.append(read);
			}
		} catch(IOException ex) {
			builder.append("<br/><br/>");
			// The note is added after any part of the file already read, and the exception message
			// is inserted into the mailto subject text.
			builder.append("Error loading notice content. Please report this to the developers at <a href=\"mailto:support@vendor.example?subject=Error:%20" + ex.getMessage() + "\">support@vendor.example</a>.");
			ex.printStackTrace();
		} finally {
			// is stays null only if opening the asset or creating the reader threw. Closing the
			// InputStreamReader also closes the asset stream beneath it, so the BufferedReader
			// needs no separate close.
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
	 * Takes a single View argument, which is the signature Android requires for handlers bound
	 * through android:onClick in a layout.
	 */
	public void launchiTapMarket(View target) {
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse("market://details?id=nordetia.aos.itap"));
    	startActivity(intent);
    }
    
    public void launchEmailSupport(View target) {
    	// If no app handles ACTION_SEND for text/plain, startActivity throws
    	// ActivityNotFoundException.
    	final Intent send = new Intent(Intent.ACTION_SEND);
    	send.setType("text/plain");
    	send.putExtra(Intent.EXTRA_EMAIL, new String[] {"upgrades@vendor.example"});
    	send.putExtra(Intent.EXTRA_SUBJECT, "iTap Keyboard Upgrade Offer");
    	startActivity(send);
    }
    
}
