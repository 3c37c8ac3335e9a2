package privelio.sdk.android.core.handlers;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import privelio.sdk.android.core.snapshot.SnapshotDataFactory;
import privelio.sdk.android.entities.SnapshotRequest;
import privelio.sdk.android.transport.PriveLioWebClient;
import privelio.sdk.android.util.ConfigUtil;

/**
 * Sends a crash snapshot for every uncaught exception, then hands the exception on to the handler
 * that was installed before. Installed as the default handler only when error reporting is
 * enabled.
 */
public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final static String TAG = "UncaughtExceptionReporter";

    /**
     * How long the crashing process waits for the report to be sent.
     */
    private final static int SEND_TIMEOUT_SECONDS = 10;

    private final Application application;
    private final PriveLioWebClient transport;
    private final SnapshotDataFactory crashReportDataFactory;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionReporter(Application application, SharedPreferences prefs, PriveLioWebClient transport, boolean enabled) {
        this.application = application;
        this.transport = transport;
        // Start time of the app, taken when this reporter is built.
        final Time appStartDate = new Time();
        appStartDate.setToNow();
        this.crashReportDataFactory = new SnapshotDataFactory(application, prefs, appStartDate);
        // Captured before replacing it, so the chain keeps the earlier handler even when this one
        // is installed.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (enabled) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public SnapshotDataFactory getCrashReportDataFactory() {
        return crashReportDataFactory;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Throwable is caught so that a failure while reporting never replaces the original crash.
        try {
            // A disabled or throttled app still reaches the previous handler in finally.
            if (!ConfigUtil.isDisabled(application) && ConfigUtil.checkTrottleAllowRun(application)) {
                final SnapshotRequest snapshot = crashReportDataFactory.createSnapshot(throwable, false, thread);
                transport.sendCrashReport(snapshot, null);
                // The process is about to die: wait for the report to go out.
                transport.shutdown(SEND_TIMEOUT_SECONDS);
            } else {
                Log.i(TAG, "Crash report not sent: this version is disabled or throttled.");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Could not send the crash report", t);
        } finally {
            // Always runs, so the usual crash handling still happens after reporting. Without a
            // previous handler, nothing more is done here.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
