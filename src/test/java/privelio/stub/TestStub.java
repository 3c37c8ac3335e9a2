package privelio.stub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The one stub server of a test JVM, at the base path the build gives the SDK, and a wait for the
 * SDK's background sends.
 */
public final class TestStub {

    public static final File CONF_DIR = new File("target/stub-conf");

    private static PrivelioStubServer server;

    public static synchronized PrivelioStubServer get() throws IOException {
        if (server == null) {
            CONF_DIR.mkdirs();
            server = new PrivelioStubServer(URI.create(System.getProperty("privelio.basePath")).getPort(), CONF_DIR);
            server.start();
        }
        return server;
    }

    /** Keeps properties text on the stub for an app key, as its operator would. */
    public static void putProperties(String appKey, String text) throws IOException {
        get();
        Files.write(new File(CONF_DIR, appKey + ".properties").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
