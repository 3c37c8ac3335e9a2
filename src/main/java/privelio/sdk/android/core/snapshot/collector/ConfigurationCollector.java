/*
 * Returns the context's current resource Configuration as its toString text.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.util.Log;

/**
 * Collects the current resources Configuration (locale, screen, orientation...) as text.
 */
public final class ConfigurationCollector {

    private final static String TAG = "ConfigurationCollector";

    public static String collectConfiguration(Context context) {
        // Any runtime failure while reading the resources is logged as a warning and yields null,
        // so callers must accept a null result.
        try {
            return context.getResources().getConfiguration().toString();
        } catch (RuntimeException e) {
            Log.w(TAG, "Couldn't retrieve the configuration for : " + context.getPackageName(), e);
            return null;
        }
    }
}
