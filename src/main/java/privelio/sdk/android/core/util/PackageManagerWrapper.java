package privelio.sdk.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Safe access to the PackageManager for the context's own package.
 */
public final class PackageManagerWrapper {

    private final static String TAG = "PackageManagerWrapper";

    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    /**
     * True when the app holds the permission; false when not granted or the check fails.
     */
    public boolean hasPermission(String permission) {
        final PackageManager pm = context.getPackageManager();
        // With no PackageManager, the permission counts as not granted.
        if (pm == null) {
            return false;
        }
        try {
            // Checked for the app's own package.
            return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            // A failed check also counts as not granted.
            return false;
        }
    }

    /**
     * The PackageInfo of the app, or null when it can't be read.
     */
    public PackageInfo getPackageInfo() {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            // Flags 0 leave out extras such as activities and signatures.
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to find PackageInfo for current App : " + context.getPackageName());
            return null;
        } catch (RuntimeException e) {
            // Any other failure also yields null; only a missing package is logged.
            return null;
        }
    }
}
