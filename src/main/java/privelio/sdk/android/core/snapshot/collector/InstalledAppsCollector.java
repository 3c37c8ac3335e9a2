/*
 * Lists every application the PackageManager reports as installed and turns each into an AppInfo
 * with its package name, its application class name and its target SDK version. The list keeps the
 * order the PackageManager returns.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import privelio.sdk.android.entities.embedded.AppInfo;

/**
 * Collects the list of the apps installed on this device
 *
 */
public final class InstalledAppsCollector {

    private final static String TAG = "InstalledAppsCollector";

    public static List<AppInfo> collectInstalledApps(Context ctx) {

        ArrayList<AppInfo> l = new ArrayList<AppInfo>();
        PackageManager packageManager = ctx.getPackageManager();
        // GET_META_DATA also loads each app's meta-data bundle, but only three fields of each
        // ApplicationInfo are read below.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            // packageInfo.name is the application class named in the manifest and is null when the
            // app declares none.
            AppInfo app = new AppInfo(packageInfo.packageName, packageInfo.name, packageInfo.targetSdkVersion);
            l.add(app);
        }


        return l;

    }


    /**
     * Tests the FLAG_SYSTEM bit of the app's flags; pkgInfo.applicationInfo must be non-null.
     */
    protected boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

}
