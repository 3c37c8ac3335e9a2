package privelio.sdk.android.core.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nordetia.android.ike.IKEApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import privelio.sdk.android.Privelio;
import privelio.sdk.android.util.ExceptionUtil;
import privelio.stub.PrivelioStubServer;
import privelio.stub.TestStub;

/**
 * An uncaught exception in the app, with a handler that was there before the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportTest.AppWithHandler.class)
public class CrashReportTest {

    static final List<Throwable> handedOn = new ArrayList<Throwable>();

    public static class AppWithHandler extends IKEApplication {
        @Override
        public void onCreate() {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
            super.onCreate();
        }
    }

    private static RuntimeException crash(String message) throws InterruptedException {
        RuntimeException crash = new IllegalStateException(message);
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        return crash;
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        PrivelioStubServer stub = TestStub.get();
        RuntimeException crash = crash("keyboard crashed");

        assertEquals(1, stub.getCrashReports().size());
        assertTrue(stub.getCrashReports().get(0).contains("\"stackTraceKey\":\"" + ExceptionUtil.getThrowableHashKey(crash) + "\""));
        assertTrue(stub.getCrashReports().get(0).contains("\"stackTraceTitle\":\"java.lang.IllegalStateException: keyboard crashed\""));
        assertSame(crash, handedOn.get(handedOn.size() - 1));
    }

    @Test
    public void systemLogOptOutKeepsLogsOutOfTheSnapshot() {
        SharedPreferences prefs = Privelio.getPreferences();
        assertTrue(new Gson().toJson(Privelio.getSnapshotFactory().createSnapshot(true)).contains("\"dropbox\""));
        prefs.edit().putBoolean("privelio_syslog_enabled", false).commit();
        try {
            assertFalse(new Gson().toJson(Privelio.getSnapshotFactory().createSnapshot(true)).contains("\"dropbox\""));
        } finally {
            prefs.edit().remove("privelio_syslog_enabled").commit();
        }
    }
}
