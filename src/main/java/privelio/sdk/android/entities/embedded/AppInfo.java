package privelio.sdk.android.entities.embedded;

/**
 * An installed application: package name, Application class name and target SDK.
 */
public class AppInfo {

    private String packageName;
    private String name;
    private int targetSdkVersion;

    /**
     * The fields are set only here and have no getters or setters.
     */
    public AppInfo(String packageName, String name, int targetSdkVersion) {
        this.packageName = packageName;
        this.name = name;
        this.targetSdkVersion = targetSdkVersion;
    }
}
