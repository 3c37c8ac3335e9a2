/*
 * Gathers recent DropBoxManager text for a list of tags: the system tags when the config includes
 * them, plus any extra tags given. For each tag it walks forward entry by entry from a start time
 * set by the configured minutes. Output is one header per tag, then each entry's timestamp and
 * text, or a placeholder.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;
import android.os.DropBoxManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import privelio.sdk.android.Privelio;

/**
 * Reads the recent DropBoxManager entries (system crash and ANR records, plus app-chosen tags).
 */
public final class DropBoxCollector {

    private final static String TAG = "DropBoxCollector";

    private static final String[] SYSTEM_TAGS = {"system_app_crash", "system_app_anr", "system_server_crash",
            "data_app_crash", "data_app_anr"};

    private static final String NO_RESULT = "No dropbox data";

    /**
     * Entries of the last getDropboxCollectionMinutes() minutes, grouped under a "Tag: X" header.
     */
    public static String read(Context context, String[] additionalTags) {
        final StringBuilder result = new StringBuilder();
        try {
            final DropBoxManager dropbox = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
            if (dropbox == null) {
                return NO_RESULT;
            }
            final List<String> tags = new ArrayList<String>();
            if (Privelio.getConfig().isIncludingDropboxSystemTags()) {
                tags.addAll(Arrays.asList(SYSTEM_TAGS));
            }
            if (additionalTags != null) {
                tags.addAll(Arrays.asList(additionalTags));
            }
            // Neither the config nor the caller supplied a tag, so there is nothing to look up.
            if (tags.isEmpty()) {
                return NO_RESULT;
            }
            // The 60L and 1000L force long arithmetic; 5 minutes gives a start time 300000 ms
            // before now.
            final long since = System.currentTimeMillis() - Privelio.getConfig().getDropboxCollectionMinutes() * 60L * 1000L;
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            for (String tag : tags) {
                result.append("Tag: ").append(tag).append('\n');
                DropBoxManager.Entry entry = dropbox.getNextEntry(tag, since);
                if (entry == null) {
                    result.append(NO_RESULT).append('\n');
                }
                while (entry != null) {
                    final long time = entry.getTimeMillis();
                    // Text is capped at 500 characters; null means the entry holds no text.
                    final String text = entry.getText(500);
                    entry.close();
                    result.append('@').append(format.format(new Date(time))).append('\n');
                    result.append(text != null ? text : "Not text").append('\n');
                    // Asking for the next entry after this entry's time moves the walk forward
                    // until none remain.
                    entry = dropbox.getNextEntry(tag, time);
                }
            }
        } catch (RuntimeException e) {
            Log.i(TAG, "DropBoxManager not available.", e);
            // The error is added after whatever was collected, and that partial text is returned.
            result.append("Could not read dropbox: ").append(e).append('\n');
        }
        return result.toString();
    }
}
