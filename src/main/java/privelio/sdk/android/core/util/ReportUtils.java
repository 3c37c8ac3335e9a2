/*
 * Static helpers that each read one device fact for a snapshot: free and total bytes of the data
 * partition via StatFs, the app's files directory path, the telephony device id, and the device's
 * non-loopback IP addresses. They share no state beyond the log tag. On failure,
 * getApplicationFilePath returns a fixed message, and getDeviceId and getLocalIpAddress return
 * null, each after logging a warning; the two memory methods catch nothing, so a StatFs error
 * reaches the caller.
 */
package privelio.sdk.android.core.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Small helpers reading device facts for a snapshot.
 */
public final class ReportUtils {

    private final static String TAG = "ReportUtils";

    /**
     * Bytes available on the internal data partition.
     */
    public static long getAvailableInternalMemorySize() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free block count times block size gives bytes; both factors are long, so 1,000,000
        // blocks of 4096 bytes yields 4,096,000,000 with no int overflow.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Total bytes of the internal data partition.
     */
    public static long getTotalInternalMemorySize() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Same product as above, but over every block of the partition rather than only the
        // available ones.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Never returns null: when getFilesDir yields null, the warning is logged and a fixed message
     * string is returned in place of a path, so callers can't tell a failure from a path without
     * comparing against that text.
     */
    public static String getApplicationFilePath(Context context) {
        final File filesDir = context.getFilesDir();
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        Log.w(TAG, "Couldn't retrieve ApplicationFilePath for : " + context.getPackageName());
        return "Couldn't retrieve ApplicationFilePath";
    }

    /**
     * The telephony device id, or null when there is no telephony service or it can't be read.
     */
    public static String getDeviceId(Context context) {
        try {
            // getSystemService can return null where no telephony service exists, which the
            // following check turns into a null result.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // getDeviceId can throw, for instance without the phone-state permission; the catch
            // below turns any such exception into null after logging it.
            return tm.getDeviceId();
        } catch (Exception e) {
            Log.w(TAG, "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
            return null;
        }
    }

    /**
     * The non-loopback addresses of all network interfaces, one per line.
     */
    public static String getLocalIpAddress() {
        // The first flag puts a newline only between addresses, so two addresses A and B give
        // "A\nB" with no trailing newline, and no qualifying address gives the empty string.
        final StringBuilder result = new StringBuilder();
        boolean first = true;
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, so the loop
            // checks for it before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                final Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    final InetAddress address = addresses.nextElement();
                    // Only loopback addresses are skipped; every other address of every interface,
                    // in both IPv4 and IPv6 form, is appended.
                    if (!address.isLoopbackAddress()) {
                        if (!first) {
                            result.append('\n');
                        }
                        result.append(address.getHostAddress());
                        first = false;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.w(TAG, ex.toString());
            // On a SocketException anything collected so far is dropped and null is returned, so a
            // caller sees null for failure but an empty string for a device with no non-loopback
            // address.
            return null;
        }
        return result.toString();
    }
}
