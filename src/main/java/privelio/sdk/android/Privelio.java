/*
 * Holds SDK-wide state in static fields that init(Application, BaseConfig) fills once, in a fixed
 * order: it validates the config, loads the default shared preferences, builds the web client,
 * builds the uncaught-exception reporter from the preferences and transport, then starts
 * PrivelioSyncService if the app declares it. The static entry points sendFeedback and requestSync
 * read the preferences and transport, so they need init to have run first. Both do nothing while
 * the "privelio_disabled" preference is true. Each nested config subclass fixes one
 * NotificationMode, and validation checks the string resource IDs that mode requires.
 */
package privelio.sdk.android;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.List;
import java.util.Properties;

import privelio.sdk.android.core.PRConstants;
import privelio.sdk.android.core.handlers.UncaughtExceptionReporter;
import privelio.sdk.android.core.log.AndroidLogDelegate;
import privelio.sdk.android.core.log.ProxyLog;
import privelio.sdk.android.core.snapshot.SnapshotDataFactory;
import privelio.sdk.android.core.util.PackageManagerWrapper;
import privelio.sdk.android.entities.FeedbackResponse;
import privelio.sdk.android.entities.StringBlockResponse;
import privelio.sdk.android.service.PrivelioSyncService;
import privelio.sdk.android.transport.PriveLioWebClient;
import privelio.sdk.android.transport.ResponseStatus;

public class Privelio {

	protected final static String TAG = "Privelio";
	// statics
	private static Privelio instance;
	/**
	 * A non-null value marks init as done, and any later init call is ignored.
	 */
	private static Application application;
	private static BaseConfig config;
	private static SharedPreferences preferences;
	private static SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
	/**
	 * The only static filled at class load, so logging through getLogger works before init.
	 */
	private static ProxyLog logger = new AndroidLogDelegate();
	/**
	 * Built by initErrorReporter, which also feeds getSnapshotFactory; null until init.
	 */
	private static UncaughtExceptionReporter uncaughtExceptionReporter;
	private static PriveLioWebClient transport;
	
	// member
	private Time startupTime;

	/**
	 * The first call creates the shared instance and gives it a new Time object, and later calls
	 * return that same instance.
	 */
	public static final Privelio get() {
		if (instance == null) {
			instance = new Privelio();
			instance.startupTime = new Time();
		}
		return instance;
	}

