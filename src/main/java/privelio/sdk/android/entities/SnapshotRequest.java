/*
 * A mutable holder for every value a snapshot carries, filled through setters and a few live
 * getters by the code that gathers device and app data. Maps whose keys can hold dots — features,
 * system, secure and global settings, and shared preferences — are copied by their setters through
 * mongo into new MongoKeyHashMaps, while build, version and environment keep the caller's own map.
 * Two maps exist from construction and are filled in place: extra, already a MongoKeyHashMap, and
 * permissions, a plain HashMap. Most fields have setters only; getters exist for the ids, version,
 * user and device fields and the two live maps.
 */
package privelio.sdk.android.entities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import privelio.sdk.android.entities.embedded.AppInfo;
import privelio.sdk.android.entities.embedded.PowerInfo;
import privelio.sdk.android.util.MongoKeyHashMap;

/**
 * The data of one snapshot (crash report or feedback context), sent to the server as JSON.
 * Maps whose keys may hold dots are MongoKeyHashMaps, which store those dots as '_'.
 */
public class SnapshotRequest {

    private boolean silentReport;
    private String reportId;
    private String installId;
    private String packageId;
    private int versionCode;
    private String versionName;
    private String userCrashDate;
    private String userEmail;
    private String userComment;
    private String deviceId;
    private String snapshotConfiguration;
    /**
     * setBuild, setVersion and setEnvironment store the caller's map itself, so later changes the
     * caller makes to it still show here, and its keys get none of the MongoKeyHashMap handling.
     */
    private Map<String, String> build;
    private Map<String, String> version;
    private String model;
    private String release;
    private String brand;
    private String product;
    private String manufacturer;
    private long totalMemory;
    private long availableMemory;
    private String applicationFilePath;
    private String display;
    /**
     * Created once and handed out by getExtra; callers put entries straight into it, so its keys
     * get the same MongoKeyHashMap handling as the copied maps without going through mongo.
     */
    private Map<String, String> extra = new MongoKeyHashMap<String>();
    /**
     * features and the four settings and preference maps below are only ever assigned through
     * mongo, so each holds either null or a MongoKeyHashMap copy, never the caller's map.
     */
    private Map<String, Boolean> features;
    private Map<String, String> environment;
    private Map<String, String> systemSettings;
    private Map<String, String> secureSettings;
    private Map<String, String> globalSettings;
    private Map<String, String> sharedPreferences;
    private List<AppInfo> installedApps;
    /**
     * A plain HashMap, so permission names put here are stored exactly as given; it is filled
     * through getPermissions and has no setter.
     */
    private Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    private String logCat;
    private String eventsLog;
    private String radioLog;
    private String dropbox;
    private String applicationLog;
    private String deviceIp;
    private String mediaCodecs;
    private PowerInfo powerInfo;
    private String stackTrace;
    private String stackTraceTitle;
    private String stackTraceKey;
    private String threadDetails;

    public void setSilentReport(boolean silentReport) {
        this.silentReport = silentReport;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUserCrashDate() {
        return userCrashDate;
    }

    public void setUserCrashDate(String userCrashDate) {
        this.userCrashDate = userCrashDate;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserComment() {
        return userComment;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSnapshotConfiguration(String snapshotConfiguration) {
        this.snapshotConfiguration = snapshotConfiguration;
    }

    public void setBuild(Map<String, String> build) {
        this.build = build;
    }

    public void setVersion(Map<String, String> version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    public void setApplicationFilePath(String applicationFilePath) {
        this.applicationFilePath = applicationFilePath;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Returns the live map, not a copy: every entry a caller puts into it becomes part of this
     * snapshot.
     */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setFeatures(Map<String, Boolean> features) {
        // The map is copied, so later changes to the caller's map are not seen here; passing null
        // leaves the field null.
        this.features = mongo(features);
    }

    public void setEnvironment(Map<String, String> environment) {
        this.environment = environment;
    }

    public void setSystemSettings(Map<String, String> systemSettings) {
        this.systemSettings = mongo(systemSettings);
    }

    public void setSecureSettings(Map<String, String> secureSettings) {
        this.secureSettings = mongo(secureSettings);
    }

    public void setGlobalSettings(Map<String, String> globalSettings) {
        this.globalSettings = mongo(globalSettings);
    }

    public void setSharedPreferences(Map<String, String> sharedPreferences) {
        this.sharedPreferences = mongo(sharedPreferences);
    }

    public void setInstalledApps(List<AppInfo> installedApps) {
        this.installedApps = installedApps;
    }

    /**
     * Live map, filled in place by callers the same way as extra.
     */
    public Map<String, Boolean> getPermissions() {
        return permissions;
    }

    public void setLogCat(String logCat) {
        this.logCat = logCat;
    }

    public void setEventsLog(String eventsLog) {
        this.eventsLog = eventsLog;
    }

    public void setRadioLog(String radioLog) {
        this.radioLog = radioLog;
    }

    public void setDropbox(String dropbox) {
        this.dropbox = dropbox;
    }

    public void setApplicationLog(String applicationLog) {
        this.applicationLog = applicationLog;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setMediaCodecs(String mediaCodecs) {
        this.mediaCodecs = mediaCodecs;
    }

    public void setPowerInfo(PowerInfo powerInfo) {
        this.powerInfo = powerInfo;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setStackTraceTitle(String stackTraceTitle) {
        this.stackTraceTitle = stackTraceTitle;
    }

    public void setStackTraceKey(String stackTraceKey) {
        this.stackTraceKey = stackTraceKey;
    }

    public void setThreadDetails(String threadDetails) {
        this.threadDetails = threadDetails;
    }

    /**
     * Copies the map into a MongoKeyHashMap so dotted keys are stored safely; null stays null.
     */
    private static <V> Map<String, V> mongo(Map<String, V> map) {
        // A null map is returned as is, so an absent section stays null instead of turning into an
        // empty map.
        if (map == null) {
            return map;
        }
        // A new MongoKeyHashMap receives every entry of the given map, leaving the caller's map
        // unchanged and not referenced afterwards.
        final Map<String, V> result = new MongoKeyHashMap<V>();
        result.putAll(map);
        return result;
    }
}
