/*
 * Walks the DisplayManager's displays and appends one newline-ended line for each. A missing
 * service yields a fixed message, and a failure yields the lines built so far.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

/**
 * Describes every display of the device, one line each.
 */
public final class DisplayManagerCollector {

    private final static String TAG = "DisplayManagerCollector";

    /**
     * Each line reads "id: name widthxheight densityDpi dpi rotation=r".
     */
    public static String collectDisplays(Context ctx) {
        final StringBuilder result = new StringBuilder();
        try {
            final DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
            // With no display service, a fixed message is returned instead of an empty string.
            if (dm == null) {
                return "No display service";
            }
            for (Display display : dm.getDisplays()) {
                // A fresh DisplayMetrics for each display keeps one display's values from leaking
                // into the next; getRealMetrics gives the full size, not reduced by system bars.
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                result.append(display.getDisplayId()).append(": ").append(display.getName())
                        .append(' ').append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                        .append(' ').append(metrics.densityDpi).append("dpi")
                        .append(" rotation=").append(display.getRotation()).append('\n');
            }
        } catch (RuntimeException e) {
            // Lines appended before the failure are still returned.
            Log.w(TAG, "Couldn't collect the displays", e);
        }
        return result.toString();
    }
}
