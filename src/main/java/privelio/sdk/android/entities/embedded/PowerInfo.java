package privelio.sdk.android.entities.embedded;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery and dock state read from the sticky system intents; -1 means unknown.
 */
public class PowerInfo {

    /** Battery charge in percent. */
    private int batteryLevel = -1;
    /** One of the BatteryManager.BATTERY_STATUS_* values. */
    private int status = -1;
    /** One of the BatteryManager.BATTERY_PLUGGED_* values, 0 when on battery. */
    private int plugged = -1;
    /** One of the BatteryManager.BATTERY_HEALTH_* values. */
    private int health = -1;
    /** Battery temperature in tenths of a degree Celsius. */
    private int temperature = -1;
    /** One of the Intent.EXTRA_DOCK_STATE_* values. */
    private int dockState = -1;

    /**
     * Reads the extras of an ACTION_BATTERY_CHANGED intent; a null intent changes nothing.
     */
    public void updateBatteryStatus(Intent batteryStatus) {
        // A null intent keeps the earlier values, which start at -1.
        if (batteryStatus == null) {
            return;
        }
        final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scaled to percent with integer division: level 45 of scale 50 gives 90, and 2 of 3 gives
        // 66. A missing extra or a scale of 0 gives -1, which also avoids dividing by zero.
        batteryLevel = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
        status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // -1 when the extra is absent, which is not the same as 0, running on battery.
        plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }

    /**
     * Reads Intent.EXTRA_DOCK_STATE; a null intent changes nothing.
     */
    public void updateDockStatus(Intent dockStatus) {
        if (dockStatus == null) {
            return;
        }
        // Only dockState changes; the battery fields are left alone.
        dockState = dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
    }
}
