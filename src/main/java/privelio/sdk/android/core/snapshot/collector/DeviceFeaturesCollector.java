package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the features the device declares, each mapped to true.
 */
public final class DeviceFeaturesCollector {

    private final static String TAG = "DeviceFeaturesCollector";

    /**
     * The feature without a name stands for the OpenGL ES version and is stored as "glEsVersion".
     */
    public static Map<String, Boolean> getFeatures(Context ctx) {
        // Never null; on failure it is empty or partly filled.
        final Map<String, Boolean> result = new HashMap<String, Boolean>();
        try {
            final FeatureInfo[] features = ctx.getPackageManager().getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo feature : features) {
                    // Values are always true, so only the keys carry information. Duplicate names
                    // collapse into one key.
                    result.put(feature.name != null ? feature.name : "glEsVersion", true);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Couldn't retrieve DeviceFeatures for " + ctx.getPackageName(), e);
        }
        return result;
    }
}
