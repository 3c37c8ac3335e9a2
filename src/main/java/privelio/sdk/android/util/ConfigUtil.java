/*
 * Keeps SDK state in the app's default SharedPreferences. It stores a per-version disable marker
 * and a crash throttle made of three keys: an active flag, the next allowed time, and whether the
 * throttle was started from an HTTP status. The start and stop calls for status throttling only
 * touch a throttle marked as from-status, while setThrottleCrashes always starts one that stop
 * will not clear. checkTrottleAllowRun reads these keys to allow at most one run per
 * VALUE_THROTTLE_TIMEOUT window.
 */
package privelio.sdk.android.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import privelio.sdk.android.transport.WsConst;

public class ConfigUtil implements WsConst {

	/**
	 * True only when the stored marker equals the current versionCode plus "v2". A new versionCode
	 * re-enables the SDK; for example, "12v2" stored no longer matches once the version becomes
	 * 13.
	 */
	public static boolean isDisabled(Context applicationContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		String versionCode = getAppVersion(applicationContext);
		String expected = versionCode + "v2";
		return (prefs.contains("privelio_disable_version") && (expected
				.equals(prefs.getString("privelio_disable_version", null))));
	}

	public static void setDisabled(Context applicationContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor edit = prefs.edit();
		String versionCode = getAppVersion(applicationContext);
		edit.putString("privelio_disable_version", versionCode + "v2");
		edit.commit();
	}

	/**
	 * Returns the versionCode as decimal text, or "00" when the package cannot be found.
	 */
	protected static String getAppVersion(Context applicationContext) {
		try {
			PackageInfo pInfo = applicationContext.getPackageManager()
					.getPackageInfo(applicationContext.getPackageName(), 0);
			return Integer.toString(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "00";
	}

	public static void startHttpStatusThrottle(Application application) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(application);
		// Only starts a throttle when none is active, so an existing throttle and its next time
		// are kept.
		if (!prefs.getBoolean("privelio_throttle_crash", false)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("privelio_throttle_crash", true);
			long nextTime = System.currentTimeMillis() + VALUE_THROTTLE_TIMEOUT;
			edit.putLong("privelio_throttle_crash_next", nextTime);
			edit.putBoolean("privelio_throttle_crash_fromstatus", true);
			edit.commit();
		}
	}

	public static void stopHttpStatusThrottle(final Application application) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(application);
		if (prefs.getBoolean("privelio_throttle_crash", false)) {
			// Leaves a throttle started by setThrottleCrashes in place, because that one is stored
			// with fromstatus false.
			if (prefs.getBoolean("privelio_throttle_crash_fromstatus", false)) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("privelio_throttle_crash_fromstatus", false);
				edit.putBoolean("privelio_throttle_crash", false);
				edit.commit();
			}
		}
	}

	public static boolean isThrottleCrashes(Application application) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(application);
		return (prefs.getBoolean("privelio_throttle_crash", false));
	}

	public static void setThrottleCrashes(Application application) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(application);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("privelio_throttle_crash", true);
		long nextTime = System.currentTimeMillis() + VALUE_THROTTLE_TIMEOUT;
		edit.putLong("privelio_throttle_crash_next", nextTime);
		edit.putBoolean("privelio_throttle_crash_fromstatus", false);
		edit.commit();
	}

	/**
	 * While the throttle is active, this returns false until the stored next time passes. It then
	 * returns true and pushes next forward, so a call at time t allows one run, and further calls
	 * fail until t plus VALUE_THROTTLE_TIMEOUT. The flag itself is never cleared here.
	 */
	public static boolean checkTrottleAllowRun(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("privelio_throttle_crash", false)) {
			long now = System.currentTimeMillis();
			long next = prefs.getLong("privelio_throttle_crash_next", 0);
			if (next > now) {
				return false;
			}
			now = now + VALUE_THROTTLE_TIMEOUT;
			prefs.edit().putLong("privelio_throttle_crash_next", now).commit();
		}
		return true;
	}
}
