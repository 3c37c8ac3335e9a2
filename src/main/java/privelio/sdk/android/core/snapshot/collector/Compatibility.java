package privelio.sdk.android.core.snapshot.collector;

import android.os.Build;

/**
 * Tells which Android version the app runs on.
 */
public final class Compatibility {

    /**
     * The API level of the running platform, e.g. 34 for Android 14.
     */
    public static int getAPILevel() {
        // Fixed for the life of the process, so callers may cache it.
        return Build.VERSION.SDK_INT;
    }
}
