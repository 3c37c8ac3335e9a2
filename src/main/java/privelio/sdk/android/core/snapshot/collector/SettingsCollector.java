package privelio.sdk.android.core.snapshot.collector;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import privelio.sdk.android.Privelio;

/**
 * Collects the values of the System, Secure and Global settings, keyed by the constant's name.
 */
public final class SettingsCollector {

    private final static String TAG = "SettingsCollector";

    public static Map<String, String> collectSystemSettings(Context ctx) {
        return collectSettings(ctx, Settings.System.class);
    }

    public static Map<String, String> collectSecureSettings(Context ctx) {
        return collectSettings(ctx, Settings.Secure.class);
    }

    public static Map<String, String> collectGlobalSettings(Context ctx) {
        return collectSettings(ctx, Settings.Global.class);
    }

    /**
     * Reads, through the table's static getString, every public static String constant of the
     * table. Null values, excluded keys and settings that can't be read are left out.
     */
    private static Map<String, String> collectSettings(Context ctx, Class<?> table) {
        final Map<String, String> result = new HashMap<String, String>();
        try {
            final ContentResolver resolver = ctx.getContentResolver();
            // Each table has its own static getString. Without it, an empty map is returned.
            final Method getString = table.getMethod("getString", ContentResolver.class, String.class);
            for (Field field : table.getFields()) {
                // Keys come from the constant's field name. Only static String fields are taken,
                // and an exclude regex on that name skips the setting.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class
                        || matchesAny(field.getName(), Privelio.getConfig().getExcludeMatchingSettingsKeys())) {
                    continue;
                }
                try {
                    // The field's value is the setting key passed to getString.
                    final Object value = getString.invoke(null, resolver, (String) field.get(null));
                    if (value != null) {
                        result.put(field.getName(), value.toString());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Couldn't read setting " + field.getName(), e);
                }
            }
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "No getString in " + table.getName(), e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Couldn't read the settings of " + table.getName(), e);
        }
        return result;
    }

    /**
     * True when one of the regular expressions matches the whole key.
     */
    static boolean matchesAny(String key, String[] patterns) {
        // patterns must not be null. An empty array matches nothing.
        for (String regex : patterns) {
            // The whole key must match. "PASS.*" matches "PASSWORD", but "PASS" alone does not.
            if (key.matches(regex)) {
                return true;
            }
        }
        return false;
    }
}
