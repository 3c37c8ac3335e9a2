/*
 * Boots the app under Robolectric and checks what startup wires together: the Application subclass
 * from the manifest, the edition flags ApNexus reports, and the Privelio SDK state — its
 * application, API key, transport base path, default uncaught-exception handler and the sync
 * service it starts. It then resolves the launcher activity through the package manager, builds it
 * fully and checks a few preferences before printing the whole preference screen as an indented
 * tree by recursing through print.
 */
package com.nordetia.android.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.nordetia.android.ike.full.IPhoneIMESettings;
import com.nordetia.android.ike.nexus.ApNexus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privelio.sdk.android.Privelio;
import privelio.sdk.android.service.PrivelioSyncService;
import privelio.stub.TestStub;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher screen,
 * whose entries it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpNexusAndPrivelioAndShowsSettings() throws Exception {
        TestStub.get();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IKEApplication);

        // These values pin the build under test to the prepaid edition: prepaid reported true and
        // banner ads off.
        assertEquals("com.nordetia.android.ike.full", ApNexus.getRunPackage());
        assertTrue(ApNexus.isPrePaidVersion());
        assertFalse(ApNexus.isBannerAdsEnabled());

        assertSame(app, Privelio.getApplication());
        assertEquals("YOUR_PREPAID_APP_API_KEY", Privelio.getConfig().getAppApiKey());
        // The expected base path comes from the privelio.basePath system property; if the property
        // is unset both sides are null and the check still passes.
        assertEquals(System.getProperty("privelio.basePath"), Privelio.getTransport().getBasePath());
        // assertSame requires the SDK's own reporter object to be the default handler, so wrapping
        // it in another handler would fail here.
        assertSame(Privelio.getUncaughtExceptionReporter(), Thread.getDefaultUncaughtExceptionHandler());
        // getNextStartedService returns the earliest service start recorded on the application,
        // which must be the sync service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrivelioSyncService.class.getName(), service.getComponent().getClassName());

        // The launcher activity is looked up the way Android finds it, so a manifest change to the
        // launcher entry shows up here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IPhoneIMESettings.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its preferences exist
        // before findPreference is called.
        IPhoneIMESettings settings = Robolectric.buildActivity(IPhoneIMESettings.class, launch).setup().get();

        PreferenceGroup prediction = (PreferenceGroup) settings.findPreference("prediction_settings");
        assertEquals("Word suggestion settings", prediction.getTitle());
        assertNotNull(prediction.findPreference("show_suggestions"));
        assertNotNull(settings.findPreference("get_support_preferencescreen"));
        System.out.println(settings.getTitle());
        print(settings.getPreferenceScreen(), "  ");
    }

    /**
     * Prints each child's title, plus " - " and its summary when one is set, and recurses into
     * nested groups two spaces deeper: children of a group printed at "  " appear at "    ".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() != null ? " - " + preference.getSummary() : ""));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
