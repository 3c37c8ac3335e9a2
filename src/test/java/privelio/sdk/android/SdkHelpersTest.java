package privelio.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import privelio.sdk.android.core.snapshot.collector.BeanStaticBooleanFieldCollector;
import privelio.sdk.android.core.snapshot.collector.BeanStaticsCollector;
import privelio.sdk.android.entities.SnapshotRequest;
import privelio.sdk.android.util.ConfigUtil;
import privelio.sdk.android.util.DebugUtil;
import privelio.sdk.android.util.DigestUtil;
import privelio.sdk.android.util.ExceptionUtil;
import privelio.sdk.android.util.HttpPostFormUtil;
import privelio.sdk.android.util.MongoKeyHashMap;
import privelio.sdk.android.util.TextUtil;

/**
 * The SDK's public helpers: configuration, throttling, text, maps, collectors and debug dumps.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configurationReadsTypedPropertiesWithDefaults() {
        Properties stored = new Properties();
        stored.setProperty("count", "12");
        stored.setProperty("broken", "twelve");
        stored.setProperty("flag", "yes");
        Configuration.put(app, stored);

        assertEquals(12, Configuration.getProperty(app, "count", 3));
        assertEquals(3, Configuration.getProperty(app, "broken", 3));
        assertFalse(Configuration.getProperty(app, "flag", true));
        assertTrue(Configuration.getProperty(app, "missing", true));
        assertEquals("none", Configuration.getProperty(app, "missing", "none"));
    }

    @Test
    public void throttlesAndTheDisabledMarkFollowTheirRules() {
        assertFalse(ConfigUtil.isDisabled(app));
        ConfigUtil.setDisabled(app);
        assertTrue(ConfigUtil.isDisabled(app));

        ConfigUtil.startHttpStatusThrottle(app);
        assertTrue(ConfigUtil.isThrottleCrashes(app));
        assertFalse(ConfigUtil.checkTrottleAllowRun(app));
        ConfigUtil.stopHttpStatusThrottle(app);
        assertFalse(ConfigUtil.isThrottleCrashes(app));
        assertTrue(ConfigUtil.checkTrottleAllowRun(app));

        ConfigUtil.setThrottleCrashes(app);
        ConfigUtil.stopHttpStatusThrottle(app);
        assertTrue(ConfigUtil.isThrottleCrashes(app));
    }

    @Test
    public void textAndExceptionHelpers() {
        assertEquals("Crash when opening settings", TextUtil.extractSubjectFromContent("Crash when opening settings screen today"));
        assertEquals("Short", TextUtil.extractSubjectFromContent("Short\nthen more lines"));
        assertTrue(TextUtil.isValidEmail("me@example.com"));
        assertFalse(TextUtil.isValidEmail("me at example"));

        Throwable wrapped = new RuntimeException(new IllegalArgumentException("bad key"));
        assertEquals("java.lang.IllegalArgumentException: bad key", ExceptionUtil.getThrowableDescription(wrapped));
        assertEquals(ExceptionUtil.getThrowableHashKey(new IllegalStateException(new IllegalArgumentException("bad key"))),
                ExceptionUtil.getThrowableHashKey(wrapped));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.sha1Hash("abc"));
        assertNotEquals(ExceptionUtil.getThrowableHashKey(wrapped), ExceptionUtil.getThrowableHashKey(new IllegalArgumentException("other")));
    }

    @Test
    public void mapsAndSnapshotsKeepTheirKeys() {
        MongoKeyHashMap<String> map = new MongoKeyHashMap<String>();
        map.put("android.hardware.camera", "yes");
        assertTrue(map.keySet().contains("android_hardware_camera"));
        assertEquals("yes", map.get("android.hardware.camera"));
        try {
            map.put("$where", "x");
            fail();
        } catch (RuntimeException expected) {
        }

        SnapshotRequest report = new SnapshotRequest();
        report.setVersionCode(7);
        report.setReportId("r1");
        Map<String, String> form = new HttpPostFormUtil().remapSnapshot(report);
        assertEquals("7", form.get("versionCode"));
        assertTrue(form.get("rawData").contains("\"reportId\":\"r1\""));
    }

    public static class Flags {
        public static final boolean ON = true;
        public static final String WORD = "true";
        public static final String OTHER = "false";
    }

    @Test
    public void collectorsAndDebugDumps() {
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), BeanStaticsCollector.getMap(app, Build.VERSION.class).get("SDK_INT"));
        Map<String, Boolean> flags = BeanStaticBooleanFieldCollector.getMap(app, Flags.class);
        assertTrue(flags.get("ON") && flags.get("WORD"));
        assertFalse(flags.get("OTHER"));

        Intent intent = new Intent("privelio.ACTION").putExtra("count", 3);
        DebugUtil.dumpIntent("DebugUtilTest", "intent", intent);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugUtilTest")) {
            logged |= item.msg.equals("    count: 3");
        }
        assertTrue(logged);
    }
}
