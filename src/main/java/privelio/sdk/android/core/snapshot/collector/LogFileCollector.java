package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

/**
 * Reads the last lines of an application log file.
 */
public final class LogFileCollector {

    /**
     * A fileName containing '/' is opened as a path, otherwise it is looked up in the app's files
     * dir.
     */
    public static String collectLogFile(Context context, String fileName, int numberOfLines) throws IOException {
        // openFileInput refuses names with a separator, so those are opened as paths. A missing
        // file throws to the caller.
        final InputStream in = fileName.contains("/") ? new FileInputStream(fileName) : context.openFileInput(fileName);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1024);
        final LinkedList<String> lines = new LinkedList<String>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
                // Keeps only the last numberOfLines lines. Zero or less gives an empty string.
                if (lines.size() > numberOfLines) {
                    lines.removeFirst();
                }
            }
        } finally {
            // Closing the reader also closes the stream it wraps.
            reader.close();
        }
        final StringBuilder result = new StringBuilder();
        for (String l : lines) {
            result.append(l).append('\n');
        }
        return result.toString();
    }
}
