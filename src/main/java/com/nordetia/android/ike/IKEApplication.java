/*
 * Sets up the nexus, then builds a Privelio dialog configuration whose app API key depends on the
 * nexus's prepaid flag, and passes it to Privelio.init before any activity or service starts.
 */
package com.nordetia.android.ike;

import android.app.Application;

import com.nordetia.android.ike.full.BuildConfig;
import com.nordetia.android.ike.nexus.ApNexus;

import privelio.sdk.android.Privelio;
import privelio.sdk.android.R;

/**
 * Application entry point; runs before any activity or service, so the nexus and the Privelio
 * SDK are set up before anything uses them.
 */
public class IKEApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs before the config object is created, because the config's key field calls
		// ApNexus.isPrePaidVersion() during construction.
		ApNexus.onInit(IKEApplication.this);
		
		Privelio.DialogConfig config = new Privelio.DialogConfig() {
			
			// The key is chosen once, when the anonymous config is constructed, so later calls to
			// getAppApiKey keep returning that first choice.
			private String appApiKey = (ApNexus.isPrePaidVersion() ? "YOUR_PREPAID_APP_API_KEY" : "YOUR_APP_API_KEY");
			
			@Override
			public String getAppApiKey() {
				return appApiKey;
			}
			
			@Override
			public String getAccountKey() {
				return "YOUR_ACCOUNT_KEY";
			}

			@Override
			public int getDialogTextResId() {
				return R.string.privelio_default_dialog_message;
			}

			@Override
			public int getDialogCommentPromptResId() {
				return R.string.privelio_default_comment_prompt;
			}
			
		};
		
		config.setForceCloseDialogAfterToast(true);
		// Debug, developer logging and developer mode all follow the build's DEBUG flag, while
		// sandbox mode below is off in every build.
		config.setDebugEnabled(BuildConfig.DEBUG);
		config.setDeveloperLoggingEnabled(BuildConfig.DEBUG);
		config.setDeveloperModeEnabled(BuildConfig.DEBUG);
		config.setSandboxModeEnabled(false);
		
		Privelio.init(this, config);
		
		
		
	}
	
}