	// STATIC GETTERs
	public static Application getApplication() {
		// Like the other static getters here, this returns null until init has run.
		return application;
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	public static BaseConfig getConfig() {
		return config;
	}

	public static UncaughtExceptionReporter getUncaughtExceptionReporter() {
		return uncaughtExceptionReporter;
	}
	
	public static PriveLioWebClient getTransport() {
		return transport;
	}
	
	// Initialization of the Privelio service
	public static void init(Application app, BaseConfig config) {
		// Only the first call proceeds. Later calls, even with a different config, change nothing.
		// Because application and config are stored before validation, an exception thrown by
		// validateConfiguration leaves application set, and a repeated init call then returns at
		// once.
		if (Privelio.application == null) {
			Privelio.application = app;
			Privelio.config = config;

			// 1-validate the configuration
			validateConfiguration();
			// 2. initialize preferences
			initPreferences();
			// 3. initialize transport service
			initTransport();
			// 4. initialize reporting system
			initErrorReporter();
			// 5. start the sync service if it is declared
			
			boolean privelioEnabled = isServiceAvailable(application.getApplicationContext(), PrivelioSyncService.class);
			if (privelioEnabled) {
				Intent svc = new Intent(application.getApplicationContext(), PrivelioSyncService.class);
				application.startService(svc);
			}
		}
	}

	protected static void initTransport() {

		// Copies the keys, base path and flags from the config once, so later changes to the
		// config object do not reach this transport.
		transport = PriveLioWebClient.get(getApplication(), getConfig().getAccountKey(), getConfig().getAppApiKey());
		
		transport.setBasePath(getConfig().getBasePath());
		
		// The client's logging follows the developer-logging flag, not isLogEnabled.
		transport.setLogEnabled(getConfig().isDeveloperLoggingEnabled());

		transport.setDebug(getConfig().isDebugEnabled());
	}

	protected static void initErrorReporter() {
		
		// The reporter is created even when error reporting is off, and receives the flag instead.
		// getSnapshotFactory relies on it existing.
		uncaughtExceptionReporter = new UncaughtExceptionReporter(getApplication(), getPreferences(), getTransport(), getConfig().isErrorReportingEnabled());
	}

	private static void validateConfiguration() {

		// A null config or a null mode fails here with a RuntimeException before the switch
		// dereferences the mode.
		if (config == null) {
			throw new RuntimeException("No mode: you have not configured the Point Rocket system.");
		} else if (config instanceof BaseConfig && config.getMode() == null) {
			throw new RuntimeException(
					"No mode: The BaseConfig is not enough information for Point Rocket to operate. Use ToastConfig, NotificationConfig or DialogConfig.");
		}
		// Each mode casts the config to its matching subclass, so a config that reports a mode
		// without extending that subclass throws ClassCastException. A resource ID of 0 counts as
		// unset. For example, a ToastConfig whose getToastTextResId returns 0 throws. SILENT
		// reaches the default branch and needs nothing.
		switch (config.getMode()) {
		case NOTIFICATION:
			// All four IDs must be non-zero, and a single 0 rejects the whole configuration.
			if (config == null || ((NotificationConfig) config).getTickerTextResId() == 0 || ((NotificationConfig) config).getTitleTextResId() == 0
					|| ((NotificationConfig) config).getContentTextResId() == 0 || ((NotificationConfig) config).getDialogTextResId() == 0) {
				throw new RuntimeException(
						"NOTIFICATION mode: you have to define at least the getTickerTextResId, getTitleTextResId, getContentTextResId, getDialogTextResId parameters in your application Notification configuration.");
			}
			break;
		case TOAST:
			if (config == null || ((ToastConfig) config).getToastTextResId() == 0) {
				throw new RuntimeException(
						"TOAST mode: you have to define the getToastTextResId parameter in your application Toast configuration.");
			}
			break;
		case DIALOG:
			if (config == null || ((DialogConfig) config).getDialogTextResId() == 0) {
				throw new RuntimeException(
						"DIALOG mode: you have to define at least the getDialogTextResId parameters in your application Dialog configuration.");
			}
			break;
		default:
			break;
		}
	}

	private static void initPreferences() {
		// Uses the application's default preferences file, the same one getUserEmail, sendFeedback
		// and requestSync read their flags from.
		preferences = PreferenceManager.getDefaultSharedPreferences(application);
		preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			}
		};
		// SharedPreferences keeps registered listeners only weakly, so the static field is what
		// keeps this listener reachable.
		preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
	}

	public static ProxyLog getLogger() {
		return logger;
	}

	public static boolean isServiceAvailable(Context context, Class<? extends Service> svcClass) {
		PackageManager pm = context.getPackageManager();

		// Check if the requested service is available on the
		// device!
		Intent checkSvc = new Intent(context, svcClass);
		// MATCH_DEFAULT_ONLY limits the query to components matching the default category. An
		// empty list means the service cannot be started.
		List<ResolveInfo> resolvedServices = pm.queryIntentServices(checkSvc, PackageManager.MATCH_DEFAULT_ONLY);

		return resolvedServices.size() > 0;
	}
	
	/**
	 * With "privelio_use_google_account_email" true (the default) and GET_ACCOUNTS granted,
	 * returns the name of the first "com.google" account, or null if there is none. In that case
	 * the stored "privelio_user_email" is not consulted. Otherwise it returns that stored
	 * preference, or null when it is absent.
	 */
	public static String getUserEmail() {
		String retval = null;
		PackageManagerWrapper pm = new PackageManagerWrapper(getApplication());
		if (getPreferences().getBoolean("privelio_use_google_account_email", Boolean.TRUE) && pm.hasPermission(Manifest.permission.GET_ACCOUNTS)) {
			//retrieve first email
			AccountManager accountManager = AccountManager.get(Privelio.getApplication());
			Account[] gmailaccounts = accountManager.getAccountsByType("com.google");
			if (gmailaccounts.length > 0) {
				final Account account = gmailaccounts[0];
				retval = account.name;
			}
		} else {
			retval = getPreferences().getString("privelio_user_email", null);
		}
		
		getPreferences().getString("privelio_user_email", null);

		return retval;
		
	}
	
	/**
	 * Throws NullPointerException before init, since the reporter is only created there.
	 */
	public static final SnapshotDataFactory getSnapshotFactory() {
		return getUncaughtExceptionReporter().getCrashReportDataFactory();
	}
	
	// entry points = static functions are valid entry points

	public abstract static class NotificationConfig extends BaseConfig {

		/**
		 * Icon for the notification, starting as the platform alert icon until setIconResId
		 * replaces it.
		 */
		private int iconResId;

		public NotificationConfig() {
			iconResId = android.R.drawable.ic_dialog_alert;
		}

		@Override
		public NotificationMode getMode() {
			return NotificationMode.NOTIFICATION;
		}

		public int getIconResId() {
			return iconResId;
		}

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		/**
		 * Returns the resource ID of the string resource to be used as the
		 * notification ticker text.
		 */
		abstract public int getTickerTextResId();

		/**
		 * Returns the resource ID of the string resource to be used as the
		 * notification content title.
		 */
		abstract public int getTitleTextResId();

		/**
		 * Returns the resource ID of the string resource to be used as the
		 * notification content text.
		 */
		abstract public int getContentTextResId();

		/**
		 * Returns the resource ID of the string resource to be set in the
		 * notification dialog.
		 */
		abstract public int getDialogTextResId();

	}

	/**
	 * Only getDialogTextResId is checked by validation. Each optional getter returns 0 unless a
	 * subclass overrides it.
	 */
	public abstract static class DialogConfig extends BaseConfig {

		@Override
		public NotificationMode getMode() {
			return NotificationMode.DIALOG;
		}

		/**
		 * Returns the resource ID of the string resource to be used as the
		 * notification dialog message.
		 */
		abstract public int getDialogTextResId();

		/**
		 * Returns an optional resource ID of the string resource to be used as
		 * the notification dialog title.
		 */
		public int getDialogTitleResId() {
			return 0;
		}

		/**
		 * Returns an optional resource ID of the Drawable resource to be used
		 * as the notification dialog icon.
		 */
		public int getDialogIconResId() {
			return 0;
		}

		/**
		 * Optional resource ID of the string resource to be set as a comment
		 * prompt label in the notification dialog.
		 */
		public int getDialogCommentPromptResId() {
			return 0;
		}

		/**
		 * Optional resource ID of the string resource to be set as a email
		 * prompt label in the notification dialog.
		 */
		public int getDialogEmailPromptResId() {
			return 0;
		}

		/**
		 * Optional resource ID of the string resource to be set as a "thanks"
		 * message in the notification dialog.
		 */
		public int getDialogPartingThanksResId() {
			return 0;
		}

	}

	/**
	 * Validation requires getToastTextResId to return a non-zero ID.
	 */
	public abstract static class ToastConfig extends BaseConfig {

		@Override
		public NotificationMode getMode() {
			return NotificationMode.TOAST;
		}

		/**
		 * Returns the resource ID of the string resource to be used as the
		 * toast text.
		 */
		abstract public int getToastTextResId();

	}

	/**
	 * Needs no resource IDs, because validation's default branch accepts SILENT unchecked.
	 */
	public abstract static class SilentConfig extends BaseConfig {
		@Override
		public NotificationMode getMode() {
			return NotificationMode.SILENT;
		}
	}

	/**
	 * Carries every tunable option as a mutable field with a default. Subclasses must supply the
	 * mode, account key and app API key. Values are read at init time, so changes to options
	 * copied into the transport must be made before calling init.
	 */
	public abstract static class BaseConfig {

		// The privelio.basePath system property points the SDK at another server, such as a test one.
		private String basePath = System.getProperty("privelio.basePath", "https://feedback-host.example");
		/**
		 * Note that initTransport sends developerLoggingEnabled, not this flag, to the web client.
		 */
		private boolean logEnabled = true;
		private boolean developerLoggingEnabled = false;
		private boolean errorReportingEnabled = true;
		private boolean debugEnabled;
		private boolean developerModeEnabled;
		/**
		 * Default of 5 minutes.
		 */
		private int dropboxCollectionMinutes = 5;

		private String[] additionalDropBoxTags = new String[0];
		private String applicationLogFile;
		/**
		 * Default of 100 lines.
		 */
		private int applicationLogFileLines = 100;
		
		private boolean forceCloseDialogAfterToast = false;

		private boolean deleteOldUnsentReportsOnStart = true;
		private boolean deleteUnapprovedReportsOnStart = true;

		private String[] additionalSharedPreferences = new String[0];
		private String[] excludeMatchingSharedPreferencesKeys = new String[0];
		private String[] excludeMatchingSettingsKeys = new String[0];
		
		private boolean logcatFilterByPid = false;
		/**
		 * Starts as the shared PRConstants array. The getter returns that same reference, and the
		 * setters for this and the other array options store the caller's array as given.
		 */
		private String[] logcatArguments = PRConstants.DEFAULT_LOGCAT_ARGUMENTS;
		
		private boolean includingDropboxSystemTags = true;
		private boolean includingSystemEventsLog = false;
		private boolean includingSystemRadioLog = false;

		private boolean includingCodecInfo = false;
		private boolean includingFullPermissions = false;
		private boolean includingDeviceIps = false;
		private boolean includingThreadDetails = false;
		private boolean includingSharedPreferences = false;
		
		private boolean includingPowerInfo = true;

		/**
		 * Sandbox mode defaults to on.
		 */
		private boolean sandboxModeEnabled = true;

		public boolean isSandboxModeEnabled() {
			return sandboxModeEnabled;
		}

		public void setSandboxModeEnabled(boolean sandboxModeEnabled) {
			this.sandboxModeEnabled = sandboxModeEnabled;
		}

		public boolean isIncludingPowerInfo() {
			return includingPowerInfo;
		}

		public void setIncludingPowerInfo(boolean includeBatteryInfo) {
			this.includingPowerInfo = includeBatteryInfo;
		}

		public boolean isIncludingDeviceIps() {
			return includingDeviceIps;
		}

		public void setIncludingDeviceIps(boolean includingDeviceIps) {
			this.includingDeviceIps = includingDeviceIps;
		}

		public boolean isIncludingThreadDetails() {
			return includingThreadDetails;
		}

		public void setIncludingThreadDetails(boolean includingThreadDetails) {
			this.includingThreadDetails = includingThreadDetails;
		}

		public boolean isIncludingSharedPreferences() {
			return includingSharedPreferences;
		}

		public void setIncludingSharedPreferences(boolean includingSharedPreferences) {
			this.includingSharedPreferences = includingSharedPreferences;
		}

		public boolean isIncludingFullPermissions() {
			return includingFullPermissions;
		}

		public void setIncludingFullPermissions(boolean fullPermissionsIncluded) {
			this.includingFullPermissions = fullPermissionsIncluded;
		}

		public boolean isIncludingCodecInfo() {
			return includingCodecInfo;
		}

		public void setIncludingCodecInfo(boolean includeCodecInfo) {
			this.includingCodecInfo = includeCodecInfo;
		}

		public String[] getLogcatArguments() {
			return logcatArguments;
		}

		public void setLogcatArguments(String[] args) {
			this.logcatArguments = args;
		}

		public boolean isIncludingSystemEventsLog() {
			return includingSystemEventsLog;
		}

		public void setIncludingSystemEventsLog(boolean included) {
			this.includingSystemEventsLog = included;
		}

		public boolean isIncludingSystemRadioLog() {
			return includingSystemRadioLog;
		}

		public void setIncludingSystemRadioLog(boolean included) {
			this.includingSystemRadioLog = included;
		}

		public boolean isLogcatFilterByPid() {
			return logcatFilterByPid;
		}

		public void setLogcatFilterByPid(boolean enabled) {
			this.logcatFilterByPid = enabled;
		}

		public String[] getExcludeMatchingSettingsKeys() {
			return excludeMatchingSettingsKeys;
		}

		public void setExcludeMatchingSettingsKeys(String[] patterns) {
			this.excludeMatchingSettingsKeys = patterns;
		}

		public String[] getExcludeMatchingSharedPreferencesKeys() {
			return excludeMatchingSharedPreferencesKeys;
		}

		public void setExcludeMatchingSharedPreferencesKeys(String[] patterns) {
			this.excludeMatchingSharedPreferencesKeys = patterns;
		}

		public String[] getAdditionalSharedPreferences() {
			return additionalSharedPreferences;
		}

		public void setAdditionalSharedPreferences(String[] keys) {
			this.additionalSharedPreferences = keys;
		}

		public boolean isDeleteOldUnsentReportsOnStart() {
			return deleteOldUnsentReportsOnStart;
		}

		public void setDeleteOldUnsentReportsOnStart(boolean enabled) {
			this.deleteOldUnsentReportsOnStart = enabled;
		}

		public boolean isDeleteUnapprovedReportsOnStart() {
			return deleteUnapprovedReportsOnStart;
		}

		public void setDeleteUnapprovedReportsOnStart(boolean enabled) {
			this.deleteUnapprovedReportsOnStart = enabled;
		}

		public boolean isForceCloseDialogAfterToast() {
			return forceCloseDialogAfterToast;
		}

		public void setForceCloseDialogAfterToast(boolean enabled) {
			this.forceCloseDialogAfterToast = enabled;
		}

		public String getApplicationLogFile() {
			return applicationLogFile;
		}
		
		public void setApplicationLogFile(String applicationLogFile) {
			this.applicationLogFile = applicationLogFile;
		}
		
		public int getApplicationLogFileLines() {
			return applicationLogFileLines;
		}
		
		public void setApplicationLogFileLines(int lines) {
			this.applicationLogFileLines = lines;
		}
		
		public String[] getAdditionalDropBoxTags() {
			return additionalDropBoxTags;
		}
		
		public void setAdditionalDropBoxTags(String[] additionalTags) {
			this.additionalDropBoxTags = additionalTags;
		}
		
		public boolean isDeveloperLoggingEnabled() {
			return developerLoggingEnabled;
		}
		
		public void setDeveloperLoggingEnabled(boolean developerLoggingEnabled) {
			this.developerLoggingEnabled = developerLoggingEnabled;
		}
	
		public int getDropboxCollectionMinutes() {
			return dropboxCollectionMinutes;
		}
		
		public void setDropboxCollectionMinutes(int collectionMinutes) {
			this.dropboxCollectionMinutes = collectionMinutes;
		}
		
		public boolean isIncludingDropboxSystemTags() {
			return includingDropboxSystemTags;
		}
		
		public void setIncludingDropboxSystemTags(boolean include) {
			this.includingDropboxSystemTags = include;
		}
		
		public boolean isDeveloperModeEnabled() {
			return developerModeEnabled;
		}
		
		public void setDeveloperModeEnabled(boolean enabled) {
			this.developerModeEnabled = enabled;
		}
		
		public boolean isDebugEnabled() {
			return debugEnabled;
		}

		public void setDebugEnabled(boolean debugEnabled) {
			this.debugEnabled = debugEnabled;
		}

		/**
		 * Must not return null, or validateConfiguration throws.
		 */
		public abstract NotificationMode getMode();

		/**
		 * Passed with getAppApiKey to PriveLioWebClient.get during init.
		 */
		public abstract String getAccountKey();

		public abstract String getAppApiKey();

		public boolean isLogEnabled() {
			return (this.logEnabled);
		}

		public void setLogEnabled(boolean enabled) {
			this.logEnabled = enabled;
		}
		
		public boolean isErrorReportingEnabled() {
			return (this.errorReportingEnabled);
		}

		public void setErrorReportingEnabled(boolean errorReportingEnabled) {
			this.errorReportingEnabled = errorReportingEnabled;
		}

		/**
		 * Handed to the transport only inside initTransport, so calling setBasePath after init
		 * does not reach the web client.
		 */
		public String getBasePath() {
			return basePath;
		}

		public void setBasePath(String basePath) {
			this.basePath = basePath;
		}

	}

	/**
	 * SILENT skips resource validation, while each other mode requires the IDs its config subclass
	 * declares.
	 */
	public enum NotificationMode {
		SILENT, NOTIFICATION, TOAST, DIALOG
	}

	/**
	 * When "privelio_disabled" is false (its default), builds a snapshot with createSnapshot(TRUE)
	 * and hands it with the other arguments to the transport. When disabled, it returns at once
	 * and the callback is never invoked.
	 */
	public static void sendFeedback(String emailAddress, Hint hint, String subject, String detail, PriveLioWebClient.PrivelioCallback<FeedbackResponse> callback) {
		if (!getPreferences().getBoolean("privelio_disabled", Boolean.FALSE)) {
			getTransport().sendFeedback(emailAddress, subject, detail, hint, getSnapshotFactory().createSnapshot(Boolean.TRUE), callback);
		}
	}

	/**
	 * Asks the server for remote settings keyed by the user email and the installation id, then
	 * stores them through Configuration. Needs init first, because it reads preferences, transport
	 * and config.
	 */
	public static void requestSync(final Context context) {
		
		Log.d(TAG, "#### Syncronizing remote Point Rocket config...");
		
		if (!getPreferences().getBoolean("privelio_disabled", Boolean.FALSE)) {
			try {
				// The outer catch only logs. An exception from getUserEmail, Installation.id or
				// starting the request does not propagate to the caller.
				getTransport().loadRemoteConfig(getUserEmail(), Installation.id(context), new PriveLioWebClient.PrivelioCallback<StringBlockResponse>() {
					@Override
					public void onWebClientReceivedResponse(StringBlockResponse response) {
						Log.d(TAG, "#### Remote Point Rocket config status: " + response.getStatus().name() + " - " + response.getStatusMessage());
						// Only a Success status stores anything. Other statuses are logged with
						// their message and leave the stored configuration untouched.
						if (response.getStatus().equals(ResponseStatus.Success)) {
							StringBufferInputStream input;
							// The response value is parsed as Java properties text. For example,
							// "a=1" on one line and "b=2" on the next yields two entries handed to
							// Configuration.put.
							input = new StringBufferInputStream(response.getValue());
							Properties p = new Properties();
							try {
								p.load(input);
								Configuration.put(context, p);
	
								Log.d(TAG, "#### Stored remote Point Rocket config locally.");
								
								// The full stored configuration is logged only when developer
								// logging is on.
								if (getConfig().isDeveloperLoggingEnabled()) {
									Log.d(TAG, "#### " + Configuration.dump(context));
								}
	
							} catch (IOException e) {
								// A parse failure is logged as a warning, and nothing is stored.
								Log.w(TAG, "#### "+"Could not load remote Point Rocket config", e);
							}
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, "Error syncing Point Rocket config.", e);
			}
		}
	}

}
