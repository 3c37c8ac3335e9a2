/*
 * Builds report objects that describe the device and app at the time of the call, and merges in
 * custom key/value data held by this instance. The createSnapshot that takes no throwable gathers
 * identifiers, build constants, memory, displays, settings, installed apps, permissions, an email,
 * version info, an optional device id and log data through collector classes. Several of these
 * steps are switched by the global Privelio config or by SharedPreferences flags. The crash
 * overload runs that method first and then adds the throwable's stack trace, title, hash key and
 * optional thread details. Runtime and I/O failures are logged, not thrown, so callers get a
 * snapshot that may be only partly filled.
 */
package privelio.sdk.android.core.snapshot;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import privelio.sdk.android.Installation;
import privelio.sdk.android.Privelio;
import privelio.sdk.android.core.snapshot.collector.BeanStaticBooleanFieldCollector;
import privelio.sdk.android.core.snapshot.collector.BeanStaticsCollector;
import privelio.sdk.android.core.snapshot.collector.Compatibility;
import privelio.sdk.android.core.snapshot.collector.ConfigurationCollector;
import privelio.sdk.android.core.snapshot.collector.DeviceFeaturesCollector;
import privelio.sdk.android.core.snapshot.collector.DisplayManagerCollector;
import privelio.sdk.android.core.snapshot.collector.DropBoxCollector;
import privelio.sdk.android.core.snapshot.collector.InstalledAppsCollector;
import privelio.sdk.android.core.snapshot.collector.LogCatCollector;
import privelio.sdk.android.core.snapshot.collector.LogFileCollector;
import privelio.sdk.android.core.snapshot.collector.MediaCodecListCollector;
import privelio.sdk.android.core.snapshot.collector.PowerInfoCollector;
import privelio.sdk.android.core.snapshot.collector.ReflectionCollector;
import privelio.sdk.android.core.snapshot.collector.SettingsCollector;
import privelio.sdk.android.core.snapshot.collector.SharedPreferencesCollector;
import privelio.sdk.android.core.snapshot.collector.ThreadCollector;
import privelio.sdk.android.core.util.PackageManagerWrapper;
import privelio.sdk.android.core.util.ReportUtils;
import privelio.sdk.android.entities.SnapshotRequest;
import privelio.sdk.android.util.ExceptionUtil;

/**
 * This class is responsible for building the snapshot data
 */
public final class SnapshotDataFactory {

    private final static String TAG = "SnapshotDataFactory";

    /**
     * Caller-set pairs that every createSnapshot call copies into the snapshot's extra map;
     * putting an existing key replaces its value.
     */
    private final Map<String, String> customParameters = new HashMap<String, String>();

    private final Context context;
    private final SharedPreferences prefs;
    private final Time appStartDate;

    /**
     * The prefs supply the email, device-id and syslog switches read in createSnapshot;
     * appStartDate is only stored and handed back by getAppStartDate.
     */
    public SnapshotDataFactory(Context context, SharedPreferences prefs, Time appStartDate) {
        this.context = context;
        this.prefs = prefs;
        this.appStartDate = appStartDate;
    }

    public Time getAppStartDate() {
        return this.appStartDate;
    }

    /**
     * Returns the value previously stored under key, or null if there was none (or if null was
     * stored).
     */
    public String putCustomData(String key, String value) {
        return customParameters.put(key, value);
    }

    public String removeCustomData(String key) {
        return customParameters.remove(key);
    }

    public String getCustomData(String key) {
        return customParameters.get(key);
    }

