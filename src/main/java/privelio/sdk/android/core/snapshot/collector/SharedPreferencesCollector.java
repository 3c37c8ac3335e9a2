package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import privelio.sdk.android.Privelio;

/**
 * Collects the default shared preferences and the extra preference files named in the config.
 */
public final class SharedPreferencesCollector {

    private final static String TAG = "SharedPreferencesCollector";

    /**
     * Keys are "prefsName.key" ("default" for the default preferences), values their text form.
     * A key is skipped when an exclude regex matches either the key or "prefsName.key".
     */
    public static Map<String, String> collect(Context context) {
        final Map<String, String> result = new HashMap<String, String>();
        // Insertion order puts "default" first. A configured file named "default" replaces the
        // default preferences in that slot.
        final Map<String, SharedPreferences> sharedPrefs = new LinkedHashMap<String, SharedPreferences>();
        sharedPrefs.put("default", PreferenceManager.getDefaultSharedPreferences(context));
        for (String name : Privelio.getConfig().getAdditionalSharedPreferences()) {
            sharedPrefs.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
        }
        final String[] excluded = Privelio.getConfig().getExcludeMatchingSharedPreferencesKeys();
        for (Map.Entry<String, SharedPreferences> prefs : sharedPrefs.entrySet()) {
            try {
                for (Map.Entry<String, ?> entry : prefs.getValue().getAll().entrySet()) {
                    // For example, "default.theme" for key theme in the default preferences.
                    final String fullKey = prefs.getKey() + "." + entry.getKey();
                    // Both forms are tested, so a pattern can exclude a key in every file or only
                    // in one.
                    if (!SettingsCollector.matchesAny(entry.getKey(), excluded) && !SettingsCollector.matchesAny(fullKey, excluded)) {
                        // Null values become the text "null".
                        result.put(fullKey, String.valueOf(entry.getValue()));
                    }
                }
            } catch (RuntimeException e) {
                // One unreadable file doesn't stop the others.
                Log.w(TAG, "Couldn't read the shared preferences " + prefs.getKey(), e);
            }
        }
        return result;
    }
}
