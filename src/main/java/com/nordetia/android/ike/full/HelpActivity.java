/*
 * Shows the help.html asset in a WebView. onCreate gets the whole file as one string from
 * loadHelpContent and loads it as UTF-8 HTML. If reading fails, an HTML error note with a support
 * mail link is appended to whatever was read, so the view still shows content.
 */
package com.nordetia.android.ike.full;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nordetia.ike.log.Log;

public class HelpActivity extends Activity {

	private static final String TAG = "HELPAC";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        final WebView helpView = (WebView)findViewById(R.id.helpContentWebView);
        final StringBuilder builder = loadHelpContent();
        helpView.loadData(builder.toString(), "text/html", "utf-8");
    }

	private StringBuilder loadHelpContent() {
		Log.d(TAG, "Loading help content...");
		final StringBuilder builder = new StringBuilder();
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(getAssets().open("help.html"), "UTF-8");
			final BufferedReader br = new BufferedReader(is);
			String read = null;
			// readLine strips the line breaks, so the lines are joined with nothing between them,
			// and words split across lines run together unless the markup separates them.
			while((read=br.readLine()) != null) {
				builder.append(read);
			}
		} catch(IOException ex) {
			builder.append("<br/><br/>");
			builder.append("Error loading help content. Please report this to the developers at <a href=\"mailto:support@vendor.example\">support@vendor.example</a>.");
			ex.printStackTrace();
		} finally {
			// is is null only if opening the asset failed. Closing the InputStreamReader also
			// closes the underlying asset stream.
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
	
}