    /**
     * Fills the snapshot step by step inside a single try, so a failure skips every later step but
     * keeps what was already set.
     */
    public SnapshotRequest createSnapshot(boolean isSilentReport) {
        final SnapshotRequest snapshot = new SnapshotRequest();

        try {

            snapshot.setSilentReport(isSilentReport);

            // A fresh random UUID on each call, so two snapshots never share a report id even when
            // all other data matches.
            snapshot.setReportId(UUID.randomUUID().toString());

            snapshot.setInstallId(Installation.id(context));

            // Device-independent Build fields and the reflected maps below are gathered before any
            // permission-dependent step, so they are present even if a later step fails.
            snapshot.setSnapshotConfiguration(ConfigurationCollector.collectConfiguration(context));


            snapshot.setPackageId(context.getPackageName());
            snapshot.setBuild(BeanStaticsCollector.getMap(context, android.os.Build.class));
            snapshot.setVersion(BeanStaticsCollector.getMap(context, Build.VERSION.class));

            snapshot.setModel(Build.MODEL);

            snapshot.setRelease(Build.VERSION.RELEASE);

            snapshot.setBrand(Build.BRAND);
            snapshot.setProduct(Build.PRODUCT);
            snapshot.setManufacturer(Build.MANUFACTURER);

            snapshot.setTotalMemory(ReportUtils.getTotalInternalMemorySize());
            snapshot.setAvailableMemory(ReportUtils.getAvailableInternalMemorySize());
            snapshot.setApplicationFilePath(ReportUtils.getApplicationFilePath(context));

            snapshot.setDisplay(DisplayManagerCollector.collectDisplays(context));

            final Time curDate = new Time();
            curDate.setToNow();
            // Passing false to format3339 keeps the time of day and the zone offset, not just the
            // date.
            snapshot.setUserCrashDate(curDate.format3339(false));

            // Copies the custom pairs into the snapshot's own map, so later putCustomData calls do
            // not change a snapshot already built.
            for (String currentKey : this.customParameters.keySet()) {
                String currentVal = this.customParameters.get(currentKey);
                snapshot.getExtra().put(currentKey, currentVal);
            }


            snapshot.setFeatures(DeviceFeaturesCollector.getFeatures(context));
            snapshot.setEnvironment(ReflectionCollector.collectStaticGettersResults(Environment.class));
            snapshot.setSystemSettings(SettingsCollector.collectSystemSettings(context));
            snapshot.setSecureSettings(SettingsCollector.collectSecureSettings(context));
            snapshot.setGlobalSettings(SettingsCollector.collectGlobalSettings(context));


            if (Privelio.getConfig().isIncludingSharedPreferences()) {
                snapshot.setSharedPreferences(SharedPreferencesCollector.collect(context));
          }

            snapshot.setInstalledApps(InstalledAppsCollector.collectInstalledApps(context));

            PackageManagerWrapper pm = new PackageManagerWrapper(context);

            if (Privelio.getConfig().isIncludingFullPermissions()) {
                // Every public static field name of android.Manifest.permission becomes a key in
                // the permissions map.
                BeanStaticBooleanFieldCollector beanStaticsCollector = new BeanStaticBooleanFieldCollector(android.Manifest.permission.class);
                Map<String, Boolean> permissionData = beanStaticsCollector.collect(this.context);

                snapshot.getPermissions().putAll(permissionData);
            } else {
                // some common permissions
                snapshot.getPermissions().put("GET_ACCOUNTS", pm.hasPermission("android.permission.GET_ACCOUNTS"));
                // Without full permissions only these three are recorded, each as the result of
                // pm.hasPermission.
                snapshot.getPermissions().put("READ_PHONE_STATE", pm.hasPermission("android.permission.READ_PHONE_STATE"));
                snapshot.getPermissions().put("READ_LOGS", pm.hasPermission("android.permission.READ_LOGS"));

            }

            // retrieve the email address the user has entered (if any) :
            if (prefs.getBoolean("privelio_use_google_account_email", true) && pm.hasPermission("android.permission.GET_ACCOUNTS")) {
                // Only the first Google account is used; with none the email stays unset, and the
                // stored email preference is not consulted in that case.
                Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    Account account = accounts[0];
                    snapshot.setUserEmail(account.name);
                }
            } else {
                // Reached when the preference is off or GET_ACCOUNTS is missing; yields null if no
                // email was ever stored.
                snapshot.setUserEmail(prefs.getString("privelio_user_email", null));
            }


            final PackageInfo pi = pm.getPackageInfo();

            // With no package info the version code is left at its default and only the name
            // carries a marker text.
            if (pi != null) {
                snapshot.setVersionCode(pi.versionCode);
                snapshot.setVersionName(pi.versionName != null ? pi.versionName : "not set");
            } else {
                snapshot.setVersionName("Package info unavailable");
            }

            snapshot.getPermissions().put("READ_PHONE_STATE", pm.hasPermission("android.permission.READ_PHONE_STATE"));

            // Both switches default to allowing collection: the preference defaults to true, so
            // only the permission check can stop it unless the user turned it off.
            if (prefs.getBoolean("privelio_deviceid_enabled", true) && pm.hasPermission("android.permission.READ_PHONE_STATE")) {
                final String deviceId = ReportUtils.getDeviceId(context);
                if (deviceId != null) {
                    snapshot.setDeviceId(deviceId);
                }
            }

            // Check if we're allowed to read the system log: the user's preference first, then
            // READ_LOGS, which an app no longer needs for its own log from API level 16.
            if (prefs.getBoolean("privelio_syslog_enabled", true) && (pm.hasPermission("android.permission.READ_LOGS") || Compatibility.getAPILevel() >= 16)) {

                Log.i(TAG, "READ_LOGS granted! Point Rocket can include LogCat and DropBox data.");
                // Three separate collections, one for each buffer argument, followed by the
                // DropBox entries, including any extra tags set in the config.
                snapshot.setLogCat(LogCatCollector.collectLogCat(null));
                snapshot.setEventsLog(LogCatCollector.collectLogCat("events"));
                snapshot.setRadioLog(LogCatCollector.collectLogCat("radio"));
                snapshot.setDropbox(DropBoxCollector.read(context, Privelio.getConfig().getAdditionalDropBoxTags()));

            } else {
                Log.i(TAG, "READ_LOGS not allowed. Point Rocket will not include LogCat and DropBox data.");
            }

            // The FileNotFoundException and IOException handlers below exist for this step and log
            // the configured path.
            if (Privelio.getConfig().getApplicationLogFile() != null) {

                snapshot.setApplicationLog(LogFileCollector.collectLogFile(context, Privelio.getConfig().getApplicationLogFile(), Privelio.getConfig().getApplicationLogFileLines()));
            }


            if (Privelio.getConfig().isIncludingDeviceIps()) {
                snapshot.setDeviceIp(ReportUtils.getLocalIpAddress());
            }

            if (Privelio.getConfig().isIncludingCodecInfo()) {
                snapshot.setMediaCodecs(MediaCodecListCollector.collecMediaCodecList());
            }

            if(Privelio.getConfig().isIncludingPowerInfo()) {
                snapshot.setPowerInfo(PowerInfoCollector.collecBatteryInfo(context));
            }



        } catch (RuntimeException rex) {
            // Logged only; the snapshot returned below keeps every field set before the failing
            // step.
            Log.e(TAG, "Error while retrieving crash data", rex);

        } catch (FileNotFoundException fnfEx) {
            // FileNotFoundException extends IOException, so this handler has to precede the
            // general one or the compiler rejects it as unreachable.
            Log.e(TAG, "Error : application log file " + Privelio.getConfig().getApplicationLogFile() + " not found.", fnfEx);
        } catch (IOException ioEx) {
            Log.e(TAG, "Error while reading application log file " + Privelio.getConfig().getApplicationLogFile() + ".", ioEx);
        }

