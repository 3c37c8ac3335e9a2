package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import privelio.sdk.android.entities.embedded.PowerInfo;

/**
 * Collects the status about the battery: battery level, power source, power status
 */
public final class PowerInfoCollector {

    private final static String TAG = "BatteryInfoCollector";

    public static PowerInfo collecBatteryInfo(Context ctx) {

        final PowerInfo powerInfo = new PowerInfo();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery intent without staying registered, so
        // nothing needs unregistering. The result can be null.
        Intent batteryStatus = ctx.registerReceiver(null, ifilter);
        powerInfo.updateBatteryStatus(batteryStatus);

        final IntentFilter dockFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        // The sticky dock intent, null when the device was never docked.
        Intent dockStatus = ctx.registerReceiver(null, dockFilter);
        powerInfo.updateDockStatus(dockStatus);

        return powerInfo;
    }



}
