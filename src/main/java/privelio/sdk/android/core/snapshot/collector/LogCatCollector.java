/*
 * Runs logcat as a child process with the buffer and the configured arguments. It keeps only the
 * last lines, optionally limited to this process's pid, and returns them newline-joined, or null
 * when running or reading logcat fails.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import privelio.sdk.android.Privelio;

/**
 * Runs the logcat command and keeps the tail of its output.
 */
public final class LogCatCollector {

    private final static String TAG = "LogCatCollector";

    private static final int DEFAULT_TAIL_COUNT = 100;

    /**
     * Reads the given logcat buffer (null for the default one) with the configured arguments.
     * Returns null when logcat can't be run.
     */
    public static String collectLogCat(String bufferName) {
        final String[] args = Privelio.getConfig().getLogcatArguments();
        final List<String> command = new ArrayList<String>();
        command.add("logcat");
        // The buffer choice goes before the configured arguments.
        if (bufferName != null) {
            command.add("-b");
            command.add(bufferName);
        }
        int tailCount = DEFAULT_TAIL_COUNT;
        if (args != null) {
            command.addAll(Arrays.asList(args));
            // The tail size is taken from the value after -t. With the default arguments that is
            // 100, and a missing or non-numeric value keeps 100.
            final int index = command.indexOf("-t");
            if (index >= 0 && index + 1 < command.size()) {
                try {
                    tailCount = Integer.parseInt(command.get(index + 1));
                } catch (NumberFormatException e) {
                    // keep the default
                }
            }
        }
        // logcat -v time prints the pid as "(%5d)"
        final String pidFilter = Privelio.getConfig().isLogcatFilterByPid()
                ? String.format(Locale.US, "(%5d)", android.os.Process.myPid()) : null;

        final LinkedList<String> lines = new LinkedList<String>();
        try {
            // Stderr is merged into stdout, so logcat's own error messages appear among the lines
            // and only one stream needs reading.
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The pid filter runs before the tail limit, so tailCount counts only matching
                    // lines.
                    if (pidFilter == null || line.contains(pidFilter)) {
                        lines.add(line);
                        if (lines.size() > tailCount) {
                            lines.removeFirst();
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "LogCatCollector.collectLogCat could not retrieve data.", e);
            // Lines read before the failure are discarded.
            return null;
        }

        final StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line).append('\n');
        }
        return result.toString();
    }
}