        // Returned in all the cases handled above, so callers never see these exceptions and must
        // allow for unset fields.
        return snapshot;
    }

    /**
     * Builds the base snapshot first; brokenThread is read only when thread details are enabled in
     * the config.
     */
    public SnapshotRequest createSnapshot(Throwable throwable, boolean silentReport, Thread brokenThread) {

        final SnapshotRequest snapshot = this.createSnapshot(silentReport);

        try {

            // A null throwable makes getStackTrace throw a NullPointerException, which the handler
            // below logs, leaving the stack fields unset.
            snapshot.setStackTrace(getStackTrace(throwable));

            snapshot.setStackTraceTitle(ExceptionUtil.getThrowableDescription(throwable));

            // The hash key comes from ExceptionUtil and is stored beside the readable title and
            // full trace.
            snapshot.setStackTraceKey(ExceptionUtil.getThrowableHashKey(throwable));

            if (Privelio.getConfig().isIncludingThreadDetails()) {

                snapshot.setThreadDetails(ThreadCollector.collect(brokenThread));
            }



        } catch (RuntimeException rex) {
            Log.e(TAG, "Error while retrieving crash data", rex);
        }

        return snapshot;
    }

    /**
     * Produces one "key = value" line per custom pair in HashMap order; e.g. key a with value
     * "x\ny" gives the line a = x\ny, with a literal backslash and n, and a null value is written
     * as null.
     */
    private String createCustomInfoString() {
        String customInfo = "";
        for (String currentKey : this.customParameters.keySet()) {
            String currentVal = this.customParameters.get(currentKey);
            customInfo += currentKey + " = ";
            if (currentVal != null) {
                // Replace newlines with escaped versions
                currentVal = currentVal.replaceAll("\n", "\\\\n");
            }
            customInfo += currentVal + "\n";
        }
        return customInfo;
    }


    /**
     * Returns the stack trace of the throwable followed by those of all its causes
     */
    private String getStackTrace(Throwable th) {
        // printStackTrace prints the throwable and then each cause in the chain once.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace writes the throwable's own trace first, then a "Caused by" section for
        // each cause.
        th.printStackTrace(printWriter);
        final String stacktraceAsString = result.toString();
        // Closing only after toString is safe, since the text has already been copied out of the
        // StringWriter.
        printWriter.close();
        return stacktraceAsString;
    }
}
