package privelio.sdk.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.nordetia.android.ike.nexus.ApNexus;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privelio.sdk.android.Configuration;
import privelio.sdk.android.Privelio;
import privelio.sdk.android.entities.SnapshotResponse;
import privelio.sdk.android.entities.StringBlockResponse;
import privelio.sdk.android.util.ConfigUtil;
import privelio.stub.PrivelioStubServer;
import privelio.stub.TestStub;

/**
 * Remote config sync, the server version, and what stops crash reports: a disabled version and the
 * server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {

    @Test
    public void syncStoresTheServersPropertiesAndTurnsOnAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestStub.putProperties("YOUR_PREPAID_APP_API_KEY", "adViewEnabled=true\nwelcome=Hello\n");
        assertFalse(ApNexus.isRemoteConfigAdsEnabled());

        Privelio.requestSync(app);
        TestStub.await("the synced config", () -> "Hello".equals(Configuration.getProperty(app, "welcome", "")));
        ApNexus.checkAds(app);
        assertTrue(ApNexus.isRemoteConfigAdsEnabled());
        ApNexus.setBannerAdsEnabled(true);
        assertTrue(ApNexus.isBannerAdsEnabled());
    }

    @Test
    public void remoteVersionIsTheServersText() throws Exception {
        TestStub.get();
        AtomicReference<StringBlockResponse> answer = new AtomicReference<StringBlockResponse>();
        Privelio.getTransport().getRemoteVersion(answer::set);
        TestStub.await("the version", () -> answer.get() != null);
        assertEquals(PrivelioStubServer.VERSION, answer.get().getValue().trim());
    }

    @Test
    public void disabledVersionSendsNoCrashReport() throws Exception {
        PrivelioStubServer stub = TestStub.get();
        ConfigUtil.setDisabled(Privelio.getApplication());
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("keyboard crashed");
        });
        thread.start();
        thread.join();
        assertTrue(stub.getCrashReports().isEmpty());
    }

    private static SnapshotResponse answered(int status) {
        WsHttpResponse http = new WsHttpResponse();
        http.status = new BasicStatusLine(HttpVersion.HTTP_1_1, status, "");
        return new SnapshotResponse(ResponseStatus.Error, "", http);
    }

    @Test
    public void notFoundThrottlesAndGoneOrMovedDisablesTheVersion() throws Exception {
        Application app = Privelio.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        PriveLioWebClient transport = Privelio.getTransport();
        String basePath = transport.getBasePath();
        transport.setBasePath(basePath + "/nowhere");
        try {
            AtomicReference<SnapshotResponse> answer = new AtomicReference<SnapshotResponse>();
            transport.sendCrashReport(Privelio.getSnapshotFactory().createSnapshot(true), answer::set);
            TestStub.await("the 404", () -> answer.get() != null);
        } finally {
            transport.setBasePath(basePath);
        }
        assertTrue(ConfigUtil.isThrottleCrashes(app));
        assertFalse(ConfigUtil.isDisabled(app));
        AtomicReference<StringBlockResponse> synced = new AtomicReference<StringBlockResponse>();
        transport.loadRemoteConfig(null, null, synced::set);
        TestStub.await("the 200", () -> synced.get() != null);
        assertFalse(ConfigUtil.isThrottleCrashes(app));

        transport.checkResponseAction(answered(410));
        assertTrue(ConfigUtil.isDisabled(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        transport.checkResponseAction(answered(301));
        assertTrue(ConfigUtil.isDisabled(app));
    }
}
