/*
 * Shared constants for the transport layer: a logging flag, parameter names, numeric result codes,
 * UTF-8 content types, the service's base address, request paths and preference keys.
 */
package privelio.sdk.android.transport;

import android.text.format.DateUtils;

public interface WsConst
{
	public boolean LOG_RESPONSE = true;

	public interface Param {
		public String PARAM_ID = "id";
		public String PARAM_INSTALL_ID = "install_id";
	};

	public interface Code
	{
		public int SUCCESS = 0;
		public int FAILURE = 2;
		public int ERROR = 3;
	}

	/**
	 * Each constant overrides getContentType to return its own MIME type with a UTF-8 charset.
	 */
	public enum Utf8MimeType {
		FORM {
			public String getContentType() {
				return "application/x-www-form-urlencoded; charset=utf-8";
			}
		},
		JSON {
			public String getContentType() {
				return "application/json; charset=utf-8";
			}
		},
		TEXT {
			public String getContentType() {
				return "text/plain; charset=utf-8";
			}
		};

		public abstract String getContentType();
	}

	/**
	 * Base address of the service
	 */
	public static final String BASE_URL = "https://data.crashsync.example";
	public static final String PROTOCOL_VERSION = "v2";
	public static final String PATH_PROTOCOL_VERSION = "/" + PROTOCOL_VERSION;
	/**
	 * The {accountKey} and {appApiKey} placeholders are filled in by createExecutionPath. The
	 * appApiKey slot receives a leading slash or nothing, so no slash is written between the two
	 * placeholders.
	 */
	public static final String PATH_CONFIG_LOAD = PATH_PROTOCOL_VERSION + "/config/load/{accountKey}{appApiKey}";
	public static final String PATH_FEEDBACK = PATH_PROTOCOL_VERSION + "/feedback/create/{accountKey}{appApiKey}";
	public static final String PATH_CRASH_REPORT = PATH_PROTOCOL_VERSION + "/snapshot/crash/{accountKey}{appApiKey}";
	/**
	 * The watchdog paths have no protocol version prefix and no placeholders.
	 */
	public static final String PATH_WATCHDOG = "/watchdog";
	public static final String PATH_WATCHDOG_VERSION = PATH_WATCHDOG + "/version";
	public static final String PATH_WATCHDOG_HEALTH = PATH_WATCHDOG + "/health";

	public static final String PREF_PRIVELIO_DISABLE_VERSION = "privelio_disable_version";
	public static final String PREF_PRIVELIO_THROTTLE_CRASH = "privelio_throttle_crash";
	public static final String PREF_PRIVELIO_THROTTLE_CRASH_FROMSTATUS = "privelio_throttle_crash_fromstatus";
	public static final String PREF_PRIVELIO_THROTTLE_CRASH_NEXT = "privelio_throttle_crash_next";

	/**
	 * One day, which is 86,400,000 milliseconds.
	 */
	public static final long VALUE_THROTTLE_TIMEOUT = DateUtils.DAY_IN_MILLIS;
}
