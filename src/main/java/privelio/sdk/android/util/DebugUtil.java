/*
 * Logging helpers for inspecting an Intent, a Bundle, a Cursor's columns or current row, and a
 * String map. Each is independent, writes only diagnostic output, and returns nothing.
 */
package privelio.sdk.android.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class DebugUtil {
    private static final String TAG = "DebugUtil";
    
    /**
     * intent must not be null. Extras are read with bundle.get, so values of any type are printed.
     */
    public static void dumpIntent(String tag, String msg, Intent intent) {
        Log.d(tag, msg);
        Log.d(tag, "  Pacakge: " + intent.getPackage());
        Log.d(tag, "  Scheme: " + intent.getScheme());
        Log.d(tag, "  Action: " + intent.getAction());
        Log.d(tag, "  Data: " + intent.getDataString());
        Log.d(tag, "  Flags: " + intent.getFlags());
        Log.d(tag, "  Type: " + intent.getType());
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d(tag, "    " + key + ": " + bundle.get(key));
            }
        }
    }

    /**
     * Dumps a {@link Bundle} to logcat
     * @param tag - The log tag to use for each log message
     * @param msg - Any additional text you want added to the log message
     * @param bundle - The bundle you want dumped
     */
    public static void dumpBundle(final String tag, final String msg, final Bundle bundle) {
        if (bundle != null) {
            Log.d(tag, (msg + " count: ") + bundle.size());
            Set<String> bundleKeySet = bundle.keySet();
            for (String bundleKey : bundleKeySet) {
                // getString yields null for values that are not Strings, so such entries print as
                // "=null".
                Log.d(tag, (bundleKey + "=") + bundle.getString(bundleKey));
            }
        } else {
            Log.d(tag, (msg + " Bundle was null"));
        }
    }
    
    /**
     * Moves the cursor to its first row as a side effect, which changes the position a later
     * dumpRow would see.
     */
    public static void dumpColumnNames(final String tag, Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            String[] names = cursor.getColumnNames();
            for(String name : names) {
                Log.v(tag, "Column: " + name);
            }
        }
    }

    public static void dumpRow(final String tag, Cursor cursor) {
        dumpRow(tag, null, cursor);
    }

    public static void dumpRow(final String tag, String desc, Cursor cursor) {
        String prepender = "";
        // A non-empty desc is logged first, and the row lines below it are indented with a tab.
        if (!TextUtils.isEmpty(desc)) {
            Log.v(tag, desc);
            prepender = "\t";
        }
        if (cursor != null) {
            // A position below zero means no row is selected yet, so only the row count is logged.
            if (cursor.getPosition() < 0) {
                Log.v(tag, prepender + " [Cursor is before the first of " + cursor.getCount() + " row(s)]");
            } else {
                String[] names = cursor.getColumnNames();
                for(String name : names) {
                    int idx = cursor.getColumnIndex(name);
                    // Every column is read as a string, however it is stored.
                    Log.v(tag, prepender + name + " == [" + cursor.getString(idx) + "]");
                }
            }
        }
    }
    
    /**
     * Writes to standard output instead of logcat. A null map throws NullPointerException.
     */
    public static void dumpMap(Map<String, String> data) {
        for(String key : data.keySet()) {
            System.out.println(key + "=" + data.get(key));
        }
    }
}
